/*
 * Carries one dialog outcome to the listener: the caller's iIdentify plus a RESULT_* code, with
 * defaults of 0 and RESULT_OK.
 */
package lib.com.asus.dialog;

public class CDialogResultBase
{
    public static byte    RESULT_OK      = 1;
    public static byte    RESULT_CANCEL  = 2;
    public static byte    RESULT_DISMISS = 3;             // 對話方塊Dismiss

	public int      iIdentify;
	public byte 	btResult;							//RESULT_OK, RESULT_CANCEL, RESULT_DISMISS
	
	public CDialogResultBase()
	{
		iIdentify = 0;
        btResult = RESULT_OK;
	}
}
