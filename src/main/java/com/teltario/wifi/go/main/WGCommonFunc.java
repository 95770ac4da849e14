/*
 * Lazily created singleton that classifies files by name ending and opens them in a matching
 * viewer. GetFileType checks for a directory first and then the lowercase name. OpenFileByType
 * turns that result into a MIME type for an ACTION_VIEW intent. GetCloudFileType applies a longer
 * list of endings to a type string. Input that matches nothing gets FILETYPE_OTHERS.
 */
package com.teltario.wifi.go.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class WGCommonFunc {
	/**
	 * Destroy clears this field, after which getInstance builds a fresh object.
	 */
	protected static WGCommonFunc m_instance = null;
	// file types
	public static final int FILETYPE_FOLDER = 0;
	public static final int FILETYPE_AUDIO = 1;
	public static final int FILETYPE_VIDEO = 2;
	public static final int FILETYPE_IMAGE = 3;
	public static final int FILETYPE_TEXT= 4;
	public static final int FILETYPE_APK= 5;	
	/**
	 * Both classifiers start from 255 as the fallback; the codes are only compared for equality.
	 */
	public static final int FILETYPE_OTHERS = 255;	
	
	protected WGCommonFunc(){
		;
	}
	
	/**
	 * Synchronized, so two threads calling at the same time cannot each create an instance.
	 */
	public static synchronized WGCommonFunc getInstance(){
		if( m_instance == null ) m_instance = new WGCommonFunc();
		return m_instance;
	}	
	
	public void Destroy(){
		if( m_instance != null) m_instance = null;
	}
	
	public int GetFileType(File m_File){
		int iFileType = FILETYPE_OTHERS;
		// The directory test wins over the name, so a folder named "clips.mp4" is FILETYPE_FOLDER.
		if( m_File.isDirectory() ) iFileType = FILETYPE_FOLDER;
		else {
			String strFileName = m_File.getName();
			// Endings are tested without a dot after lowercasing, so "photo.JPG" becomes
			// "photo.jpg" and matches the image branch.
			String strFileNameLower = strFileName.toLowerCase();
			// determine file type by file name
			if( strFileNameLower.endsWith("3gp") || strFileNameLower.endsWith("mp4") ) iFileType = FILETYPE_VIDEO;
			else if( strFileNameLower.endsWith("mp3") || strFileNameLower.endsWith("wav") || strFileNameLower.endsWith("aac") ) iFileType = FILETYPE_AUDIO;
			else if( strFileNameLower.endsWith("bmp") || strFileNameLower.endsWith("gif") ||
					strFileNameLower.endsWith("jpg") || strFileNameLower.endsWith("png") )  iFileType = FILETYPE_IMAGE;
			else if( strFileNameLower.endsWith("txt") || strFileNameLower.endsWith("html") ) iFileType = FILETYPE_TEXT;
			else if( strFileNameLower.endsWith("apk")) iFileType = FILETYPE_APK;
		}		
		return iFileType;
	}
	
	public void OpenFileByType(Activity m_Activity,File m_File){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// file type
		int iFileType = GetFileType(m_File);
		if( iFileType == FILETYPE_VIDEO ) intent.setDataAndType(Uri.fromFile(m_File), "video/*");
		else if( iFileType == FILETYPE_AUDIO ) intent.setDataAndType(Uri.fromFile(m_File), "audio/*");
		else if( iFileType == FILETYPE_IMAGE ) intent.setDataAndType(Uri.fromFile(m_File), "image/*");
		else if( iFileType == FILETYPE_TEXT ) intent.setDataAndType(Uri.fromFile(m_File), "text/*");
		else if( iFileType == FILETYPE_APK ) intent.setDataAndType(Uri.fromFile(m_File), "application/vnd.android.package-archive");
		else intent.setDataAndType(Uri.fromFile(m_File), "application/*");
		m_Activity.startActivity(intent);
	}
	
	public int GetCloudFileType(String strFileType){
		int iFileType = FILETYPE_OTHERS;
		// for cloud type
		String strFileTypeLower = strFileType.toLowerCase();
		// "folder" is tested before "file", so a string containing both counts as a folder; a
		// string containing neither stays FILETYPE_OTHERS even if it ends in a known suffix.
		if( strFileTypeLower.contains("folder") ) iFileType = FILETYPE_FOLDER;
		else if( strFileTypeLower.contains("file")){
			// determine file type by file name
			if( strFileTypeLower.endsWith("3gp") || strFileTypeLower.endsWith("mp4") ||
					strFileTypeLower.endsWith("wmv") || strFileTypeLower.endsWith("mpg")||
					strFileTypeLower.endsWith("mpeg") || strFileTypeLower.endsWith("asf")||
					strFileTypeLower.endsWith("avi") ) iFileType = FILETYPE_VIDEO;
			else if( strFileTypeLower.endsWith("mp3") || strFileTypeLower.endsWith("wav") || 
					strFileTypeLower.endsWith("aac") || strFileTypeLower.endsWith("pcm") || strFileTypeLower.endsWith("wma") ) iFileType = FILETYPE_AUDIO;
			else if( strFileTypeLower.endsWith("bmp") || strFileTypeLower.endsWith("gif") ||
					strFileTypeLower.endsWith("jpg") || strFileTypeLower.endsWith("png") || strFileTypeLower.endsWith("tif") )  iFileType = FILETYPE_IMAGE;
			else if( strFileTypeLower.endsWith("txt") || strFileTypeLower.endsWith("html") ) iFileType = FILETYPE_TEXT;
			else if( strFileTypeLower.endsWith("apk")) iFileType = FILETYPE_APK;
		}
		// For example, "File photo.TIF" lowercases, contains "file" and ends with "tif", giving
		// FILETYPE_IMAGE; GetFileType has no tif entry and would return FILETYPE_OTHERS for such a
		// name.
		return iFileType;
	}
}
