/*
 * Drives a remote cloud drive over the cloud socket port from three panels: a cloud explorer, an
 * inherited local file explorer used for uploads, and a folder selector used as a move target.
 * Folder contents arrive as item packets in update and fill whichever list is visible.
 * listBrowseLayer and listFsBrowseLayer act as folder stacks whose top is the folder on screen.
 * Actions over several selected items are queued by ConvertSelsToActions and sent one at a time by
 * SendNextAction; each success reply sends the next, and a failure reply cancels the rest. A
 * single wait dialog covers every pending request.
 */
package com.teltario.wifi.go;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.main.button.TextRadioButtonWG;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.multiSelect.multiSelInfo;
import com.teltario.wifi.go.main.multiSelect.multiSelInfoAdapter;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_cloud.dialog.dlgCreateFolder;
import com.teltario.wifi.go.wi_cloud.dialog.dlgRename;
import com.teltario.wifi.go.wi_cloud.dialog.dlgSync;
import com.teltario.wifi.go.wi_cloud.listItem.CloudItemListView;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudActionInfo;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevInfo;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;
import com.teltario.wifi.go.wi_file.listItem.FileListView;
import com.teltario.wifi.go.wi_file.packet.WGFileSenderCtrl;
import com.teltario.wifi.go.wi_file.packet.WGPktFileDataResp;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

/**
 * Receives clicks, list picks, radio changes, dialog results, file-sender events and socket
 * notifications. Most callbacks first test which panel is visible and then act on that panel's
 * list and folder stack.
 */
public class CloudActivity extends FileActivity implements
        View.OnClickListener,
        FileListView.FileSelectedListener,
        CloudItemListView.CloudItemSelectedListener,
        Observer, WGFileSenderCtrl.OnFileSenderCtrlListener, CDialogFactory.DialogListener,
        RadioGroup.OnCheckedChangeListener, dlgCreateFolder.DevCreateFolderListener,
        dlgRename.DevRenameListener, dlgSync.OndlgSyncOkClickListener
{

    /**
     * Only one of layoutCExplorer, layoutFExplorer and layoutFSelector is visible at a time, and
     * DoBrowse, OnCloudItemSelected, update and onCheckedChanged choose their target by testing
     * these visibilities.
     */
    private RelativeLayout       layoutCExplorer         = null;             // Cloud Explorer
    private ImageView            ivCeBg2                 = null;
    /**
     * Each background bitmap is created in onResume and destroyed in onPause, after its view has
     * been cleared, so it is rebuilt on every return to the foreground.
     */
    private Bitmap               bmpCeBg2                = null;
    private ImageView            ivCeBg3                 = null;
    private Bitmap               bmpCeBg3                = null;
    private ImageView            ivCeBg4                 = null;
    private Bitmap               bmpCeBg4                = null;
    /**
     * ivMark is looked up only on extra-large screens; elsewhere it stays null and onResume loads
     * bmpMark under the same screen-size test.
     */
    private ImageView            ivMark                  = null;
    private Bitmap               bmpMark                 = null;
    /**
     * Holds one tab per non-null cloud device, added in AttachUI; checking a tab selects that
     * device in onCheckedChanged.
     */
    private RadioGroup           rdiogCloud              = null;
    private TextView             tvCeCurPath             = null;
    /**
     * Enabled only while the folder stack holds more than the root, as set in DoBrowse.
     */
    private repeateTextButtonWG  btnCloudBack            = null;
    private repeateTextButtonWG  btnUpload               = null;
    private repeateTextButtonWG  btnCreate               = null;
    private repeateTextButtonWG  btnRename               = null;
    private repeateTextButtonWG  btnMoveto               = null;
    private repeateTextButtonWG  btnDownload             = null;
    private repeateTextButtonWG  btnSync                 = null;
    private repeateTextButtonWG  btnDelete               = null;
    private repeateTextButtonWG  btnRefresh              = null;
    private CloudItemListView    listCloudItem           = null;
    private RelativeLayout       layoutFExplorer         = null;             // File Explorer    
    
    
    // 1. parameters
    private WGPktCloudDevInfo m_SelCloudDev = null;
    // 2. child UI compnents    
    private dlgCreateFolder      dlgCreateFolder         = null;
    /**
     * Each rename click creates a new rename dialog, whereas dlgSync is built once in AttachUI and
     * reused.
     */
    private dlgRename            dlgRename               = null;
    private dlgSync              dlgSync                 = null;
    // 3. defined variableds
    private multiSelInfoAdapter  adptMSelItem            = null;             // a adapter used in multi select dialog, such as sync operation

    /**
     * Tab i is paired with device slot i of listCloudDevices when a tab is checked.
     */
    private List<TextRadioButtonWG> listRadios = null;
    
    private List<WGPktCloudItemInfo> listBrowseLayer = null;                 // browse layer list, the last one is the current folder
    /**
     * Pending actions, rebuilt by ConvertSelsToActions, taken from the front by SendNextAction and
     * emptied by CancelAllActions.
     */
    private List<WGPktCloudActionInfo> listCloudActions = null;
    /**
     * Folder stack for the selector panel. GotoFSelector resets it to the root on each open.
     */
    private List<WGPktCloudItemInfo> listFsBrowseLayer = null;
    
    /**
     * Copy of the running upload job, made in OnUICreate. Its iResult1 is reused as a
     * finished-file counter, and the field is null when no upload is tracked.
     */
    private WGPktFileJobInfo m_CurUploadJob = null;
    
    // For File selector
    private RelativeLayout    layoutFSelector       = null;             // File Selector
    private ImageView         ivFsBg2               = null;
    private Bitmap            bmpFsBg2              = null;
    private ImageView         ivFsBg3               = null;
    private Bitmap            bmpFsBg3              = null;
    private ImageView         ivFsBg4               = null;
    private Bitmap            bmpFsBg4              = null;
    private TextView          tvFsCurPath           = null;
    private repeateTextButtonWG btnFsCloudBack        = null;  
    private repeateTextButtonWG btnFsOk               = null;
    private repeateTextButtonWG btnFsCancel           = null;
    private CloudItemListView listFsCloudItem       = null;
    
    /**
     * Filter codes for CheckItemSelect. ONLY_FILE_FOLDER accepts any selected item; the other two
     * reject the whole selection if any selected item has the wrong type. An item counts as a
     * folder when GetCloudFileType returns 0.
     */
    private int               ONLY_FILE_FOLDER      = 1;
    private int               ONLY_FOLDER           = 2;
    private int               ONLY_FILE             = 3;

    /**
     * The one wait dialog; null means none is shown, which lets ShowWaitDialog avoid stacking
     * dialogs.
     */
    ProgressDialog m_DlgProgress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The parent's child-specific setup runs before setContentView. Metrics go into dm before
        // AttachUI because the tab sizes there are scaled by dm.density.
        super.onCreateFromChild(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cloud);
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Points the inherited iPort at the cloud port before the views are attached.
        iPort = WGSktCollection.getInstance().iCloudPort;
        AttachUI();
        // Registers for socket notifications only after AttachUI, so update never runs against
        // unattached views.
        WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iCloudPort, this);
        
        // File sender
        m_FileSenderCtrl = new WGFileSenderCtrl();
        m_FileSenderCtrl.setFileSenderCtrlListener(this);
        // Browse layer list
        listBrowseLayer = new ArrayList<WGPktCloudItemInfo>();
        // Actions list
        listCloudActions = new ArrayList<WGPktCloudActionInfo>();
        // File Selector
        listFsBrowseLayer = new ArrayList<WGPktCloudItemInfo>();
        
        // Requires at least one non-null device entry, since listRadios is filled only from those.
        // Checking the first tab reaches onCheckedChanged, which picks that device and loads its
        // root.
        listRadios.get(0).setChecked(true);
    }
    
    /**
     * Sends the head of the queue and returns true. It returns false when the queue is empty, and
     * also when the removed entry is null, which callers then treat as the end of the batch and
     * close the wait dialog.
     */
    private boolean SendNextAction()
    {
        boolean bIsSendAction = false;
        if (listCloudActions.size() > 0)
        {
             // Removing from the front keeps the selection order in which ConvertSelsToActions
             // queued the items.
             WGPktCloudActionInfo m_ActionInfo = listCloudActions.remove(0);
             if (m_ActionInfo != null)
             {
                 byte[] pbtActionInfo = m_ActionInfo.serialize();
                 WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort,
                         pbtActionInfo.length, pbtActionInfo);
                 bIsSendAction = true;
             }
        }
        return bIsSendAction;
    }
    
    /**
     * Builds one action and sends it at once, bypassing the queue. Each length field is the char
     * count of its string, so a source ID of "abc" gives iSrcItemIDLen 3. Empty strings give
     * length 0 and an empty array.
     */
    private void SendCloudAction(int iCmdID, int iSrcCloudID, String strSrcItemID, int iTargetCloudID, String strTargetItemID, String strTitle)
    {
        // Send an action to cloud driver
        WGPktCloudActionInfo m_ActionInfo = new WGPktCloudActionInfo();
        m_ActionInfo.iCmdID = iCmdID;
        m_ActionInfo.iSrcCloudID = iSrcCloudID;
        m_ActionInfo.iSrcItemIDLen = strSrcItemID.length();
        m_ActionInfo.wszSrcItemID = strSrcItemID.toCharArray();
        m_ActionInfo.iTargetCloudID = iTargetCloudID;
        m_ActionInfo.iTargetItemIDLen = strTargetItemID.length();
        m_ActionInfo.wszTargetItemID = strTargetItemID.toCharArray();
        m_ActionInfo.iTitleLen = strTitle.length();
        m_ActionInfo.wszTitle = strTitle.toCharArray();
        byte[] pbtActionInfo = m_ActionInfo.serialize();
        WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort,
                pbtActionInfo.length, pbtActionInfo);
    }
    
    /**
     * Clears the visible list and requests the given folder's items. The caller must already have
     * pushed the folder onto the matching stack, because the back button and path text are derived
     * from that stack's size. The wait dialog opened here closes in update when the last item or
     * an empty result arrives.
     */
    private void DoBrowse(int iCloudID, WGPktCloudItemInfo m_FolderItem)
    {
        ShowWaitDialog(8193);
        if (layoutCExplorer.getVisibility() == View.VISIBLE)
        {
            listCloudItem.ClearAllItems();
            String strFolderID = String.valueOf(m_FolderItem.wszID, 0, m_FolderItem.iIDLen);
            String strTitle = "";
            // Requests the folder listing with command 2306. Only the source cloud and folder ID
            // are filled; the target and title are left empty.
            SendCloudAction(2306, iCloudID, strFolderID, 0, "", "");
            // With only the root on the stack (size 1) back is disabled and the path is blank. One
            // level down (size 2) back is enabled and the folder's title is shown. The root item
            // built in onCheckedChanged carries no title.
            if (listBrowseLayer.size() <= 1)
            {
                btnCloudBack.setEnabled(false);
                tvCeCurPath.setText(strTitle);
            }
            else
            {
                btnCloudBack.setEnabled(true);
                strTitle = String.valueOf(m_FolderItem.wszTitle, 0, m_FolderItem.iTitleLen);
                tvCeCurPath.setText(strTitle);
            }
        }
        else
        {
            // Same steps as above, applied to the selector's list, back button and path, against
            // listFsBrowseLayer.
            listFsCloudItem.ClearAllItems();
            String strFolderID = String.valueOf(m_FolderItem.wszID, 0, m_FolderItem.iIDLen);
            String strTitle = "";
            SendCloudAction(2306, iCloudID, strFolderID, 0, "", "");
            if (listFsBrowseLayer.size() <= 1)
            {
                btnFsCloudBack.setEnabled(false);
                tvFsCurPath.setText(strTitle);
            }
            else
            {
                btnFsCloudBack.setEnabled(true);
                strTitle = String.valueOf(m_FolderItem.wszTitle, 0, m_FolderItem.iTitleLen);
                tvFsCurPath.setText(strTitle);
            }
        }
    }
    
    /**
     * Counts the selected items of the cloud explorer list and returns 0 whenever the action must
     * not proceed, after showing a warning. For example, with three items selected and iType
     * ONLY_FILE, if the second is a folder the loop stops there, returns 0 and shows the
     * files-only warning. Callers test the result for > 0.
     */
    private int CheckItemSelect(int iType)
    {
        int iSelItemNum = 0;
        boolean bIsAllValidType = true;
        for (int i=0; i<listCloudItem.GetItemNum(); i++)
        {
            WGPktCloudItemInfo m_CloudItem = listCloudItem.GetItem(i);
            if (m_CloudItem.iSelected == 1)
            {
                if (iType == ONLY_FILE_FOLDER)
                {
                    // Any type is allowed, so the type lookup is skipped.
                    iSelItemNum ++;
                }
                else
                {
                    String strItemType = String.valueOf(m_CloudItem.wszType, 0, m_CloudItem.iTypeLen);
                    int iItemType = WGCommonFunc.getInstance().GetCloudFileType(strItemType);
                    if (iType == ONLY_FOLDER)
                    {
                        if (iItemType != 0)
                        {
                            // A single item of the wrong type cancels the whole selection rather
                            // than just skipping that item.
                            iSelItemNum = 0;
                            bIsAllValidType = false;
                            break;
                        }
                        else
                            iSelItemNum ++;
                    }
                    else if (iType == ONLY_FILE)
                    {
                        if (iItemType == 0)
                        {
                            iSelItemNum = 0;
                            bIsAllValidType = false;
                            break;
                        }
                        else
                            iSelItemNum ++;
                    }
                }
            }
        }
        // No selection gives the "select a file" warning. A type mismatch gives the folders-only
        // or files-only warning instead, and ONLY_FILE_FOLDER can never reach that branch.
        if (bIsAllValidType)
        {
            if (iSelItemNum <= 0)
            {
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                m_DlgFactory.CreateMsgDialog(this, 0, 
                                             getString(R.string.main_warning),
                                             getString(R.string.cloud_select_file), 
                                             1).show();
            }
        }
        else
        {
            if (iType == ONLY_FOLDER)
            {
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                m_DlgFactory.CreateMsgDialog(this, 0, 
                                             getString(R.string.main_warning),
                                             getString(R.string.cloud_only_support_folders), 
                                             1).show();
            }
            else if (iType == ONLY_FILE)
            {
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                m_DlgFactory.CreateMsgDialog(this, 0, 
                                             getString(R.string.main_warning),
                                             getString(R.string.cloud_only_support_files), 
                                             1).show();
            }
        }
        return iSelItemNum;
    }
    
    /**
     * Opens a folder from whichever list is visible: the folder is pushed onto that panel's stack
     * and then browsed. Items whose type is not 0, meaning files, are ignored here.
     */
    @Override
    public void OnCloudItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
        WGPktCloudItemInfo m_CloudItem = null;
        if (layoutCExplorer.getVisibility() == View.VISIBLE)
        {
            m_CloudItem = listCloudItem.GetItem(position);
        }
        else
        {
            m_CloudItem = listFsCloudItem.GetItem(position);
        }
        if (m_CloudItem != null)
        {
            String strItemType = String.valueOf(m_CloudItem.wszType, 0, m_CloudItem.iTypeLen);
            int iItemType = WGCommonFunc.getInstance().GetCloudFileType(strItemType);
            if (iItemType == 0)
            {
                if (layoutCExplorer.getVisibility() == View.VISIBLE)
                    listBrowseLayer.add(m_CloudItem);
                else
                    listFsBrowseLayer.add(m_CloudItem);
                DoBrowse(m_SelCloudDev.iID, m_CloudItem);
            }
        }
    }
    
    /**
     * Replaces the queue with one action per selected item of the cloud explorer list, in list
     * order. Every action uses the current device as its source and shares the given command,
     * target cloud and target item ID. Nothing is sent here; callers follow with SendNextAction.
     */
    private void ConvertSelsToActions(int iCmdID, int iTargetCloudID, String strTargetItemID)
    {
        listCloudActions.clear();
        for (int i=0; i<listCloudItem.GetItemNum(); i++)
        {
            WGPktCloudItemInfo m_CloudItem = listCloudItem.GetItem(i);
            if ((m_CloudItem != null) && (m_CloudItem.iSelected == 1))
            {
                String strItemID = String.valueOf(m_CloudItem.wszID, 0, m_CloudItem.iIDLen);
                String strItemTitle = String.valueOf(m_CloudItem.wszTitle, 0, m_CloudItem.iTitleLen);
                WGPktCloudActionInfo m_ActionInfo = new WGPktCloudActionInfo();
                m_ActionInfo.iCmdID = iCmdID;
                m_ActionInfo.iSrcCloudID = m_SelCloudDev.iID;
                m_ActionInfo.iSrcItemIDLen = strItemID.length();
                m_ActionInfo.wszSrcItemID = strItemID.toCharArray();
                m_ActionInfo.iTargetCloudID = iTargetCloudID;
                m_ActionInfo.iTargetItemIDLen = strTargetItemID.length();
                m_ActionInfo.wszTargetItemID = strTargetItemID.toCharArray();
                m_ActionInfo.iTitleLen = strItemTitle.length();
                m_ActionInfo.wszTitle = strItemTitle.toCharArray();
                // For command 2307 the first reserve byte carries the sync dialog's backup option,
                // 0x01 when it is set and 0 otherwise.
                if (m_ActionInfo.iCmdID == 2307)
                {
                    if (dlgSync.GetIsBackup())
                        m_ActionInfo.ucReserve[0] = 0x01;
                    else
                        m_ActionInfo.ucReserve[0] = 0;
                }
                listCloudActions.add(m_ActionInfo);
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // The parent handles the file explorer's buttons, such as btnBack, btnSend and
        // btnClearAll, before the cloud buttons are tested.
        super.onClick(v);
        if (v == btnCloudBack)
        {
            // Pops the current folder and browses the new top. At the root the stack keeps its
            // single entry and nothing is sent.
            if (listBrowseLayer.size() > 1)
            {
                listBrowseLayer.remove(listBrowseLayer.size() - 1);
                WGPktCloudItemInfo m_FinalLayer = listBrowseLayer.get(listBrowseLayer.size() - 1);
                DoBrowse(m_SelCloudDev.iID, m_FinalLayer);
            }
        }
        else if (v == btnUpload)
        {
            GotoFExplorer();
        }
        else if (v == btnCreate)
        {
            dlgCreateFolder = new dlgCreateFolder(this);
            dlgCreateFolder.setDevCreateFolderListener(this);
            dlgCreateFolder.show();
        }
        else if (v == btnRename)
        {
            // Rename needs exactly one selected item. Zero selected is already reported by
            // CheckItemSelect, and two or more gives the one-item warning.
            int iSelItemNum = CheckItemSelect(ONLY_FILE_FOLDER);
            if (iSelItemNum >= 1)
            {
                if (iSelItemNum == 1)
                {
                    for (int i=0; i<listCloudItem.GetItemNum(); i++)
                    {
                        WGPktCloudItemInfo m_CloudItem = listCloudItem.GetItem(i);
                        if (m_CloudItem.iSelected == 1)
                        {
                            String strItemTitle = String.valueOf(m_CloudItem.wszTitle, 0, m_CloudItem.iTitleLen);
                            dlgRename = new dlgRename(this, strItemTitle);
                            dlgRename.setDevRenameListener(this);
                            dlgRename.show();
                            break;
                        }
                    }
                }
                else
                {
                    CDialogFactory m_DlgFactory = new CDialogFactory(this);
                    m_DlgFactory.CreateMsgDialog(this, 0, 
                                                 getString(R.string.main_warning),
                                                 getString(R.string.cloud_rename_only_a_item), 
                                                 1).show();
                }
            }
        }
        else if (v == btnMoveto)
        {
            // Moving accepts files only. The selection stays in the cloud explorer list and is
            // read back by ConvertSelsToActions when btnFsOk is clicked.
            if (CheckItemSelect(ONLY_FILE) > 0)
            {
                GotoFSelector();
            }
        }
        else if (v == btnDownload)
        {
            // Queues command 2310 for each selected file. If nothing could be sent the batch ends
            // at once: the dialog closes and the selection is cleared. Otherwise replies in update
            // drive the rest.
            if (CheckItemSelect(ONLY_FILE) > 0)
            {
                ShowWaitDialog(8197);
                ConvertSelsToActions(2310, 0, "");
                if (SendNextAction() == false)
                {
                    HideWaitDialog();
                    listCloudItem.ClearAllSelected();
                }
            }
        }
        else if (v == btnSync)
        {
            if (CheckItemSelect(ONLY_FILE) > 0)
            {
                // The shared adapter is refilled on every click, so the sync dialog lists only
                // current devices.
                adptMSelItem.clear();
                for (int i=0; i<globalVariable.getInstance().listCloudDevices.iDevNum; i++)
                {
                    WGPktCloudDevInfo m_CloudDevInfo = globalVariable.getInstance().listCloudDevices.p_CloudDevInfo[i];
                    // Offers every other device whose status is 1; the current device is left out
                    // because it is the source.
                    if ((m_CloudDevInfo != null) && (m_CloudDevInfo.iID != m_SelCloudDev.iID))
                    {
                        // Check if the cloud device is linkup
                        if (m_CloudDevInfo.iStatus == 1)
                        {
                            String strName = String.valueOf(m_CloudDevInfo.wszName, 0, m_CloudDevInfo.iNameLen);
                            multiSelInfo m_MSelnfo = new multiSelInfo();
                            m_MSelnfo.iID = m_CloudDevInfo.iID;
                            m_MSelnfo.iNameLen = strName.length();
                            m_MSelnfo.wszName = strName.toCharArray();
                            adptMSelItem.add(m_MSelnfo);
                        }
                    }
                }
                dlgSync.show();
            }
        }
        else if (v == btnDelete)
        {
            if (CheckItemSelect(ONLY_FILE_FOLDER) > 0)
            {
                ShowWaitDialog(8197);
                ConvertSelsToActions(2309, 0, "");
                if (SendNextAction() == false)
                {
                    HideWaitDialog();
                    listCloudItem.ClearAllSelected();
                }
            }
        }
        else if (v == btnRefresh)
        {
            // Re-browses the current top folder. With an empty stack, meaning no linked device has
            // been loaded, nothing happens.
            int iListBrowseLayerNum = listBrowseLayer.size();
            if (iListBrowseLayerNum > 0)
            {
                WGPktCloudItemInfo m_FinalLayer = listBrowseLayer.get(listBrowseLayer.size() - 1);
                DoBrowse(m_SelCloudDev.iID, m_FinalLayer);
            }
        }
        else if (v == btnFsCloudBack)
        {
            if (listFsBrowseLayer.size() > 1)
            {
                listFsBrowseLayer.remove(listFsBrowseLayer.size() - 1);
                WGPktCloudItemInfo m_FinalLayer = listFsBrowseLayer.get(listFsBrowseLayer.size() - 1);
                DoBrowse(m_SelCloudDev.iID, m_FinalLayer);
            }
        }
        else if (v == btnFsOk)
        {
            // The target is the first highlighted folder in the selector list. The list is
            // single-select, so at most one is expected.
            WGPktCloudItemInfo m_SelItem = null;
            for (int i=0; i<listFsCloudItem.GetItemNum(); i++)
            {
                if (listFsCloudItem.GetItem(i).iSelected == 1)
                {
                    m_SelItem = listFsCloudItem.GetItem(i);
                    break;
                }
            }
            
            // With nothing highlighted, the folder currently open in the selector becomes the
            // target.
            if (m_SelItem == null)
                m_SelItem = listFsBrowseLayer.get(listFsBrowseLayer.size() - 1);
            if (m_SelItem != null)
            {
                ShowWaitDialog(8197);
                String strSelFolderID = String.valueOf(m_SelItem.wszID, 0, m_SelItem.iIDLen);
                // Queues command 2313 for each file selected in the cloud explorer, all aimed at
                // the chosen folder ID. When nothing is sent it returns to the cloud explorer,
                // which refreshes.
                ConvertSelsToActions(2313, 0, strSelFolderID);
                if (SendNextAction() == false)
                {
                    HideWaitDialog();
                    GotoCExplorer();
                }
            }
        }
        else if (v == btnFsCancel)
        {
            // Cancel just returns to the cloud explorer, leaving the cloud list selection in
            // place.
            GotoCExplorer();
        }
    }
    
    /**
     * Turns the devices ticked in the sync dialog into a bitmask and queues a sync of the selected
     * files to them. With nothing ticked the mask is 0 and no action starts.
     */
    @Override
    public void OndlgSyncOkClick() {
        if (dlgSync != null)
            dlgSync.hide();
        int iSelID = 0;
        for (int i = 0; i < adptMSelItem.getCount(); i++) {
            multiSelInfo m_SelInfo = adptMSelItem.getItem(i);
            if ((m_SelInfo != null) && (m_SelInfo.iSelected == 1)) {
                // Each device ID sets one bit: ticking IDs 1 and 3 gives 2 + 8 = 10. That mask is
                // passed as the target cloud ID.
                iSelID |= (int) Math.pow(2, m_SelInfo.iID);
            }
        }
        if (iSelID > 0) {
            // Prepare the cloud item list to actions
            ShowWaitDialog(8197);
            ConvertSelsToActions(2307, iSelID, "");
            if (SendNextAction() == false)
            {
                HideWaitDialog();
                listCloudItem.ClearAllSelected();
            }
        }
    }
    
    /**
     * Handles every packet from the cloud port. Item packets fill the visible list, and status
     * packets either advance the queue, refresh the folder, count upload progress, or cancel
     * everything on error.
     */
    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        // Only notifications whose btNotifyType is 1 carry packet bytes; the header is parsed
        // first to read the command ID, and then the same bytes are parsed again as the full item.
        NIONotifyInfo m_Notify = (NIONotifyInfo) arg;
        if (m_Notify.btNotifyType == 1) {
            WGPktHeaderFile m_PktHdrFile = new WGPktHeaderFile();
            m_PktHdrFile.Deserialize(m_Notify.pbtData);
            if (m_PktHdrFile.iCmdID == 18690)
            {
                WGPktCloudItemInfo m_CloudItemInfo = new WGPktCloudItemInfo();
                m_CloudItemInfo.Deserialize(m_Notify.pbtData);
                // Items for another device, or a result with iTotalNum 0 such as an empty folder,
                // end the wait through the else branch without adding anything.
                if ((m_CloudItemInfo.iTotalNum > 0) && (m_CloudItemInfo.iCloudID == m_SelCloudDev.iID)) {
                    if (layoutCExplorer.getVisibility() == View.VISIBLE) {
                        listCloudItem.AddItem(m_CloudItemInfo);
                    } else {
                        String strItemType = String.valueOf(m_CloudItemInfo.wszType, 0, m_CloudItemInfo.iTypeLen);
                        int iItemType = WGCommonFunc.getInstance().GetCloudFileType(strItemType);
                        if (iItemType == 0) {
                            // the folder selector only lists folders
                            listFsCloudItem.AddItem(m_CloudItemInfo);
                        }
                    }
                    // Items are numbered from 0, so with iTotalNum 3 the dialog closes when
                    // iCurIndex reaches 2.
                    if (m_CloudItemInfo.iCurIndex == m_CloudItemInfo.iTotalNum - 1) {
                        // the last item ends the list
                        HideWaitDialog();
                    }
                }
                else
                {
                    HideWaitDialog();
                }
            }
            else if ((m_PktHdrFile.iCmdID == 18691) ||
                     (m_PktHdrFile.iCmdID == 18692) ||
                     (m_PktHdrFile.iCmdID == 18693) ||
                     (m_PktHdrFile.iCmdID == 18694) ||
                     (m_PktHdrFile.iCmdID == 18695) ||
                     (m_PktHdrFile.iCmdID == 18698) ||
                     (m_PktHdrFile.iCmdID == 18697)
                )
            {
                // iResult1 of 0 means success. Any other value, for any of the listed commands,
                // takes the cancel branch below.
                if (m_PktHdrFile.iResult1 == 0)
                {
                    if (m_PktHdrFile.iCmdID == 18691)
                    {
                        // Continues the queue; when it is drained the batch ends and the selection
                        // is cleared, without a refresh.
                        if (SendNextAction() == false)
                        {
                            HideWaitDialog();
                            listCloudItem.ClearAllSelected();
                        }
                    }
                    else if (m_PktHdrFile.iCmdID == 18692)
                    {
                        // A single reply triggers a refresh of the current folder, which reuses
                        // the open wait dialog and closes it once the listing arrives.
                        onClick(btnRefresh);
                    }
                    else if (m_PktHdrFile.iCmdID == 18693)
                    {
                        // Continues the queue and refreshes only once every queued action has been
                        // answered.
                        if (SendNextAction() == false)
                        {
                            onClick(btnRefresh);
                        }
                    }
                    else if (m_PktHdrFile.iCmdID == 18694)
                    {
                        if (SendNextAction() == false)
                        {
                            HideWaitDialog();
                            listCloudItem.ClearAllSelected();
                        }
                    }
                    else if ((m_PktHdrFile.iCmdID == 18695) && (m_CurUploadJob != null))
                    {
                        // iResult1 on the upload job counts uploaded files. It is reset to 0 in
                        // OnUICreate and the job ends when it reaches lAllFileNum. A reply that
                        // comes after CancelAllActions dropped the job counts nothing.
                        m_CurUploadJob.iResult1 ++;
                        if (m_CurUploadJob.iResult1 == m_CurUploadJob.lAllFileNum)
                        {
                            // When the counter reaches the job's file count, the local file
                            // selection is cleared through the parent's clear-all handler and the
                            // upload tracking ends.
                            onClick(btnClearAll);
                            HideWaitDialog();
                            m_CurUploadJob = null;
                        }
                    }
                    else if (m_PktHdrFile.iCmdID == 18698)
                    {
                        onClick(btnRefresh);
                    }
                    else if (m_PktHdrFile.iCmdID == 18697)
                    {
                        // After the last reply the view returns to the cloud explorer, which also
                        // refreshes the folder.
                        if (SendNextAction() == false)
                        {
                            HideWaitDialog();
                            GotoCExplorer();
                        }
                    }
                }
                else
                {
                    // all action should be terminated when error occurred
                    CancelAllActions();
                    // The queue and upload are already dropped here, so closing the dialog leaves
                    // no pending work before the warning appears.
                    HideWaitDialog();
                    CDialogFactory m_DlgFactory = new CDialogFactory(this);
                    m_DlgFactory.CreateMsgDialog(this, 0, 
                                                 getString(R.string.main_warning),
                                                 getString(R.string.cloud_action_failed),
                                                 1).show();
                }
            }
        }
    }
    
    /**
     * Creates a folder in the current cloud folder unless the name is empty or matches an existing
     * item title, ignoring case. Files count as well, so "photos" is refused when a file "Photos"
     * is listed.
     */
    @Override
    public void OnCreateFolder(String strFolderName) {
        if (strFolderName.compareTo("") != 0)
        {
            boolean bIsFolderExist = false;
            for (int i=0; i<listCloudItem.GetItemNum(); i++)
            {
                WGPktCloudItemInfo m_CloudItemInfo = listCloudItem.GetItem(i);
                String strItemName = String.valueOf(m_CloudItemInfo.wszTitle, 0, m_CloudItemInfo.iTitleLen);
                if (strItemName.toLowerCase().compareTo(strFolderName.toLowerCase()) == 0)
                {
                    bIsFolderExist = true;
                    break;
                }
            }
            if (bIsFolderExist)
            {
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                m_DlgFactory.CreateMsgDialog(this, 0, 
                                             getString(R.string.main_warning),
                                             getString(R.string.cloud_folder_name_already_exist), 
                                             1).show();
            }
            else
            {
                ShowWaitDialog(8193);
                // The current top of listBrowseLayer is sent as the parent ID with command 2308,
                // and the new name goes in the title field.
                WGPktCloudItemInfo m_FinalLayer = listBrowseLayer.get(listBrowseLayer.size() - 1);
                String strFinalLayer = String.valueOf(m_FinalLayer.wszID, 0, m_FinalLayer.iIDLen);
                SendCloudAction(2308, m_SelCloudDev.iID, strFinalLayer, 0, "", strFolderName);
            }
        }
    }
    
    /**
     * Renames the selected item unless the new name is empty or matches any listed title, ignoring
     * case. The item's own current name also counts as a match.
     */
    @Override
    public void OnRename(String strName) {
        if (strName.compareTo("") != 0)
        {
            boolean bIsFileExist = false;
            for (int i=0; i<listCloudItem.GetItemNum(); i++)
            {
                WGPktCloudItemInfo m_CloudItemInfo = listCloudItem.GetItem(i);
                String strItemName = String.valueOf(m_CloudItemInfo.wszTitle, 0, m_CloudItemInfo.iTitleLen);
                if (strItemName.toLowerCase().compareTo(strName.toLowerCase()) == 0)
                {
                    bIsFileExist = true;
                    break;
                }
            }
            if (bIsFileExist)
            {
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                m_DlgFactory.CreateMsgDialog(this, 0, 
                                             getString(R.string.main_warning),
                                             getString(R.string.cloud_file_name_already_exist), 
                                             1).show();
            }
            else
            {
                // Only the first selected item is renamed with command 2314. The rename button
                // already required exactly one selection.
                for (int i=0; i<listCloudItem.GetItemNum(); i++)
                {
                    WGPktCloudItemInfo m_CloudItem = listCloudItem.GetItem(i);
                    if ((m_CloudItem != null) && (m_CloudItem.iSelected == 1))
                    {
                        ShowWaitDialog(8193);
                        String strItemID = String.valueOf(m_CloudItem.wszID, 0, m_CloudItem.iIDLen);
                        SendCloudAction(2314, m_SelCloudDev.iID, strItemID, 0, "", strName);
                        break;                        
                    }
                }
            }
        }
    }
    
    /**
     * Stops all cloud work: it empties the queue, sends a header-only packet with command 2312,
     * and stops the tracked upload job by its GUID.
     */
    protected void CancelAllActions()
    {
        listCloudActions.clear();
        // Send cancel all action
        WGPktHeaderFile[] p_HdrFile = new WGPktHeaderFile[1];
        p_HdrFile[0] = new WGPktHeaderFile();
        p_HdrFile[0].iCmdID = 2312;
        byte[] pbtHdrFile = p_HdrFile[0].serialize();
        WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort, pbtHdrFile.length, pbtHdrFile);
        
        // Send cancel upload
        listCloudActions.clear();
        if (m_CurUploadJob != null)
        {
            String strUUID = String.valueOf(m_CurUploadJob.wszGUID, 0, m_CurUploadJob.iGUIDLen);
            // Dropping the job reference afterwards makes later upload replies in update be
            // ignored, because that branch requires m_CurUploadJob to be non-null.
            m_FileSenderCtrl.ProcStopJob(strUUID);
            m_CurUploadJob = null;
        }
    }
    
    /**
     * A cancel result from any dialog that notifies this activity cancels every pending cloud
     * action and upload, after the parent has handled the result.
     */
    @Override
    public void OnDialogNotify(CDialogResultBase m_dialogResult)
    {
        super.OnDialogNotify(m_dialogResult);
        if (m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL)
        {
            CancelAllActions();
        }
    }
    
    /**
     * Both radio groups share this listener. While the file explorer is shown the parent handles
     * its path tabs; while the cloud explorer is shown a tab change switches device; while the
     * selector is shown it does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (layoutFExplorer.getVisibility() == View.VISIBLE)
            super.onCheckedChanged(group, checkedId);
        else if (layoutCExplorer.getVisibility() == View.VISIBLE)
        {
            for (int i=0; i<listRadios.size(); i++)
            {
                if (listRadios.get(i).isChecked())
                {
                    // Switching device always empties the folder stack, so the previous device's
                    // folders are never browsed against the new ID.
                    m_SelCloudDev = globalVariable.getInstance().listCloudDevices.p_CloudDevInfo[i];
                    listBrowseLayer.clear();
                    if (m_SelCloudDev.iStatus == 1)
                    {
                        EnableFuncButtons(true);
                        WGPktCloudItemInfo m_RootItem = new WGPktCloudItemInfo();
                        // The root item holds only the device's root ID, copied for iRootIDLen
                        // chars; its title stays unset, which is why DoBrowse shows a blank path
                        // at the root.
                        System.arraycopy(m_SelCloudDev.wszRootID, 0, m_RootItem.wszID, 0, m_SelCloudDev.iRootIDLen);
                        m_RootItem.iIDLen = m_SelCloudDev.iRootIDLen;
                        listBrowseLayer.add(m_RootItem);
                        DoBrowse(m_SelCloudDev.iID, m_RootItem);
                    }
                    else
                    {
                        // For a device whose status is not 1, the list is emptied, the action
                        // buttons are disabled and the user is asked to log in.
                        listCloudItem.ClearAllItems();
                        EnableFuncButtons(false);
                        CDialogFactory m_DlgFactory = new CDialogFactory(this);
                        m_DlgFactory.CreateMsgDialog(this, 0, 
                                                     getString(R.string.main_warning),
                                                     getString(R.string.cloud_warning_login_message),
                                                     1).show();
                    }
                    break;
                }
            }
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResumeFromChild();
        CommonFunc.setActivity(this, 144);
        // Drawables are treated as default-density and scaled to the screen's densityDpi when
        // decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;

        bmpCeBg2 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.cloud_back_03, options);
        ivCeBg2.setImageBitmap(bmpCeBg2);
        bmpCeBg3 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.cloud_back_04, options);
        ivCeBg3.setImageBitmap(bmpCeBg3);
        bmpCeBg4 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.cloud_back_02, options);
        ivCeBg4.setImageBitmap(bmpCeBg4);

        // The same extra-large test as in AttachUI guards this, because ivMark exists only on
        // those screens.
        if ((getResources().getConfiguration().screenLayout & 
                Configuration.SCREENLAYOUT_SIZE_MASK)  == 
                Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            bmpMark = UIMaker.getInstance().CreateImage(this, 
                    R.drawable.cloud_small_icon, options);
            ivMark.setImageBitmap(bmpMark);
        }
        
        // These fields and views come from the parent file explorer, and here they are filled with
        // the cloud layout's images.
        bmpBg1 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.file_transfer_bg_top01, options);
        ivBg1.setImageBitmap(bmpBg1);
        bmpBg2 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.file_transfer_bg_middle01, options);
        ivBg2.setImageBitmap(bmpBg2);
        bmpBg3 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.file_transfer_bg_down, options);
        ivBg3.setImageBitmap(bmpBg3);
        bmpBg4 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.connect_bg01_middle, options);
        ivBg4.setImageBitmap(bmpBg4);
        bmpFolder = UIMaker.getInstance().CreateImage(this, 
                R.drawable.folder, options);
        ivFolder.setImageBitmap(bmpFolder);

        // File selector
        bmpFsBg2 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.cloud_back_03, options);
        ivFsBg2.setImageBitmap(bmpFsBg2);
        bmpFsBg3 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.cloud_back_04, options);
        ivFsBg3.setImageBitmap(bmpFsBg3);
        bmpFsBg4 = UIMaker.getInstance().CreateImage(this, 
                R.drawable.cloud_back_02, options);
        ivFsBg4.setImageBitmap(bmpFsBg4);

        // The main layout is shown only after every background is in place.
        layoutMain.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the bitmaps this class created in onResume. Each view is cleared before its bitmap
     * is destroyed so that it never draws a freed image.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Cloud explorer
        if (bmpCeBg2 != null)
        {
            ivCeBg2.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpCeBg2);
        }
        if (bmpCeBg3 != null)
        {
            ivCeBg3.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpCeBg3);
        }
        if (bmpCeBg4 != null)
        {
            ivCeBg4.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpCeBg4);
        }
        // File selector
        if (bmpFsBg2 != null)
        {
            ivFsBg2.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpFsBg2);
        }
        if (bmpFsBg3 != null)
        {
            ivFsBg3.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpFsBg3);
        }
        if (bmpFsBg4 != null)
        {
            ivFsBg4.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpFsBg4);
        }
        System.gc();
    }

    /**
     * After the parent's cleanup, drops the references to the cloud and selector buttons and
     * lists, then requests a garbage collection.
     */
    @Override
    protected void ForceFreeResource() {
        super.ForceFreeResource();
        
        btnCloudBack = null;
        btnUpload = null;
        btnCreate = null;
        btnDownload = null;
        btnDelete = null;
        btnSync = null;
        listCloudItem = null;
        
        btnFsCloudBack = null;
        btnFsOk = null;
        btnFsCancel = null;
        listFsCloudItem = null;
        
        System.gc();
    }

    /**
     * Stops socket notifications before the parent tears down, so update is not called on a
     * destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iCloudPort, this);
        super.onDestroy();
    }

    /**
     * Back from the file explorer or selector returns to the cloud explorer and refreshes it. Only
     * from the cloud explorer does it leave the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (layoutCExplorer.getVisibility() == View.INVISIBLE)
        {
            GotoCExplorer();
        }
        else
        {
            super.onBackPressed();
        }
    }
    
    /**
     * Removes this observer first and then closes the cloud port connection.
     */
    @Override
    public void DoDisconnect()
    {
        WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iCloudPort, this);
        WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iCloudPort);
    }

    
/* Implementation for WGFileSenderCtrl.OnFileSenderCtrlListener */
    /*
     * Job start, when user want to transfer some files to the other side this will be called to ask UI to change GUI about
     */
    @Override
    public void OnUICreate(WGPktFileJobInfo m_FileJobInfo) {
        // Keeps its own copy of the job so that update can count finished files against
        // lAllFileNum, and shows the upload wait dialog.
        m_CurUploadJob = new WGPktFileJobInfo();
        m_CurUploadJob.copy(m_FileJobInfo);
        m_CurUploadJob.iResult1 = 0; // current finished counter
        ShowWaitDialog(8198);
    }
    
    /*
     * Job finished or user want to stop transfer file, this will be called to ask UI to close
     */
    @Override
    public void OnUIClose() {
    }
    
    @Override
    public void OnUIUpdateJobInfo(WGPktFileJobInfo m_FileJobInfo) {
        
    }
    
    @Override
    public void OnUIUpdateMessage(int iMsgType) {
        
    }

    /*
     * Return transfer progress for caller to setup size of progress bar
     */
    @Override
    public void OnUIUpdateProgress(WGPktFileDataResp m_FileDataResp) {        
    }
    
    /*
     * Notice UI want to send a file
     */
    @Override
    public void OnUIChangeFile(WGPktFileInfo m_FileInfo) {
    }
    
    /*
     * File has sent or saved, this will be called to ask UI to change file list
     */
    @Override
    public void OnUIClearFileSelected() {

    }

    /**
     * Called once per transferred file. It asks the drive to place that file into the folder
     * currently open in the cloud explorer.
     */
    @Override
    public void OnUIEndTransferAFile(WGPktFileInfo m_FileInfo) {
        String strFilePath = String.valueOf(m_FileInfo.wszFilePath, 0, m_FileInfo.iFilePathLen);
        Log.e("Wi-Fi GO! Log", "End of transfer file :" + strFilePath);
        // send action, move file to cloud
        WGPktCloudItemInfo m_FinalLayer = listBrowseLayer.get(listBrowseLayer.size() - 1);
        String strFinalLayer = String.valueOf(m_FinalLayer.wszID, 0, m_FinalLayer.iIDLen);
        // Command 2311 has no source cloud or item ID; the target is the current device and
        // folder, and the file path is sent as the title.
        SendCloudAction(2311, 0, "", m_SelCloudDev.iID, strFinalLayer, strFilePath);
    }
    
/* End of Implementation for WGFileSenderCtrl.OnFileSenderCtrlListener */

    @Override
    protected int GetTransferDest()
    {
        // Falls back to 128 when no device has been chosen yet.
        return (m_SelCloudDev != null) ? m_SelCloudDev.iID : 128;
    }
    
    /**
     * Binds all three panels and creates one tab per cloud device. Several inherited file-explorer
     * fields are pointed at the cloud layout's views, which lets the parent's file-browsing code
     * run unchanged inside this screen.
     */
    @Override
    public void AttachUI()
    {
        layoutMain = (RelativeLayout) findViewById(R.id.cloudLayout);
        // Small icon
        if ((getResources().getConfiguration().screenLayout & 
                Configuration.SCREENLAYOUT_SIZE_MASK)  == 
                Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            ivMark = (ImageView) findViewById(R.id.cloud_ivMark);
        }
        // Cloud file explorer
        layoutCExplorer = (RelativeLayout) findViewById(R.id.cloud_layoutCloudExplorer);
        ivCeBg2 = (ImageView)findViewById(R.id.cloud_ce_ivBg2);
        ivCeBg3 = (ImageView)findViewById(R.id.cloud_ce_ivBg3);
        ivCeBg4 = (ImageView)findViewById(R.id.cloud_ce_ivBg4);
        rdiogCloud = (RadioGroup)findViewById(R.id.cloud_radiogCloud);        
        rdiogCloud.setOnCheckedChangeListener(this);
        listRadios = new ArrayList<TextRadioButtonWG>();
        // Null device slots get no tab, so tab indices follow the order of the non-null devices.
        for (int i=0; i<globalVariable.getInstance().listCloudDevices.iDevNum; i++)
        {
            WGPktCloudDevInfo m_CloudDevInfo = globalVariable.getInstance().listCloudDevices.p_CloudDevInfo[i];
            if (m_CloudDevInfo != null)
            {
                TextRadioButtonWG radioBtn = new TextRadioButtonWG(this, "", 10);
                radioBtn.setBackgroundResource(R.color.tab_radio_style);
                radioBtn.setButtonDrawable(null);
                String strName = String.valueOf(m_CloudDevInfo.wszName, 0, m_CloudDevInfo.iNameLen);
                radioBtn.setRadioText(strName);
                listRadios.add(radioBtn);
                
                // Converts dp to pixels with rounding: at density 2.0 the height is (int)(82 +
                // 0.5) = 82 px, and the width is 280 px on normal screens or 360 px on extra-large
                // ones.
                final int iTabHeight = (int) (41 * dm.density + 0.5f);
                int iTabWidth = 0;
                if ((getResources().getConfiguration().screenLayout & 
                        Configuration.SCREENLAYOUT_SIZE_MASK)  == 
                        Configuration.SCREENLAYOUT_SIZE_XLARGE)
                    iTabWidth = (int) (180 * dm.density + 0.5f);
                else
                    iTabWidth = (int) (140 * dm.density + 0.5f);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        iTabWidth, iTabHeight);
                rdiogCloud.addView(radioBtn, param);
            }
        }
        
        tvCeCurPath = (TextView)findViewById(R.id.cloud_ce_tvCurPath);
        btnCloudBack = (repeateTextButtonWG)findViewById(R.id.cloud_btnBack);
        btnCloudBack.setOnClickListener(this);
        btnUpload = (repeateTextButtonWG)findViewById(R.id.cloud_btnUpload);
        btnUpload.setOnClickListener(this);
        btnCreate = (repeateTextButtonWG)findViewById(R.id.cloud_btnCreate);
        btnCreate.setOnClickListener(this);
        btnRename = (repeateTextButtonWG)findViewById(R.id.cloud_btnRename);
        btnRename.setOnClickListener(this);
        btnMoveto = (repeateTextButtonWG)findViewById(R.id.cloud_btnMoveto);
        btnMoveto.setOnClickListener(this);
        btnDownload = (repeateTextButtonWG)findViewById(R.id.cloud_btnDownload);
        btnDownload.setOnClickListener(this);
        btnRefresh = (repeateTextButtonWG)findViewById(R.id.cloud_btnRefresh);
        btnRefresh.setOnClickListener(this);
        btnDelete = (repeateTextButtonWG)findViewById(R.id.cloud_btnDelete);
        btnDelete.setOnClickListener(this);
        btnSync = (repeateTextButtonWG)findViewById(R.id.cloud_btnSync);
        btnSync.setOnClickListener(this);

        listCloudItem = (CloudItemListView) findViewById(R.id.cloud_listCloudItem);
        listCloudItem.setCloudItemSelectedListener(this);

        // File file explorer for upload function
        layoutFExplorer = (RelativeLayout) findViewById(R.id.cloud_layoutFileExplorer);
        // The file explorer and selector start hidden, so the first tab check and browse act on
        // the cloud explorer.
        layoutFExplorer.setVisibility(View.INVISIBLE);

        ivBg1 = (ImageView)findViewById(R.id.cloud_fe_ivBg1);
        ivBg1.setVisibility(View.INVISIBLE);
        ivBg2 = (ImageView)findViewById(R.id.cloud_fe_ivBg2);
        ivBg3 = (ImageView)findViewById(R.id.cloud_fe_ivBg3);
        ivBg4 = (ImageView)findViewById(R.id.cloud_fe_ivBg4);
        
        btnBack = (repeateTextButtonWG)findViewById(R.id.cloud_btnFileBack);
        btnBack.setOnClickListener(this);
        btnClearAll = (repeateTextButtonWG)findViewById(R.id.cloud_btnClearAll);
        btnClearAll.setOnClickListener(this);
        btnSelectAll = (repeateTextButtonWG)findViewById(R.id.cloud_btnSelectAll);
        btnSelectAll.setOnClickListener(this);
        btnSend = (repeateTextButtonWG)findViewById(R.id.cloud_btnSend);
        btnSend.setOnClickListener(this);

        tvCurPath = (TextView) findViewById(R.id.cloud_tvCurPath);
        listFile = (FileListView) findViewById(R.id.cloud_listFile);
        listFile.setFileSelectedListener(this);
        rdiogFile = (RadioGroup) findViewById(R.id.cloud_radiogDefPath);
        rdiogFile.setOnCheckedChangeListener(this);
        radioWiFiGO = (RadioButton) findViewById(R.id.cloud_radioWiFiGO);
        radioCamera = (RadioButton) findViewById(R.id.cloud_radioCamera);
        ivFolder = (ImageView) findViewById(R.id.cloud_ivFolder);

        // dlgSync is built once around this adapter; btnSync refills the adapter before each show,
        // and OndlgSyncOkClick reads the ticks back from it.
        List<multiSelInfo> listMSel = new ArrayList<multiSelInfo>();
        adptMSelItem = new multiSelInfoAdapter(this, 0, listMSel);
        dlgSync = new dlgSync(this, getString(R.string.cloud_sync_to), adptMSelItem, this);
        
        // File Selector
        layoutFSelector = (RelativeLayout) findViewById(R.id.cloud_layoutFolderSelector);
        layoutFSelector.setVisibility(View.INVISIBLE);
        
        ivFsBg2 = (ImageView)findViewById(R.id.cloud_fs_ivBg2);
        ivFsBg3 = (ImageView)findViewById(R.id.cloud_fs_ivBg3);
        ivFsBg4 = (ImageView)findViewById(R.id.cloud_fs_ivBg4);
        
        tvFsCurPath = (TextView)findViewById(R.id.cloud_fs_tvCurPath);
        btnFsCloudBack = (repeateTextButtonWG)findViewById(R.id.cloud_fs_btnBack);
        btnFsCloudBack.setOnClickListener(this);
        btnFsOk = (repeateTextButtonWG)findViewById(R.id.cloud_fs_btnOk);
        btnFsOk.setOnClickListener(this);
        btnFsCancel = (repeateTextButtonWG)findViewById(R.id.cloud_fs_btnCancel);
        btnFsCancel.setOnClickListener(this);
        
        listFsCloudItem = (CloudItemListView)findViewById(R.id.cloud_fs_listCloudItem);
        // The selector picks a single target folder, so multiple selection is turned off.
        listFsCloudItem.setIsMultipleSelect(false);
        listFsCloudItem.setCloudItemSelectedListener(this);
    }
    
    /**
     * Opens the wait dialog only when none is shown. A later call with another ID keeps the
     * existing dialog and its ID.
     */
    private void ShowWaitDialog(int iDialogID)
    {
        if (m_DlgProgress == null)
        {
            CDialogFactory m_DlgFactory = new CDialogFactory(this);
            m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(
                    this, iDialogID, getString(R.string.media_please_wait),
                    false, 0);
            m_DlgProgress.show();
        }
    }

    /**
     * Safe to call repeatedly: it does nothing when no dialog is shown and otherwise clears the
     * field so that the next ShowWaitDialog can open a new one.
     */
    private void HideWaitDialog()
    {
        if (m_DlgProgress != null)
        {
            m_DlgProgress.dismiss();
            m_DlgProgress = null;
        }
    }
    
    /**
     * Toggles the cloud explorer's back, upload, create, download, sync, delete and refresh
     * buttons together; onCheckedChanged uses it for linked versus unlinked devices.
     */
    private void EnableFuncButtons(boolean bValue)
    {
        btnCloudBack.setEnabled(bValue);
        btnUpload.setEnabled(bValue);
        btnCreate.setEnabled(bValue);
        btnDownload.setEnabled(bValue);
        btnSync.setEnabled(bValue);
        btnDelete.setEnabled(bValue);
        btnRefresh.setEnabled(bValue);
    }
    
    private void GotoFExplorer()
    {
        layoutCExplorer.setVisibility(View.INVISIBLE);
        layoutFSelector.setVisibility(View.INVISIBLE);
        layoutFExplorer.setVisibility(View.VISIBLE);
        // The panel is made visible first, so the radio change reaches onCheckedChanged while the
        // file explorer is showing and is handled by the parent.
        radioWiFiGO.setChecked(true);                    
    }
    
    /**
     * Returns to the cloud explorer and refreshes it, which reloads the current folder and
     * discards earlier selections.
     */
    private void GotoCExplorer()
    {
        layoutCExplorer.setVisibility(View.VISIBLE);
        layoutFExplorer.setVisibility(View.INVISIBLE);
        layoutFSelector.setVisibility(View.INVISIBLE);
        // Refresh main list
        onClick(btnRefresh);
    }
    
    private void GotoFSelector()
    {
        // The selector must be visible before DoBrowse, because DoBrowse fills the selector list
        // only when the cloud explorer is hidden.
        layoutFSelector.setVisibility(View.VISIBLE);
        layoutCExplorer.setVisibility(View.INVISIBLE);
        layoutFExplorer.setVisibility(View.INVISIBLE);
        listFsCloudItem.ClearAllSelected();
        WGPktCloudItemInfo m_RootItem = new WGPktCloudItemInfo();
        System.arraycopy(m_SelCloudDev.wszRootID, 0, m_RootItem.wszID, 0, m_SelCloudDev.iRootIDLen);
        m_RootItem.iIDLen = m_SelCloudDev.iRootIDLen;
        // start again from the root each time the selector is opened
        listFsBrowseLayer.clear();
        listFsBrowseLayer.add(m_RootItem);
        DoBrowse(m_SelCloudDev.iID, m_RootItem);
    }
}
