/*
 * Carries one queued command or one result between the socket threads and the observers. It holds
 * a type, a code, the command bytes with their length, and retry settings that default to 3 tries
 * with a 50 interval.
 */
package lib.com.asus.socket;

public class CNotifyInfo
{
	public final static byte TYPE_RESULT = 0;
	public final static byte TYPE_COMMAND = 1;
	public final static byte RESULT_UNKNOWN = 31;

    public byte   btNotifyType;
    public byte   btNotifyCode;
    public int    iCmdDataLength;
    public byte[] pbt_CmdData;
    public int iCmdRetryInterval;
    public int iCmdRetryTimes;
    
    public CNotifyInfo()
    {
    	btNotifyType = CNotifyInfo.TYPE_COMMAND;
    	btNotifyCode = CNotifyInfo.RESULT_UNKNOWN;
    	iCmdDataLength = 0;
    	pbt_CmdData = null;
    	iCmdRetryInterval = 50;
    	iCmdRetryTimes = 3;
    }
    
    /**
     * Copies the array, so later changes by the caller don't reach the queue. A null array leaves
     * the current data and length unchanged.
     */
    public void SetCmdData(byte[] abyData)
    {
    	if(abyData != null)
    	{
    		pbt_CmdData = new byte[abyData.length];    		
    		System.arraycopy(abyData, 0, pbt_CmdData, 0, abyData.length);
    		iCmdDataLength = pbt_CmdData.length;
    	}
    }
    
    public void AssignNotifyInfo(CNotifyInfo m_In, int iBufferSize)
    {
    	btNotifyType    = m_In.btNotifyType;
    	btNotifyCode    = m_In.btNotifyCode;
        
        iCmdDataLength  = m_In.iCmdDataLength;
        
        iCmdRetryInterval = m_In.iCmdRetryInterval;
        iCmdRetryTimes  = m_In.iCmdRetryTimes;
        
        // A size of zero copies the source bytes. A non-zero size instead allocates a zeroed
        // buffer of that length for the caller to fill. A negative size, such as a read returning
        // -1 at end of stream, makes the allocation throw.
        if(iBufferSize == 0)
        {
        	if(m_In.pbt_CmdData != null)
        	{
        		pbt_CmdData = new byte[m_In.iCmdDataLength];            
        		System.arraycopy(m_In.pbt_CmdData, 0, pbt_CmdData, 0, m_In.iCmdDataLength);
        	}
        }
        else
        {
        	iCmdDataLength = iBufferSize;
        	pbt_CmdData = new byte[iCmdDataLength]; 
        }
    }
}
