/*
 * Wraps an AudioRecord on the microphone. Init builds the recorder and its buffer, and Start
 * begins recording and starts the read thread. Each ThreadRun call then reads one chunk and hands
 * a copy to the listener. Stop and then Destroy end it all. Init must come before Start, and Start
 * does nothing if the recorder did not initialise.
 */
package lib.com.asus.audioRecord;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import lib.com.asus.thread.ThreadCtrlBase;

/**
 * Records from the microphone on a worker thread and hands each chunk read to the listener.
 */
public class audioRecorder implements ThreadCtrlBase.ThreadRunListener
{
	public interface AudioRecordListener
	{
		void onReceiveAudioRecord(int iSizeInBytes, byte[] pbtData);
	}

	private AudioRecord m_Record = null;
	private AudioRecordListener m_Listener = null;
	private ThreadCtrlBase mTH_Read = new ThreadCtrlBase(1, this, false);
	/**
	 * Reused for every read; the listener gets a fresh copy, so it may keep the data after the
	 * next read overwrites this buffer.
	 */
	private byte[] pbtBuffer = null;

	/**
	 * A buffer size of 0 takes AudioRecord's minimum for the format.
	 */
	public void Init(int iSampleRateInHz, int iChannelConfig, int iAudioFormat, int iBufferSizeInBytes)
	{
		if(iBufferSizeInBytes <= 0) {
			iBufferSizeInBytes = AudioRecord.getMinBufferSize(iSampleRateInHz, iChannelConfig, iAudioFormat);
		}
		pbtBuffer = new byte[iBufferSizeInBytes];
		m_Record = new AudioRecord(MediaRecorder.AudioSource.MIC, iSampleRateInHz, iChannelConfig, iAudioFormat, iBufferSizeInBytes);
	}

	public void setAudioRecordListener(AudioRecordListener l)
	{
		m_Listener = l;
	}

	public void Start()
	{
		if(m_Record != null && m_Record.getState() == AudioRecord.STATE_INITIALIZED) {
			m_Record.startRecording();
			mTH_Read.startThread();
		}
	}

	public void Stop()
	{
		// The read thread is told to stop before the recorder stops, so ThreadRun is not left
		// reading from a stopped recorder.
		mTH_Read.stopThread();
		if(m_Record != null && m_Record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			m_Record.stop();
		}
	}

	public void Destroy()
	{
		Stop();
		if(m_Record != null) {
			m_Record.release();
			m_Record = null;
		}
	}

	public void ThreadRun(int iID)
	{
		// A return of 0 or a negative error code is dropped, and the listener is not called.
		int iRead = m_Record.read(pbtBuffer, 0, pbtBuffer.length);
		if(iRead > 0 && m_Listener != null) {
			byte[] pbtData = new byte[iRead];
			System.arraycopy(pbtBuffer, 0, pbtData, 0, iRead);
			m_Listener.onReceiveAudioRecord(iRead, pbtData);
		}
	}
}
