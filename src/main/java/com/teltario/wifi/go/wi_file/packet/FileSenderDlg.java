/*
 * Shows the sending side's progress for one file-transfer job in a transparent dialog. The
 * constructor copies the job packet and builds a table from numeric status codes to localized
 * messages. onCreate inflates the layout, and AttachUI binds the views and fills in the title and
 * source fields. UpdateJobInfo, ChangeFile, UpdateProgress and UpdateMessage only write to views
 * bound by AttachUI, so they work only after the dialog has been shown. Any status message swaps
 * Cancel for OK, and either button just closes the dialog.
 */
package com.teltario.wifi.go.wi_file.packet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lib.com.asus.fileHelp.FileHelp;
import lib.com.asus.sysInfo.SysInfoHelp;

public class FileSenderDlg extends Dialog implements OnClickListener
{
	public static final int FONT_HEIGHT_FILE_SEND = 18;
	
	/**
	 * Byte thresholds for the size text in the title; each unit is 1024 times the one before, and
	 * the largest, 1073741824, still fits in an int.
	 */
	private static int SIZE_GB = 1024 * 1024 * 1024;
	private static int SIZE_MB = 1024 * 1024;
	private static int SIZE_KB = 1024;
	
	//View ----------------------------------------------
	private DisplayMetrics dm = new DisplayMetrics();
    private Activity m_parentActivity = null;
    private TextView tvTitle = null;
    private TextView tvValueName = null;
    private TextView tvValueFrom = null;
    private TextView tvValuePathFrom = null;
    private TextView tvValueTo = null;
    private TextView tvValuePathTo = null;
    private ProgressBar m_Progress = null;
    private TextView tvMessage = null;
    private repeateTextButtonWG btnOk = null;
    private repeateTextButtonWG btnCancel = null;
	
	// File Info  -------------------------------------------------
	WGPktFileJobInfo m_JobInfo = null;
	
	//Message ID To String -----------------------------------------
	private Map<Integer, String> map_IdToMessage = null;
	
	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException. The job is
	 * copied into a new instance that the dialog keeps, and GetFileJobInfo returns that instance
	 * rather than the caller's object.
	 */
	public FileSenderDlg(Context context, WGPktFileJobInfo m_FileJobInfo)
	{
		super(context, R.style.TranparentDialog);
		
		m_parentActivity = (Activity)context;
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		d.getMetrics(dm);
		
		m_JobInfo = new WGPktFileJobInfo();
		m_JobInfo.copy(m_FileJobInfo);
		
		// Status codes for UpdateMessage. 257, 258 and 259 are the result values WGFileReceiver
		// puts in its replies, and UpdateProgress raises 271 when the transfer completes.
		map_IdToMessage = new HashMap<Integer, String>();
		map_IdToMessage.clear();
		map_IdToMessage.put(257, getContext().getString(R.string.file_dlg_msg_no_sd_card));
		map_IdToMessage.put(258, getContext().getString(R.string.file_dlg_msg_not_eough_space));
		map_IdToMessage.put(259, getContext().getString(R.string.file_dlg_msg_trnasfer_error));
		map_IdToMessage.put(260, getContext().getString(R.string.file_dlg_msg_cancel_job));
		map_IdToMessage.put(270, getContext().getString(R.string.file_dlg_msg_disconnect));
		map_IdToMessage.put(271, getContext().getString(R.string.file_dlg_msg_transfer_complete));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_file_sender);
		
		AttachUI();
	}
	
	/*----------------------------------------------------------------
	 * Name:
	 * 		AttachUI
	 * Description:
	 * 		Bind UI components on this Dialog.
	 * Parameters:
	 * 		None
	 * Return:
	 * 		None
	 ------------------------------------------------------------------*/
	public void AttachUI()
	{
	
		//Set Title ------------------------------------------------
		long lFileSize = FileHelp.getInstance().FileSizeToLong(m_JobInfo.lAllFileSizeHigh, m_JobInfo.lAllFileSizeLow);
		String strFileSize = "";
		// Picks the largest unit the size reaches and divides with integer arithmetic, so the
		// figure is truncated: 5,500,000 bytes is at least SIZE_MB (1,048,576) but below SIZE_GB,
		// and 5,500,000 / 1,048,576 = 5 gives "5 MB".
		if (lFileSize >= SIZE_GB)
		{
			strFileSize = (lFileSize / SIZE_GB) + " GB";
		}
		else if (lFileSize >= SIZE_MB)
		{
			strFileSize = (lFileSize / SIZE_MB) + " MB";
		}
		else if (lFileSize >= SIZE_KB)
		{
			strFileSize = (lFileSize / SIZE_KB) + " KB";
		}
		else
		{
			strFileSize = lFileSize + " Bytes";
		}
		String strTitle = getContext().getString(R.string.file_dlg_move_total);
		// The title resource is a template: the placeholder xxx receives the job's file count and
		// ooo the size text built above.
		strTitle = strTitle.replace("xxx", ""+m_JobInfo.lAllFileNum);
		strTitle = strTitle.replace("ooo", strFileSize);
		tvTitle = (TextView)findViewById(R.id.file_dlg_tvTitle);
		tvTitle.setText(strTitle);
		
		//Set Name and Path -----------------------------------------
		tvValueName = (TextView)findViewById(R.id.file_dlg_tvValueName);
		
		tvValueFrom = (TextView)findViewById(R.id.file_dlg_tvValueFrom);
		// The source column shows this device's model name and the job's root directory, taken
		// from the first iRootDirLen chars of wszRootDir.
		tvValueFrom.setText(SysInfoHelp.getInstance().GetModel());
		tvValuePathFrom = (TextView)findViewById(R.id.file_dlg_tvValuePathFrom);
		String strRootDir = String.valueOf(m_JobInfo.wszRootDir, 0, m_JobInfo.iRootDirLen);
		tvValuePathFrom.setText(strRootDir);
		
		tvValueTo = (TextView)findViewById(R.id.file_dlg_tvValueTo);
		tvValuePathTo = (TextView)findViewById(R.id.file_dlg_tvValuePathTo);
		
		
		//Send Progress ------------------------------------------
		m_Progress = (ProgressBar)findViewById(R.id.file_dlg_progSendFile);
		
		// Message ------------------------------------------------------
		tvMessage = (TextView)findViewById(R.id.file_dlg_tvMessage);
		
		// Buttons ------------------------------------------------------
		btnOk = (repeateTextButtonWG)findViewById(R.id.file_dlg_btnOk);
		// Both buttons route their clicks to onClick on this dialog.
		btnOk.setOnClickListener(this);
		btnCancel = (repeateTextButtonWG)findViewById(R.id.file_dlg_btnCancel); 
		btnCancel.setOnClickListener(this);
	}
	
	//File Job Info -------------------------------------------------------------------------------
	public WGPktFileJobInfo GetFileJobInfo()
	{
		return m_JobInfo;
	}

	/**
	 * Reveals the target fields and fills them from the given packet. The packet is only read for
	 * display and is not stored, so GetFileJobInfo still returns the constructor's copy.
	 */
	public void UpdateJobInfo(WGPktFileJobInfo m_FileJobInfo)
	{
		if (tvValueTo.getVisibility() != View.VISIBLE)
		{
			tvValueTo.setVisibility(View.VISIBLE);
		}
		if (tvValuePathTo.getVisibility() != View.VISIBLE)
		{
			tvValuePathTo.setVisibility(View.VISIBLE);
		}
		
		String strTargetName = String.valueOf(m_FileJobInfo.wszTargetName, 0, m_FileJobInfo.iTargetNameLen);
		tvValueTo.setText(strTargetName);
		String strTargetRootDir = String.valueOf(m_FileJobInfo.wszTargetRootDir, 0, m_FileJobInfo.iTargetRootDirLen);
		// WGFileReceiver.ProcCheckJob sends its root directory with backslashes, so they are
		// turned back into forward slashes for display.
		strTargetRootDir = strTargetRootDir.replace('\\', '/');
		tvValuePathTo.setText(strTargetRootDir);
	}
	
	//Set File Name --------------------------------------------------------------------------
	public void ChangeFile(WGPktFileInfo m_FileInfo)
	{
		//Show Name --------------------------------
		if (tvValueName.getVisibility() != View.VISIBLE)
		{
			tvValueName.setVisibility(View.VISIBLE);
		}
		// Only the last segment of the decoded path is shown, so "/x/y/photo.jpg" appears as
		// "photo.jpg".
		String strFileName = String.valueOf(m_FileInfo.wszFilePath, 0, m_FileInfo.iFilePathLen);
		File m_File = new File(strFileName);
		tvValueName.setText(m_File.getName());
	}
	
	//Progress ----------------------------------------------------------------
	public void UpdateProgress(WGPktFileDataResp m_FileDataResp)
	{
		// The completion message is raised only when the bar reads exactly 10000 after this
		// update.
		m_Progress.setProgress(m_FileDataResp.lProgress);
		if (m_Progress.getProgress() == 10000)
		{
			UpdateMessage(271);
		}
	}
	
	//Show Message -----------------------------------------------
	public void UpdateMessage(int iMsgType)
	{
		if (tvMessage.getVisibility() != View.VISIBLE)
		{
			tvMessage.setVisibility(View.VISIBLE);
		}
		// The text for the code comes from the map built in the constructor.
		tvMessage.setText(map_IdToMessage.get(iMsgType));
		
		// Any message ends the interactive phase: Cancel is hidden and OK is shown.
		btnCancel.setVisibility(View.INVISIBLE);
		btnOk.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v)
	{
		// Cancel and OK both only dismiss the dialog; nothing is sent to the peer from here.
		if (v == btnCancel)
		{
			this.dismiss();
		}
		else if (v ==  btnOk)
		{
			this.dismiss();
		}
	}
}
