/*
 * Builds Android dialogs from a CDialogAttributeBase and reports button clicks, cancels and
 * dismisses to one DialogListener as CDialogResultBase objects. The Create* helpers fill an
 * attribute object and hand it to CreateDialog, which switches on iDialogId. It builds a message
 * dialog with up to two buttons, or an indeterminate progress dialog. Each callback tags its
 * result with the caller's iIdentify, so one listener can tell dialogs apart. Any other iDialogId
 * yields null.
 */
package lib.com.asus.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class CDialogFactory
{
	public static final int DIALOGID_YES_NO_MESSAGE				= 0x1001;		// 1個訊息,有ok跟cancel兩種按鈕的對話方塊
	public static final int DIALOGID_ITEM_LIST					= 0x1002;		// 映出的對話方塊內包含一個清單
	public static final int DIALOGID_PROGRESS					= 0x1003;		// 對話方塊內顯示一個進度條
	public static final int DIALOGID_SINGLE_CHOICE				= 0x1004;		// 有多個選項可以選,選項會對應一個相應的文字
	public static final int DIALOGID_MULTIPLE_CHOICE			= 0x1005;		// 跟DIALOGID_SINGLE_CHOICE類似,但可一複選
	public static final int DIALOGID_TEXT_ENTRY				    = 0x1006;		// 對話方塊內可以輸入文字
	
    /**
     * May be null, in which case Notify drops results silently.
     */
    protected DialogListener m_DialogListener = null;
    
    public interface DialogListener
	{
        /**
         * A button click or cancel is normally followed by a RESULT_DISMISS for the same
         * iIdentify, so implementations can see two results for one close.
         */
        public abstract void OnDialogNotify(CDialogResultBase dialogResult);
	}
	
	public CDialogFactory(DialogListener listener)	{
		m_DialogListener = listener;		
	}
	
	/**
	 * An iBtnNum of 0 gives no buttons, 1 gives only the positive OK button, and 2 adds the
	 * negative Cancel button; the labels come from the attribute defaults.
	 */
	public Dialog CreateMsgDialog(Context mParent, int iIdentify, String strTitle, String strMsg, int iBtnNum) {
	    Dialog mDialog = null;
	    CDialogAttributeBase m_DlgAttr = new CDialogAttributeBase(mParent);
	    m_DlgAttr.iDialogId = CDialogFactory.DIALOGID_YES_NO_MESSAGE;
	    m_DlgAttr.strTitle = strTitle;
	    m_DlgAttr.strMsg = strMsg;
	    m_DlgAttr.iIdentify = iIdentify;
	    m_DlgAttr.iBtnNum = iBtnNum;
	    
	    mDialog = this.CreateDialog(m_DlgAttr);
	    return mDialog;
	}
	
    public Dialog CreateRDesktopModeDialog(Context mParent, int iIdentify, String strTitle, String strMsg, int iBtnNum,
            String strBtnText1, String strBtnText2) {
        Dialog mDialog = null;
        CDialogAttributeBase m_DlgAttr = new CDialogAttributeBase(mParent);
        m_DlgAttr.iDialogId = CDialogFactory.DIALOGID_YES_NO_MESSAGE;
        m_DlgAttr.strTitle = strTitle;
        m_DlgAttr.strMsg = strMsg;
        // Replaces the default OK and Cancel labels. new String throws if either text is null,
        // even when iBtnNum leaves that button unused.
        m_DlgAttr.pbtnTextArray[0] = new String(strBtnText1);
        m_DlgAttr.pbtnTextArray[1] = new String(strBtnText2);
        m_DlgAttr.iIdentify = iIdentify;
        m_DlgAttr.iBtnNum = iBtnNum;
        
        mDialog = this.CreateDialog(m_DlgAttr);
        return mDialog;
    }
	
	/**
	 * No title is set, so the progress dialog gets the empty default; an iBtnNum of 1 or more
	 * gives it one cancel-labelled button.
	 */
	public Dialog CreateWaitDialog(Context mParent, int iIdentify, String strMsg, boolean bIsCanCancel, int iBtnNum) {
	    Dialog mDialog = null;
	    CDialogAttributeBase m_DlgAttr = new CDialogAttributeBase(mParent);
	    m_DlgAttr.iDialogId = CDialogFactory.DIALOGID_PROGRESS;
	    m_DlgAttr.strMsg = strMsg;
	    m_DlgAttr.bCancelable = bIsCanCancel;
	    m_DlgAttr.iIdentify = iIdentify;
	    m_DlgAttr.iBtnNum = iBtnNum;
	    
	    mDialog = this.CreateDialog(m_DlgAttr);
	    return mDialog;
	}
	
	public Dialog CreateDialog(final CDialogAttributeBase m_DialogAttr)
	{
		Dialog m_dialog = null;
        // The anonymous listeners capture this reference and read the attribute object when the
        // event fires, so later changes to its iIdentify show up in results.
        final CDialogAttributeBase m_DialogAttrBuf = m_DialogAttr;
		
		switch (m_DialogAttr.iDialogId)
		{			
			case DIALOGID_YES_NO_MESSAGE:
			{
				AlertDialog.Builder m_Builder = new AlertDialog.Builder(m_DialogAttr.context);
				m_Builder.setIcon(m_DialogAttr.iIconId);
				m_Builder.setTitle(m_DialogAttr.strTitle);
				m_Builder.setMessage(m_DialogAttr.strMsg);

				// The button-count checks add up: for example, an iBtnNum of 2 passes both tests
				// and adds OK from index 0 and Cancel from index 1.
				if (m_DialogAttr.iBtnNum >= 1) {
				    m_Builder.setPositiveButton(m_DialogAttr.pbtnTextArray[0], new DialogInterface.OnClickListener()
	                {
	                    @Override
	                    public void onClick(DialogInterface dialog, int whichButton)
	                    {                        
	                        CDialogResultBase m_Result = new CDialogResultBase();
	                        m_Result.iIdentify = m_DialogAttrBuf.iIdentify;
                            m_Result.btResult = CDialogResultBase.RESULT_OK;
                            
                            Notify(m_Result);
	                    }
	                });
				}

				if (m_DialogAttr.iBtnNum >= 2) {
					m_Builder.setNegativeButton(m_DialogAttr.pbtnTextArray[1], new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						    CDialogResultBase m_Result = new CDialogResultBase();
						    m_Result.iIdentify = m_DialogAttrBuf.iIdentify;
							m_Result.btResult = CDialogResultBase.RESULT_CANCEL;
							
							Notify(m_Result);
						}
					});
				}
				
				m_dialog = m_Builder.create();
			}
			break;
			case DIALOGID_PROGRESS:
            {
                m_dialog = new ProgressDialog(m_DialogAttr.context);
                
                m_dialog.setTitle(m_DialogAttr.strTitle);
                ((ProgressDialog)m_dialog).setMessage(m_DialogAttr.strMsg);                 
                ((ProgressDialog)m_dialog).setIndeterminate(true);
                m_dialog.setCancelable(m_DialogAttr.bCancelable);
                // Any count of 1 or more adds a single button, labelled from index 1 (Cancel by
                // default), and that button reports RESULT_CANCEL.
                if (m_DialogAttr.iBtnNum >= 1) {
                    ((ProgressDialog)m_dialog).setButton(m_DialogAttr.pbtnTextArray[1], new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            CDialogResultBase m_Result = new CDialogResultBase();
                            m_Result.iIdentify = m_DialogAttrBuf.iIdentify;
                            m_Result.btResult = CDialogResultBase.RESULT_CANCEL;
                            
                            Notify(m_Result);
                        }
                    });
                }
            }
            break;
			default:
			break;
		}
		
		// Null here means iDialogId matched no case, and the caller gets null back.
		if (m_dialog != null) {
    		m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    		{
    			@Override
    			public void onCancel(DialogInterface dialog)
    			{
    				CDialogResultBase m_Result = new CDialogResultBase();
    		        m_Result.iIdentify = m_DialogAttrBuf.iIdentify;
                    m_Result.btResult = CDialogResultBase.RESULT_CANCEL;
                    Notify(m_Result);
    			}
    		});

    		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    		{
    			@Override
    			public void onDismiss(DialogInterface dialog)
    			{
    				// Logs an empty message at error level on every dismiss.
    				Log.e("Dismiss", "");
    				CDialogResultBase m_Result = new CDialogResultBase();
    				m_Result.iIdentify = m_DialogAttrBuf.iIdentify;
    				m_Result.btResult = CDialogResultBase.RESULT_DISMISS;
    				Notify(m_Result);
    			}
    		});
		}

		return m_dialog;
	}

	/**
	 * Every result passes through here, so the null-listener check happens in one place.
	 */
	protected void Notify(CDialogResultBase m_dialogResult) {
	    if (m_DialogListener != null) {
	        m_DialogListener.OnDialogNotify(m_dialogResult);
	    }
    }
	
	/**
	 * Does nothing; a cancelable dialog reports Back through the cancel listener set above.
	 */
	public void onBackPressed() {
	}
}
