/*
 * An activity that lets the user browse files under one of two base directories and send the
 * checked files through a WGFileSenderCtrl over the file-to-PC socket port. The radio group picks
 * the base directory, and list taps or the Back button move between folders. Checked files belong
 * only to the folder being shown, so leaving it while files are checked raises a confirm dialog
 * that either sends them or moves on. Socket notifications reach update() and are passed to the
 * controller, which calls the OnUI methods to drive a FileSenderDlg progress dialog. Closing or
 * cancelling that dialog stops the job by its GUID and clears the selection.
 */
package com.teltario.wifi.go;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.listItem.FileItem;
import com.teltario.wifi.go.wi_file.listItem.FileListView;
import com.teltario.wifi.go.wi_file.packet.FileSenderDlg;
import com.teltario.wifi.go.wi_file.packet.WGFileSenderCtrl;
import com.teltario.wifi.go.wi_file.packet.WGPktFileDataResp;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

/**
 * The activity is itself the one callback target for button clicks, list taps, socket
 * notifications, message dialogs, the radio group, the sender controller and the progress dialog.
 */
public class FileActivity extends BaseActivity 
	implements  View.OnClickListener, FileListView.FileSelectedListener, 
				Observer, CDialogFactory.DialogListener,  RadioGroup.OnCheckedChangeListener,
				WGFileSenderCtrl.OnFileSenderCtrlListener, 
				DialogInterface.OnCancelListener, DialogInterface.OnDismissListener 
{
	protected		DisplayMetrics		dm = new DisplayMetrics();
	protected		repeateTextButtonWG	btnBack = null;
	protected		TextView			tvCurPath = null;
	protected		FileListView		listFile = null;
	protected		repeateTextButtonWG	btnSend = null;
	protected		repeateTextButtonWG	btnSelectAll = null;
	protected		repeateTextButtonWG	btnClearAll = null;
	/**
	 * Created in onCreate. It is destroyed either in onBackPressed, which then sets it to null, or
	 * in onDestroy.
	 */
	protected		WGFileSenderCtrl	m_FileSenderCtrl = null;
	/**
	 * Folder the user tried to open while files were checked; OnDialogNotify opens it if the
	 * confirm dialog is cancelled.
	 */
	protected		String				strFilePath_WillGo = "";
	protected		RadioGroup			rdiogFile = null;
	protected		RadioButton			radioWiFiGO = null;
	protected		RadioButton			radioCamera = null;
	
	protected		RelativeLayout		layoutMain = null;
	protected		ImageView			ivBg1 = null;
	/**
	 * Each bmpBgN or bmp field holds the bitmap decoded for the matching view in onResume and is
	 * released again in onPause.
	 */
	protected		Bitmap				bmpBg1 = null;
	protected		ImageView			ivBg2 = null;
	protected		Bitmap				bmpBg2 = null;
	protected		ImageView			ivBg3 = null;
	protected		Bitmap				bmpBg3 = null;
	protected		ImageView			ivBg4 = null;
	protected		Bitmap				bmpBg4 = null;
	/**
	 * Looked up only on extra-large screens; code that uses it first checks the screen size or
	 * bmpMark.
	 */
	protected		ImageView			ivMark = null;
	protected		Bitmap				bmpMark = null;
	protected		ImageView			ivFolder = null;
	protected		Bitmap				bmpFolder = null;
	
	/**
	 * Non-null from OnUICreate until OnUIClose; while it is null, the OnUI updates are dropped.
	 */
	protected		FileSenderDlg		dlgFileSender = null;
	/**
	 * Copied from the socket collection in onCreate and passed with every job in CreateNewJob.
	 */
	protected		int					iPort = 0;
	
	
	/**
	 * Puts directories before files and then orders names case-sensitively, so a folder "b" sorts
	 * before a file "a.txt" (-1).
	 */
	Comparator<? super File> fileCompbyAlphabet = new Comparator<File>()
	{
		public int compare(File file1, File file2) 
		{
            return file1.isDirectory() && ! file2.isDirectory() ? -1 :
                ! file1.isDirectory() && file2.isDirectory() ? 1 :
                    String.valueOf(file1.getName())
                    .compareTo(file2.getName());
		}
		
	};
	
	/**
	 * AttachUI must run after setContentView, because it looks up views in that layout, and before
	 * setChecked, because the radio callback refreshes the list through listFile and tvCurPath.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				  				  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_file);
		
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		iPort = WGSktCollection.getInstance().iFileToPCPort;
		AttachUI();
		// When this changes the checked state, onCheckedChanged fires and loads the project
		// directory into the list.
		radioWiFiGO.setChecked(true);
		// Registers for notifications on the file-to-PC port so that update() receives them;
		// DoDisconnect and onDestroy remove the registration.
		WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iFileToPCPort, this);
		m_FileSenderCtrl = new WGFileSenderCtrl();
		// The controller reports job progress back through the OnUI callbacks on this activity.
		m_FileSenderCtrl.setFileSenderCtrlListener(this);
	}//End public void onCreate(Bundle savedInstanceState) 
	
	/**
	 * Runs only BaseActivity's onCreate and skips this class's layout and wiring, so a subclass
	 * can set up its own.
	 */
	public void onCreateFromChild(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public void AttachUI()
	{
		btnBack = (repeateTextButtonWG)findViewById(R.id.file_btnBack);
		btnBack.setOnClickListener(this);
		
		btnClearAll = (repeateTextButtonWG)findViewById(R.id.file_btnClearAll);
		btnClearAll.setOnClickListener(this);
		
		btnSelectAll = (repeateTextButtonWG)findViewById(R.id.file_btnSelectAll);
		btnSelectAll.setOnClickListener(this);
		
		btnSend = (repeateTextButtonWG)findViewById(R.id.file_btnSend);
		btnSend.setOnClickListener(this);
		
		tvCurPath = (TextView)findViewById(R.id.file_tvCurPath);
		listFile = (FileListView)findViewById(R.id.file_listFile);
		listFile.setFileSelectedListener(this);
		
		
		rdiogFile = (RadioGroup)findViewById(R.id.file_radiogDefPath);
		rdiogFile.setOnCheckedChangeListener(this);
		radioWiFiGO = (RadioButton)findViewById(R.id.file_radioWiFiGO);
        radioCamera = (RadioButton)findViewById(R.id.file_radioCamera);
        
        layoutMain = (RelativeLayout)findViewById(R.id.fileLayout);
        ivBg1 = (ImageView)findViewById(R.id.file_ivBg1);		
        ivBg2 = (ImageView)findViewById(R.id.file_ivBg2);
        ivBg3 = (ImageView)findViewById(R.id.file_ivBg3);
        ivBg4 = (ImageView)findViewById(R.id.file_ivBg4);
        // The mark image exists only in the extra-large layout, so it is looked up only for that
        // screen size.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
        	ivMark = (ImageView)findViewById(R.id.file_ivMark);
        }
        ivFolder = (ImageView)findViewById(R.id.file_ivFolder);
	}//End public void AttachUI()
	
	/**
	 * A path that is not a directory is ignored, and the list and path label stay as they were.
	 */
	public void RefreshFileList(String strDirPath)
	{
		File m_File = new File(strDirPath);
		if(m_File.isDirectory())
		{
			// The list is cleared and the label set before the directory is read, so an unreadable
			// folder shows its path with an empty list.
			listFile.ClearAllItems();
			tvCurPath.setText(m_File.getPath());
			
			File fileCur = new File(strDirPath);
			File[] fileFiles = fileCur.listFiles();
			// listFiles() returns null when the directory can't be read
			if(fileFiles == null)
				return;
			// Sorting with fileSortLogic groups entries by file type and then by name.
			Arrays.sort(fileFiles,fileSortLogic);
			for(int i=0; i<fileFiles.length; i++)
			{
				FileItem m_FileAdd = new FileItem(fileFiles[i].getPath());
				listFile.AddItem(m_FileAdd);
			}//End for(int i=0; i<fileFiles.length; i++)
		}//End if(m_File.isDirectory())
	}//End public void RefreshFileList(String)
	
	/**
	 * Destination value passed with every job; subclasses can override it to send elsewhere.
	 */
	protected int GetTransferDest()
	{
		return 128;
	}
	
	/**
	 * Sends only entries that still exist, are regular files and have iSelected == 1; an empty
	 * vector is passed on unchanged when nothing matches.
	 */
	public void CreateNewJob()
	{
		Vector<FileItem> vecFileBeSend = new Vector<FileItem>();
		
		int iFileNum = listFile.GetItemNum();
		for(int i=0; i<iFileNum; i++)
		{
			FileItem m_File = listFile.GetItem(i);
			if(m_File != null)
			{
				if(m_File.exists() && m_File.isFile()==true)
				{
					if(m_File.iSelected == 1)
						vecFileBeSend.add(m_File);
				}//End if(m_File.exists() && m_File.isFile()==true)
			}//End if(m_File != null)
		}//End for(int i=0; i<iFileNum; i++)
		
		m_FileSenderCtrl.AddFileJob(vecFileBeSend,GetTransferDest(),iPort);
	}//End public void CreateNewJob()
	
	/**
	 * Uses the same filter as CreateNewJob but stops at the first match. Callers use the result to
	 * decide whether leaving the current folder needs confirmation.
	 */
	public boolean HaveFileChecked()
	{
		boolean bIsHaveFileChecked = false;
		int iFileNum = listFile.GetItemNum();
		for(int i=0; i<iFileNum; i++)
		{
			FileItem m_File = listFile.GetItem(i);
			if(m_File != null)
			{
				if(m_File.exists() && m_File.isFile()==true)
				{
					if(m_File.iSelected == 1)
					{
						bIsHaveFileChecked = true;
						break;
					}
				}//End if(m_File.exists() && m_File.isFile()==true)
			}//End if(m_File != null)
		}//End for(int i=0; i<iFileNum; i++)
		
		return bIsHaveFileChecked;
	}//End public boolean HaveFileChecked()
	
	
	
	//====			Implement FileSelectedListener			====
	public void OnFileSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Taps on plain files do nothing here; only a directory changes the view.
		FileItem m_File = listFile.GetItem(position);
		if(m_File != null)
		{
			if(m_File.isDirectory() == true)
			{
				if(HaveFileChecked() == true)
				{
					strFilePath_WillGo = m_File.getPath();
					
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					
					// The dialog id 4104 is what OnDialogNotify matches to tell this confirm
					// dialog apart from others.
					m_DlgFactory.CreateMsgDialog(this, 
												4104,
												getString(R.string.main_warning), 
												getString(R.string.file_dlg_msg_send_only_this_layer),
												2)
												.show();
				}//End if(HaveFileChecked() == true)
				else	RefreshFileList(m_File.getPath());
			}//End if(m_File.isDirectory() == true)
		}//End if(m_File != null)
	}//End public void OnFileSelected(AdapterView<?> parent, View view, int position, long id)
	
	//====			Implement Observer						====
	public void update(Observable o, Object arg) 
	{
		// Only notifications of type 1 are passed to the sender controller; other types are
		// ignored.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		
		if(m_Notify.btNotifyType == 1)
		{
			m_FileSenderCtrl.update(o, arg);
		}//End if(m_Notify.btNotifyType == 1)
	}//End public void update(Observable o, Object arg)
	
	//====			Implement DialogListener				====
	public void OnDialogNotify(CDialogResultBase m_dialogResult) 
	{
		// OK sends the checked files and keeps the current folder; Cancel rebuilds the list at the
		// pending folder.
		if(m_dialogResult.iIdentify == 4104)
		{
			if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK)
			{
				CreateNewJob();
			}//End if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK)
			else if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL)
			{
				RefreshFileList(strFilePath_WillGo);
			}//End else if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL)
		}//End if(m_dialogResult.iIdentify == 4104)
	}//End public void OnDialogNotify(CDialogResultBase m_dialogResult)
	
	//====			Implement OnClickListener				====
	public void onClick(View v) 
	{
		File m_FileCurPath = null;
		File m_FileRootDir = null;
		String strRootDir = "";
		// At the base directory of the checked radio button, Back leaves the activity; anywhere
		// else it goes up one level, with the same confirmation as OnFileSelected.
		if(v == btnBack)
		{
			//Check current dir is real root
			String strCurPath = tvCurPath.getText().toString();
			if(radioWiFiGO.isChecked() == true)
				strRootDir = globalVariable.getInstance().GetProjectDir();
			else if(radioCamera.isChecked() == true)
				strRootDir = globalVariable.getInstance().GetCameraDir();
			
			m_FileCurPath = new File(strCurPath);
			m_FileRootDir = new File(strRootDir);
			// Comparing File paths smooths out trailing separators, so a root of "/data/x/" still
			// equals a shown path of "/data/x".
			if(m_FileCurPath.getPath().compareTo(m_FileRootDir.getPath())==0)
				onBackPressed();
			else
			{
				if(HaveFileChecked() == true)
				{
					//ask yes or no
					strFilePath_WillGo = m_FileCurPath.getParent();
					
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					
					m_DlgFactory.CreateMsgDialog(this, 
												4104,
												getString(R.string.main_warning), 
												getString(R.string.file_dlg_msg_send_only_this_layer),
												2)
												.show();
				}//End if(HaveFileChecked() == true)
				else RefreshFileList(m_FileCurPath.getParent());
			}
		}//End if(v == btnBack)
		else if(v == btnSend)
		{
			CreateNewJob();
		}//End else if(v == btnSend)
		else if(v == btnSelectAll)
		{
			if(listFile != null)
				listFile.SetAllSelected();
		}//End else if(v == btnSelectAll)
		else if(v == btnClearAll)
		{
			if(listFile != null)
				listFile.ClearAllSelected();
		}//End else if(v == btnClearAll)
	}//End public void onClick(View v)

	/**
	 * Repeat events from the repeating buttons are handled exactly like single clicks.
	 */
	public void onRepeat(View view, int Type, int value) 
	{
		onClick(view);
	}
	
	//====			Implement RadioButton Group				====
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// Ignores checkedId and reads the buttons directly; switching roots throws away the
		// current navigation.
		if(radioWiFiGO.isChecked() == true)
		{
			String strRootDir = globalVariable.getInstance().GetProjectDir();
			RefreshFileList(strRootDir);
		}
		else if(radioCamera.isChecked() == true)
		{
			String strRootDir = globalVariable.getInstance().GetCameraDir();
			RefreshFileList(strRootDir);
		}
	}//End public void onCheckedChanged(RadioGroup group, int checkedId)
	
	
	/**
	 * Bitmaps are recreated on every resume because onPause destroys them.
	 */
	public void onResume()
	{
		super.onResume();
		// OnUICreate later reads the activity registered here through CommonFunc.getActivity to
		// parent the progress dialog.
		CommonFunc.setActivity(this,80);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Images are treated as medium-density (160 dpi) sources and scaled to the device density
		// filled in by onCreate, so on a 320 dpi screen each one decodes at twice its size.
		options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		
		bmpBg1 = UIMaker.getInstance().CreateImage(this,R.drawable.file_transfer_bg_top01,options);
		ivBg1.setImageBitmap(bmpBg1);
		bmpBg2 = UIMaker.getInstance().CreateImage(this,R.drawable.file_transfer_bg_middle01,options);
		ivBg2.setImageBitmap(bmpBg2);
		bmpBg3 = UIMaker.getInstance().CreateImage(this,R.drawable.file_transfer_bg_down,options);
		ivBg3.setImageBitmap(bmpBg3);
		bmpBg4 = UIMaker.getInstance().CreateImage(this,R.drawable.connect_bg01_middle,options);
		ivBg4.setImageBitmap(bmpBg4);
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			bmpMark = UIMaker.getInstance().CreateImage(this,R.drawable.file_small_icon,options);
			ivMark.setImageBitmap(bmpMark);
		}
		
		bmpFolder = UIMaker.getInstance().CreateImage(this,R.drawable.folder,options);
		ivFolder.setImageBitmap(bmpFolder);
		
		// The layout is shown only after every image is set; onPause hides it before releasing
		// them.
		layoutMain.setVisibility(View.VISIBLE);
	}//End public void onResume()
	
	public void onResumeFromChild()
	{
		super.onResume();
	}

	/**
	 * Each view is detached from its bitmap before that bitmap is destroyed, so the view never
	 * draws a released image.
	 */
	public void onPause()
	{
		super.onPause();
		
		layoutMain.setVisibility(View.INVISIBLE);
		if(bmpBg1 != null)
		{
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		if(bmpBg2 != null)
		{
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}
		if(bmpBg3 != null)
		{
			ivBg3.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg3);
		}
		if(bmpBg4 != null)
		{
			ivBg4.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg4);
		}
		if(bmpMark != null)
		{
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		if(bmpFolder != null)
		{
			ivFolder.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpFolder);
		}
		
		System.gc();
	}
	
	/**
	 * Drops references to views and the controller; onDestroy calls it after the controller has
	 * been destroyed.
	 */
	protected void ForceFreeResource()
	{
		dm = null;
		btnBack = null;
		tvCurPath = null;
		listFile = null;
		btnSend = null;
		btnSelectAll = null;
		btnClearAll = null;
		m_FileSenderCtrl = null;
		System.gc();
	}
	
	/**
	 * Unregisters the observer before the controller is destroyed and nulled, so later
	 * notifications do not reach update(), which uses the controller.
	 */
	public void onDestroy()
	{
		WGSktCollection.getInstance().DeleteObserver(
				WGSktCollection.getInstance().iFileToPCPort, this);
		if(m_FileSenderCtrl != null)
			m_FileSenderCtrl.Destroy();
		ForceFreeResource();
		
		super.onDestroy();
	}
	
	/**
	 * Disconnects the port and destroys the controller and list before the base class handles
	 * Back.
	 */
	public void onBackPressed()
	{
		
		DoDisconnect();
		
		// m_FileSenderCtrl is destroyed here and cleared so onDestroy does not destroy it again.
		m_FileSenderCtrl.Destroy();
		m_FileSenderCtrl = null;
		if(listFile!=null)
			listFile.Destroy();
		
		super.onBackPressed();
	}
	
	/**
	 * Removes the observer first and then closes the file-to-PC port. onDestroy makes the same
	 * removal call again later.
	 */
	public void DoDisconnect()
	{
		WGSktCollection.getInstance().DeleteObserver(
				WGSktCollection.getInstance().iFileToPCPort, this);
		WGSktCollection.getInstance().Disconnect(
				WGSktCollection.getInstance().iFileToPCPort);
	}
	
	
	
	/**
	 * Orders entries by ascending GetFileType value, and by lower-cased name within the same type.
	 * Types 1 and 3 give -1; "Beta" and "alpha" of the same type compare as "beta" against
	 * "alpha", so alpha comes first.
	 */
	Comparator<? super File> fileSortLogic = new Comparator<File>() {
        public int compare(File file1, File file2) {
            int iFileType1 = WGCommonFunc.getInstance().GetFileType(file1);
            int iFileType2 = WGCommonFunc.getInstance().GetFileType(file2);

            if(iFileType1 == iFileType2) {
                return   String.valueOf(file1.getName().toLowerCase())
                        .compareTo(file2.getName().toLowerCase());
            } else {
                if(iFileType1 > iFileType2)
                    return 1;
                else
                    return -1;
            }
        }
    };
	
	/**
	 * Routed through onClick so that a clear requested by the controller acts exactly like
	 * pressing Clear All.
	 */
	@Override
	public void OnUIClearFileSelected()
	{
		onClick(btnClearAll);
	}
	
	//=========================	Start of UI Process		=====================
	@Override
	public void OnUICreate(WGPktFileJobInfo m_FileJobInfo)
	{
		// The dialog is parented on the activity registered with CommonFunc in onResume, and this
		// activity listens for its cancel and dismiss.
		dlgFileSender = new FileSenderDlg(CommonFunc.getActivity(), m_FileJobInfo);
		dlgFileSender.setOnCancelListener(this);
		dlgFileSender.setOnDismissListener(this);
		dlgFileSender.show();
	}
	
	/**
	 * Like the progress, message and job-info updates below, this is dropped when no progress
	 * dialog is open.
	 */
	@Override
	public void OnUIChangeFile(WGPktFileInfo m_FileInfo)
	{
		if(dlgFileSender!=null)
		{
			dlgFileSender.ChangeFile(m_FileInfo);
		}
	}
	
	@Override
	public void OnUIUpdateProgress(WGPktFileDataResp m_FileDataResp)
	{
		if(dlgFileSender!=null)
		{
			dlgFileSender.UpdateProgress(m_FileDataResp);
		}
	}
	
	@Override
	public void OnUIUpdateMessage(int iMsgType)
	{
		if(dlgFileSender!=null)
		{
			dlgFileSender.UpdateMessage(iMsgType);
		}
	}
	
	@Override
	public void OnUIClose()
	{
		// Clearing the field makes later OnUI updates no-ops until OnUICreate opens a new dialog.
		if(dlgFileSender!=null)
		{
			dlgFileSender.dismiss();
			dlgFileSender = null;
		}
	}
	
	@Override
	public void OnUIUpdateJobInfo(WGPktFileJobInfo m_FileJobInfo)
	{
		if(dlgFileSender!=null)
		{
			dlgFileSender.UpdateJobInfo(m_FileJobInfo);
		}
	}
	
	/**
	 * No action is taken when a single file finishes.
	 */
	@Override
	public void OnUIEndTransferAFile(WGPktFileInfo m_FileInfo)
	{
		
	}
	
	@Override
	public void onDismiss(DialogInterface arg0)
	{
		// Rebuilds the job GUID from the first iGUIDLen characters of wszGUID, asks the controller
		// to stop that job, then clears the selection. It is skipped once the dialog field or the
		// controller has been cleared.
		if(dlgFileSender!=null && m_FileSenderCtrl!=null)
		{
			WGPktFileJobInfo m_FileJobInfo = dlgFileSender.GetFileJobInfo();
			String strUUID = String.valueOf(m_FileJobInfo.wszGUID,0,m_FileJobInfo.iGUIDLen);
			m_FileSenderCtrl.ProcStopJob(strUUID);
			onClick(btnClearAll);
		}
	}
	//=========================	End of UI Process		=====================

	@Override
	public void onCancel(DialogInterface arg0)
	{
		// Stops the job and clears the selection in the same way as onDismiss, with the same
		// guard.
		if(dlgFileSender!=null && m_FileSenderCtrl!=null)
		{
			WGPktFileJobInfo m_FileJobInfo = dlgFileSender.GetFileJobInfo();
			String strUUID = String.valueOf(m_FileJobInfo.wszGUID,0,m_FileJobInfo.iGUIDLen);
			m_FileSenderCtrl.ProcStopJob(strUUID);
			onClick(btnClearAll);
		}
	}
	
}
