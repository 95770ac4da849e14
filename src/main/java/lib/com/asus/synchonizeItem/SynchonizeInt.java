/*
 * Holds one int whose set, read and increment steps run under the object's lock, each returning
 * the resulting value.
 */
package lib.com.asus.synchonizeItem;

public class SynchonizeInt
{
	public static final byte ACTION_TYPE_SET = 0x01;
	public static final byte ACTION_TYPE_GET = 0x02;
	public static final byte ACTION_TYPE_INCREASE = 0x03;
	
	protected int iInt = 0;
		
	synchronized public int CtrlItem(int iCtrlType, int iValue)
	{
		int iReturn;
		
		switch(iCtrlType)
		{
		// GET and unknown types just read.
		default:
			break;
		case ACTION_TYPE_SET:
			iInt = iValue;
			break;
		case ACTION_TYPE_INCREASE:
			iInt++;
			break;
		}
		iReturn = iInt;

		return iReturn;
	}
}
