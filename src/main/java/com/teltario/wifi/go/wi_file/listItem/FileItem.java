package com.teltario.wifi.go.wi_file.listItem;

import java.io.File;

public class FileItem extends File 
{
	/**
	 * 1 means selected and 0 means not selected. The adapter and list only ever compare this value
	 * with 1.
	 */
	public int iSelected;	// this file is selected or not, 1:selected
	
	// the creator
	public FileItem(String strFilePath)
	{
		super(strFilePath);
		
		// default is not selected
		iSelected = 0;
	}
}
