/*
 * Singleton that streams microphone audio over the sensor socket. StartRecord first sends a
 * command packet carrying the sample rate, then replaces any running recorder and registers itself
 * as that recorder's listener. Each captured buffer then arrives in onReceiveAudioRecord, which
 * splits it into header-prefixed packets sent on the same port. StopRecord stops and drops the
 * recorder.
 */
package com.teltario.wifi.go.wi_move;

import android.app.Activity;
import android.util.Log;

import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;

import java.io.DataOutputStream;
import java.io.File;

import lib.com.asus.audioRecord.audioRecorder;

public class WGMicHelp implements audioRecorder.AudioRecordListener
{
	private static WGMicHelp m_InsWGMicHelp = null;

	/*------------------------------------------------------------------------------
	Protected Constructor
	------------------------------------------------------------------------------*/
	protected WGMicHelp()
	{
	}

	/*------------------------------------------------------------------------------
	Public getInstance
	------------------------------------------------------------------------------*/
	public static synchronized WGMicHelp getInstance()
	{
		if(m_InsWGMicHelp == null)
			m_InsWGMicHelp = new WGMicHelp();
		return m_InsWGMicHelp;
	}

	private audioRecorder m_Rec = null;
	private File m_FileRecord = null;
	DataOutputStream m_Dostream = null;
	
	private Activity m_Activity = null;
	public void setActivity(Activity m_ActivityIn)
	{
		m_Activity = m_ActivityIn;
	}

	public void StartRecord(int iSampleRateInHz, int iChannelConfig, int iAudioFormat, int iBufferSizeIn)
	{
		WGPktHeader m_Header = new WGPktHeader();
		m_Header.nCmdID = 771;
		// The sample rate travels in the header's result field, so it is announced before any data
		// packet.
		m_Header.iResult = iSampleRateInHz;
		byte[] pbtCmd = m_Header.serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iSensorPort, pbtCmd.length, pbtCmd);
		
		// A second StartRecord destroys the previous recorder, so only one recorder feeds this
		// listener.
		if(m_Rec != null)
		{
			m_Rec.Destroy();
			m_Rec = null;
		}

		m_Rec = new audioRecorder();
		m_Rec.Init(iSampleRateInHz, iChannelConfig, iAudioFormat, iBufferSizeIn);
		m_Rec.setAudioRecordListener(this);
		m_Rec.Start();
	}

	public void StopRecord()
	{
		if(m_Rec != null)
		{
			m_Rec.Stop();
			m_Rec.Destroy();
			m_Rec = null;
		}
	}

	public void onReceiveAudioRecord(int iSizeInBytes, byte[] pbtData)
	{
    	Log.e("Wi-Fi GO! Log", "Size "+iSizeInBytes);

    	try
    	{
	    	WGPktHeader m_Header = new WGPktHeader();
			m_Header.nCmdID = 770;
			
	    	int iCurIndex = 0, iRemainLen = 0;
	    	// Largest payload per packet: a 100000-byte buffer goes out as 65504 bytes, then 34496
	    	// bytes, each with its own header.
	    	int iMaxLen = 65504;
	    	// The do-while always sends at least one packet, so an empty buffer still yields a
	    	// header with data length 0.
	    	do
	    	{
	    		iRemainLen = iSizeInBytes - iCurIndex;
	    		// Chunk length kept as int; nDataLen is a short and goes negative above 32767
	    		int iChunkLen;
	    		if(iRemainLen > iMaxLen)
	    			iChunkLen = iMaxLen;
	    		else
	    			iChunkLen = iRemainLen;
	    		m_Header.nDataLen = (short)iChunkLen;
	
	    		byte[] pbtHeader = m_Header.serialize();
				byte[] pbtCmd = new byte[pbtHeader.length+iChunkLen];
				System.arraycopy(pbtHeader, 0, pbtCmd, 0, pbtHeader.length);
				System.arraycopy(pbtData, iCurIndex, pbtCmd, pbtHeader.length, iChunkLen);
				WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iSensorPort, pbtCmd.length, pbtCmd);
				iCurIndex += iChunkLen;
	    	}
	    	while(iCurIndex < iSizeInBytes);
    	}
    	catch(Exception e)
    	{
			// A failure, such as pbtData being shorter than iSizeInBytes, is printed and the
			// remaining chunks are not sent.
			e.printStackTrace();
    	}
	}
}
