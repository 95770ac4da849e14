/*
 * Holds one selectable list entry: an ID, a selected flag where 1 means chosen, and a name whose
 * first iNameLen chars are used.
 */
package com.teltario.wifi.go.main.multiSelect;

public class multiSelInfo
{
	public	int					iID				= 0;
	public	int					iSelected		= 0;
	public	int					iNameLen		= 0;
	public	char[]				wszName			= new char[260];
	
	// --------------------------------------------------------------------------------------------------------------------
	public	multiSelInfo()
	{
		for(int i=0; i<260; i++)
		{
			wszName[i] = '\0';
		}
	}
}
