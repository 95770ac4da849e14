/*
 * Holds the settings that CDialogFactory.CreateDialog reads to build a dialog. The constructor
 * fills in defaults, and callers then overwrite only the fields they need before passing the
 * object in.
 */
package lib.com.asus.dialog;

import android.content.Context;

public class CDialogAttributeBase
{
    public int      iIdentify;
    public Context  context;					// 呼叫對話方塊的Activity
    public int	    iDialogId;					// 對話方塊id
    public int      iIconId;
    public CharSequence  strTitle;				// 事件標題
    public CharSequence  strMsg;					// 對話方塊內顯示的文字
    public int      iBtnNum;                    // 對話方塊按鈕個數。 0=不顯示， 1=1個button， 2=2個button
    public CharSequence[] pbtnTextArray;		// 對話方塊按鈕上的文字
    public CharSequence[] pstrItemArray;		// 對話方塊內項目列表的字串，當對話方塊內有選單時會用到。
    public boolean  bCancelable;				// Dialog狀態,可否被Cancel
		
	public CDialogAttributeBase(Context contextIn)
	{		
		iIdentify = 0;
		context = null;
		iDialogId = 0;
		iIconId = 0;
		strTitle = "";
		strMsg = "";
		iBtnNum = 1;
		pbtnTextArray = null;
		pstrItemArray = null;
		bCancelable = true;
		
		context = contextIn;
		
		// Index 0 labels the positive button and index 1 the negative or progress button.
		// contextIn must be non-null, or getString throws.
		pbtnTextArray = new CharSequence[] {
		        context.getString(android.R.string.ok),
				context.getString(android.R.string.cancel),
				context.getString(android.R.string.ok)
		};
	}
}
