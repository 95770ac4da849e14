/*
 * Bridges the native receiver library, loaded in the static block, with Android drawing and audio.
 * Its public methods decode compressed screen blocks (LZO, JPEG through one of several selectable
 * decoders, or H.264) from Global.jpgBuffer into shared pixel buffers, copy them onto
 * Global.canvasBitmap, play PCM audio through an AudioTrack, and pass session events on to an
 * MOPCallback. DecodeJpg and RenderJpg work as a pair for each block: the first fills
 * Global.colors or Global.bufferAndroidAPI and records the H.264 result in ret, and the second
 * reads them. Two locks guard the shared Global state: the static fair mDrawLock for canvas work,
 * and Global.mRenderLock when the decode method is turbojpg(concurrent). In that mode a
 * RenderThread, started by ChangeFrameBuf and stopped by closeTurboRenderTrhead, does the drawing,
 * and Global.mState, TheFirstIB and RenderDone coordinate standby and the first block after a size
 * change.
 */
package com.telverel.util;

import static com.telverel.receiver.Global.szLog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.telverel.receiver.Global;
import com.telverel.receiver.MOPCallback;
import com.telverel.receiver.R;
import com.telverel.receiver.Receiver;
import com.telverel.receiver.RenderThread;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instance fields hold per-wrapper counters and decode scratch objects, while the locks are static
 * and so shared by every instance and by the render thread.
 */
public class ReceiverJniWrapper {

	/**
	 * May stay null; every forwarding method checks it before calling, so events are simply
	 * dropped until setMirrorOpCallback is called.
	 */
	public MOPCallback m_MOPCallback = null;
	/**
	 * Start of the current FPS window for RenderJpg; it is reset each time FrameCount reaches
	 * FRAME_NUMBER_TO_CALCULATE.
	 */
	private long lastDrawTick = System.currentTimeMillis();
	/**
	 * Start of the FPS window for DecodeJpg, kept apart from lastDrawTick so decode and draw rates
	 * are timed separately.
	 */
	private long lastDrawTickForDecode = System.currentTimeMillis();
	/**
	 * Frames per FPS sample; FPS = 1000 * 20 / elapsed ms, so 20 frames drawn in 800 ms give 25.
	 */
	public static final int FRAME_NUMBER_TO_CALCULATE = 20;

	// Frame counters for FPS measurement
	private int FrameCount = 0;
	/**
	 * Both counters grow only on the last image block of a frame, so a frame split into several
	 * blocks counts once.
	 */
	private int FrameCountForDecode = 0;

	/**
	 * Reused by ClearScreen and the FPS overlay; each use sets style and colour again because the
	 * other may have changed them.
	 */
	private Paint myPaint = new Paint();
	public Context m_Context;
	public AudioTrack mAudioTrack = null;
	public static  int Recv_Len =0;
	/**
	 * Scratch objects for the Android SDK JPEG path; both are replaced on every such decode.
	 */
	BitmapFactory.Options opt = null;
	Bitmap rgbBm = null;
	/**
	 * Result of the last FFMpeg H.264 decode; RenderJpg reads it to skip drawing a block that
	 * failed to decode.
	 */
	int ret = 0;
	int i=0;
	/**
	 * Fair lock (true), so the longest-waiting thread gets it next; it guards the canvas, the
	 * canvas bitmap and the decode buffers in every mode except turbojpg(concurrent).
	 */
	public static  ReentrantLock mDrawLock = new ReentrantLock(true);
	/**
	 * Signalled by RenderJpg once a whole frame is in the bitmap and by DisplayStandbyScreen;
	 * signalAll needs mDrawLock held, which both callers ensure.
	 */
	public static  Condition mDrawCond = mDrawLock.newCondition();
	public static  Condition mDrawCond2 = mDrawLock.newCondition();

	static {
		// A load failure is only logged, so the class still loads, but each native method then
		// throws UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("receiver");
		} catch (UnsatisfiedLinkError e) {
			Log.e("ReceiverJniWrapper", "Unsatisfied Link Error: Failed to load library [receiver]!");
		}
	}

	
	/**
	 * OnForwardMessage casts this context to Receiver, so keyboard commands work only when a
	 * Receiver is passed here or via setMirrorOpContext.
	 */
	public ReceiverJniWrapper(Context context) {
		this.m_Context = context;		
	}

	public void setMirrorOpContext(Context context) {
		this.m_Context = context;
	}

	public void setMirrorOpCallback(MOPCallback _mopCallback) {
		this.m_MOPCallback = _mopCallback;
		
	}

	/**
	 * Marks the next block as the first after a size change and clears RenderDone, so the
	 * concurrent decode path will not wait for a render that has not happened yet. The render
	 * thread is created only once and is reused until closeTurboRenderTrhead clears it; the
	 * callback then learns the new size. It always returns 0.
	 */
	public int ChangeFrameBuf(int nWidth, int nHeight, int CompType) {
		Global.TheFirstIB=true;
		Global.RenderDone=false;
		if(Global.rendThread == null){
			Global.rendThread = new RenderThread();
			Global.rendThread.setRunning(true);
			Global.rendThread.start();
		}
		if (m_MOPCallback != null) {
			m_MOPCallback.resetResolution(nWidth, nHeight, CompType);
		}
		return 0;
	}
	
	/**
	 * Sets state 0, the standby state DecodeJpg checks, stops native playback, then joins the
	 * render thread, so a later ChangeFrameBuf starts a fresh one.
	 */
	public int StopPlayImage() {
		Global.mState = 0;
		StopPlayImageAll();
		closeTurboRenderTrhead();
		return 0;
	}

	/**
	 * setRunning(false) comes first so the thread sees the flag once woken. Both conditions are
	 * signalled under mRenderLock because Condition.signal requires the lock, then the lock is
	 * released before join so the thread can reacquire it and exit. An interrupted join is only
	 * printed, and the field is cleared either way.
	 */
	public void closeTurboRenderTrhead(){
		if(Global.rendThread != null) {
			try	{				
				Global.rendThread.setRunning(false);
				Global.mRenderLock.lock();
				Global.mDecodeYUVToRGBCond.signal();
				Global.mRenderCond.signal();
			}catch (IllegalMonitorStateException e){
				Log.e(szLog, "closeTurboRenderTrhead " + e + " it's not a bit problem");
			}finally{
				Global.mRenderLock.unlock();
				try {
					Global.rendThread.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			Global.rendThread = null;
		}
	}

	/**
	 * Unlike StopPlayImage, state 2 is the active state and the render thread is left running.
	 */
	public int PausePlayImage() {
		Global.mState = 2;
		StopPlayImageAll();
		return 0;
	}

	/**
	 * Acts only when ucSplit, read unsigned, equals 128; the 0xFF mask matters because that byte
	 * arrives signed as -128. It then fills the announced area black under mDrawLock and does
	 * nothing if no canvas exists yet; it returns 0 either way.
	 */
	public int ClearScreen(byte ucSplit) {
		Log.i(szLog, "ReceiverJniWrapper:: ClearScreen()");
  
		if( (ucSplit & 0xFF) == 128 ) {
			myPaint.setStyle(Style.FILL);
			myPaint.setColor(Color.BLACK);
			mDrawLock.lock();
			try {
				if(Global.canvas != null)
					Global.canvas.drawRect(0, 0, (float)Global.announceWidth, (float)Global.announceHeight, myPaint);
			} finally{
				mDrawLock.unlock();
			}
		}
		Log.i(szLog, "clearscreen return");
		return 0;
	}


	/**
	 * Block coordinates are inclusive, so left 0 and right 1279 give width 1280. Decoding writes
	 * into the shared buffers under one of two locks, picked by the decode method name, and
	 * returns 0 whatever the decoder did.
	 */
	public int DecodeJpg(int ulLeft, int ulTop, int ulRight, int ulBottom, int ulCompLen, boolean bLastIbOfFrame, int CompType){
		if(bLastIbOfFrame) FrameCountForDecode++;
		int SenderRequestWidth, SenderRequestHeight;
		SenderRequestWidth = ulRight - ulLeft + 1;
		SenderRequestHeight = ulBottom - ulTop + 1;

		// Reinitialize the M3 decoder when the projection size changes
		if(Global.ProjectionHeight==0 || Global.ProjectionWidth==0||
			Global.ProjectionWidth!=SenderRequestWidth || Global.ProjectionHeight != SenderRequestHeight) {
			Global.ProjectionWidth = SenderRequestWidth;
			Global.ProjectionHeight = SenderRequestHeight;
			// Only decoders whose name contains qvod or amlogic are reinitialised; uninit runs
			// before init so the old size's state is released before the full projection size is
			// set up.
			if(Global.curJPGDecodeMethod.toLowerCase().contains("qvod") || Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")){
		    	M3JNIWrapper.M3unInit();
		    	M3JNIWrapper.M3Init(Global.jpgBuffer, Global.ProjectionWidth, Global.ProjectionHeight, 0);
			}

		}

		// Leave standby state and give pending drawing a short moment to finish
		if (Global.mState == 0) {
			// The 50 ms sleep runs before any lock is taken, so other threads can finish drawing
			// meanwhile; an interrupt only ends the wait early.
			Global.mState = 2;
			try {
				TimeUnit.MILLISECONDS.sleep(50);
			} catch (InterruptedException e) {
				Log.e(szLog, e.toString());
			}

		}
		// Rewinding puts the shared buffer's position back to 0, so decoders that read from the
		// position, such as jpgBuffer.get below, start at the first compressed byte.
		java.nio.Buffer buf = Global.jpgBuffer;
		if(buf != null){
			buf.rewind();
		}

		// Priority is per thread, so this check runs on every call but raises priority only while
		// a panel thread exists.
		if (android.os.Process.getThreadPriority(android.os.Process.myTid()) != android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY) {
			
			Thread panel = Receiver.getPanelThread();
			
			if (panel != null) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				Log.i(szLog, "ReceiverJniWrapper:: DecodeJpg() Set thread priority to THREAD_PRIORITY_URGENT_DISPLAY");
			}
		}

		long time = System.currentTimeMillis();
		// The same name test in the finally block picks which lock to release, so
		// curJPGDecodeMethod must not change while a decode runs or the wrong lock would be
		// unlocked.
		if(Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(concurrent)")) {
			Log.v("concurrent", "ReceiverJniWrapper mRenderLock.lock()");
			Global.mRenderLock.lock();
		}else {
			mDrawLock.lock();
		}
		try {
			Thread panel = Receiver.getPanelThread();
			// Without a panel, and unless the method contains qvod or this is a Konka receiver,
			// the block is not decoded: the thread drops to background priority and sleeps 5 s
			// while still holding the lock, so any thread waiting for that lock waits too.
			if (panel == null && !Global.curJPGDecodeMethod.toLowerCase().contains("qvod") && ! Global.isKonkaTVReceiver) {

				if (android.os.Process.getThreadPriority(android.os.Process.myTid()) != android.os.Process.THREAD_PRIORITY_BACKGROUND) {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				}
				try {
					TimeUnit.MILLISECONDS.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				int ulWidth = (ulRight - ulLeft + 1);
				int ulHeight = (ulBottom - ulTop + 1);

				// Blocks with a zero or negative size, for example right < left, are skipped
				// without decoding.
				if (ulWidth > 0 && ulHeight > 0) {
					// CompType 2 is LZO, 4 is JPEG and 7 is H.264; other values decode nothing.
					// Every branch writes into Global.colors except the Android SDK one.
					if(CompType == 2){ //LZO					
						time = System.currentTimeMillis();
						DeodeLzo(Global.jpgBuffer,ulCompLen , (ulRight - ulLeft + 1), (ulBottom - ulTop + 1), Global.colors, Global.screenColorDepth);				
					}else if(CompType == 4){ //JPG
						
						if(Global.curJPGDecodeMethod.contains("FFMpeg")){
							time = System.currentTimeMillis();
							// The last argument is 0 for a 16-bit screen and 1 for any other
							// depth.
							FFMpegUtilJniWrapper.DecodeJpeg(Global.jpgBuffer, ulCompLen, (ulRight - ulLeft + 1),
									(ulBottom - ulTop + 1), Global.colors,( Global.screenColorDepth == 16 ? 0 : 1 ));
							
							if(Global.isInternalReceiver)	
								Log.w(szLog,"FFMpeg decode time = " + (System.currentTimeMillis() - time));
						} else if(Global.curJPGDecodeMethod.contains("Android SDK")){
							if(Global.isInternalReceiver)	Log.i(szLog,"Android API");
							try{
								int len = ulCompLen;
								// jpgTemp must hold at least ulCompLen bytes; if it is too short,
								// or the buffer holds fewer bytes, the exception is caught below
								// and the block is not decoded.
								byte[] data = Global.jpgTemp;
								time = System.currentTimeMillis();
								Global.jpgBuffer.get(data, 0, len);
								
								if(Global.isInternalReceiver)	Log.w(szLog,"jpgBuffer.get time = " + (System.currentTimeMillis() - time));
								
								// Prefers RGB_565 for a 16-bit screen and ARGB_8888 otherwise, so
								// the copied pixel size follows the screen depth.
								opt = new BitmapFactory.Options();
								opt.inDither = true;
								if(Global.screenColorDepth == 16) {
									opt.inPreferredConfig = Bitmap.Config.RGB_565;
								}else{
									opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
								}
								time = System.currentTimeMillis();
								// decodeByteArray returns null for data it cannot decode; the next
								// line then throws, and the Exception catch logs it.
								rgbBm = BitmapFactory.decodeByteArray(data, 0, len, opt);
								if(Global.isInternalReceiver)	Log.d(szLog,"AndroidAPI decode time = " + (System.currentTimeMillis() - time));
								time = System.currentTimeMillis();
								// Copies from the buffer's current position, which the rewind
								// below resets to 0 for the next decode; the buffer must be
								// array-backed because its array is passed on.
								rgbBm.copyPixelsToBuffer(Global.bufferAndroidAPI);
								if(Global.isInternalReceiver)	Log.d(szLog,"rgbBm.copyPixelsToBuffer time = " + (System.currentTimeMillis() - time));
								// 需要转换RGBA 字节顺序
								
								BGRAtoRGBA(Global.bufferAndroidAPI.array(), rgbBm.getWidth(), rgbBm.getHeight());
								Global.bufferAndroidAPI.rewind();	
							}catch(Exception e) {
								Log.e(szLog , "Decode Jpeg::" + e.toString());
							}catch (OutOfMemoryError e1) {
								Log.e(szLog , "Decode Jpeg::OutOfMemoryError" + e1.toString());
							}
						} else if(Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(concurrent)")) {
							time = System.currentTimeMillis();
							// The JPEG-to-YUV step runs here under mRenderLock. Unless this is the
							// first block after ChangeFrameBuf, standby is on or the render thread
							// has reported RenderDone, it then waits on mDecodeYUVToRGBCond, and
							// await releases mRenderLock so the render thread can finish the
							// previous frame before Global.colors is overwritten.
							TurboJpegDecodeJNIWrapper.TurboJpegJPGToYUV(Global.jpgBuffer,ulCompLen, ulWidth, ulHeight);
							
							Global.YUVToRGBDone = true;	
							Log.i("concurrent", "Global.TheFirstIB = " + Global.TheFirstIB + " Global.RenderDone =" + Global.RenderDone);
							if(Global.mState != 0 && !Global.TheFirstIB && !Global.RenderDone){
								try {
									Log.v("concurrent", "ReceiverJniWrapper mDecodeYUVToRGBCond.await()");
									Global.mDecodeYUVToRGBCond.await();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
							TurboJpegDecodeJNIWrapper.TurboJpegYUVToRGB(Global.colors,( Global.screenColorDepth == 16 ?  TurboJpegDecodeJNIWrapper.JPGFMT.BGR565 : TurboJpegDecodeJNIWrapper.JPGFMT.RGBA));
							if(Global.isInternalReceiver)	
								Log.w(szLog,"TurboJpg decode time = " + (System.currentTimeMillis() - time));
						} else if(Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(singlethread)")) {
							if(Global.isInternalReceiver)	Log.i(szLog,"TurboJpg");
							time = System.currentTimeMillis();
							TurboJpegDecodeJNIWrapper.TurboJpegDecode(Global.jpgBuffer,ulCompLen, ulWidth, ulHeight, Global.colors,( Global.screenColorDepth == 16 ?  TurboJpegDecodeJNIWrapper.JPGFMT.BGR565 : TurboJpegDecodeJNIWrapper.JPGFMT.RGBA));
							if(Global.isInternalReceiver)	
								Log.w(szLog,"TurboJpg decode time = " + (System.currentTimeMillis() - time));
							
						} else if(Global.curJPGDecodeMethod.toLowerCase().contains("hisi")){
							if(Global.isInternalReceiver)	Log.i(szLog,"hi Decoder");
							// Only the length is passed, not jpgBuffer; the colour code is 1 for a
							// 16-bit screen and 2 otherwise.
							HiJpgJniWrapper.HiJpegDecode(ulCompLen, Global.screenColorDepth == 16 ? 1 : 2, Global.colors);
						}
						else {// M3 decoder
							if(Global.isInternalReceiver)	Log.i(szLog,"M3 Decoder");
								// RecvLen is set before M3DecodeAndRender, and that call both
								// decodes and draws.
								M3JNIWrapper.RecvLen = ulCompLen;
								time = System.currentTimeMillis();
								M3JNIWrapper.M3DecodeAndRender(ulCompLen);
						
						}
					} else if(CompType == 7) {
						if(Global.isInternalReceiver)	 Log.i(szLog,"Decode::CODEC_H264");
						time = System.currentTimeMillis();
						// Konka or Mstar 6a801 receivers push the raw stream, Hi decoders write it
						// to the Hi player, and only the remaining case decodes into
						// Global.colors.
						if(Global.isKonkaTVReceiver || Global.isMstar6a801Decoder) {
							MstarJNIWrapper.pushData(Global.jpgBuffer, ulCompLen);
							Log.i(szLog,"Mstar H264 pushData TIME = " + (System.currentTimeMillis() - time));
						}else if(Global.isHiDecoder) {
							Hi264JniWrapper.RecvLen = ulCompLen;
							Hi264JniWrapper.HiWriteDataToHiplayer();
						}	else {
							// The H.264 result is kept in ret. RenderJpg draws no H.264 block while
							// the last decode returned a negative value.
							ret = FFMpegUtilJniWrapper.DecodeH264(Global.jpgBuffer, ulCompLen, (ulRight - ulLeft + 1),
									(ulBottom - ulTop + 1), Global.colors,( Global.screenColorDepth == 16 ? 0 : 1 ));
							if(Global.isInternalReceiver)	 Log.i(szLog,"H264 DECODE TIME = " + (System.currentTimeMillis() - time));
						}								
					}				
				}//ulWidth > 0 && ulHeight > 0			
		}
		} finally {
			if (Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(concurrent)")){
				Global.mRenderLock.unlock();
			}else{
				mDrawLock.unlock();
			}
		}	
		time = System.currentTimeMillis();


		if(FrameCountForDecode == FRAME_NUMBER_TO_CALCULATE && Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(concurrent)")) {
			if(Global.curJPGDecodeMethod.toLowerCase().contains("amlogic") || Global.curJPGDecodeMethod.toLowerCase().contains("qvod")){
				int FPS = (int) (1000 * FRAME_NUMBER_TO_CALCULATE / (System.currentTimeMillis() - lastDrawTickForDecode));
				lastDrawTickForDecode = System.currentTimeMillis();
				FrameCountForDecode=0;
				Log.d(szLog, "FPS:" + FPS);			
			}
		}

		// Cleared after every decode, so only the first block after a ChangeFrameBuf skips the
		// concurrent wait.
		Global.TheFirstIB = false;
		return 0;
	}


	/**
	 * Expects DecodeJpg to have just filled the buffers for the same block. In concurrent mode it
	 * only hands the region to the render thread; otherwise it copies the decoded pixels into
	 * Global.canvasBitmap under mDrawLock, and it always returns 0.
	 */
	public int RenderJpg(int ulLeft, int ulTop, int ulRight, int ulBottom, int ulCompLen,
			boolean bLastIbOfFrame, int CompType) {
		long time;
		int ulWidth = (ulRight - ulLeft + 1);
		int ulHeight = (ulBottom - ulTop + 1);

		if(Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(concurrent)")) {
			try {				
				Global.mRenderLock.lock();		
				Global.RenderStart = true;
				Global.RenderDone = false;
				// Passes top before left, in the order setWidthHeight takes them, then wakes the
				// render thread waiting on mRenderCond.
				if(Global.rendThread != null) Global.rendThread.setWidthHeight(ulTop, ulLeft, ulWidth, ulHeight);
				Log.v("concurrent", "ReceiverJniWrapper mRenderCond.signal()");
				Global.mRenderCond.signal();
			} finally{
				Log.v("concurrent", "ReceiverJniWrapper mRenderLock.unlock()");
				Global.mRenderLock.unlock();				
			}
		}

		Thread panel = Receiver.getPanelThread();

		// Draw to the canvas bitmap only when no other renderer handles this frame
		if (panel != null && !(Global.compType == 7 && Global.isHiDecoder)  && !Global.curJPGDecodeMethod.toLowerCase().contains("amlogic") 
				&& !Global.curJPGDecodeMethod.toLowerCase().contains("qvod") && !Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(concurrent)") && !(Global.isKonkaTVReceiver && CompType == 7) && (CompType != 7 || ret >= 0)) {
			// Only frames drawn here count towards the FPS figure.
			if(bLastIbOfFrame) FrameCount++;

			time = System.currentTimeMillis();	
			
			mDrawLock.lock();
			try{
				Global.compType = CompType;
				if (ulWidth > 0 && ulHeight > 0) {
					time = System.currentTimeMillis();
					try {
						if(CompType == 2){//LZO
							CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap, Global.colors, ulLeft, ulTop, ulWidth, ulHeight);
						}else if(CompType == 4){//JPG
							// FFMpeg, hisi and single-thread TurboJpeg decode into Global.colors;
							// every other JPEG method reads the bufferAndroidAPI array that the
							// Android SDK path fills.
							if(Global.curJPGDecodeMethod.contains("FFMpeg") || Global.curJPGDecodeMethod.toLowerCase().contains("hisi") || Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(singlethread)")){
								CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap, Global.colors, ulLeft, ulTop, ulWidth, ulHeight);
							}else{
								CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap, Global.bufferAndroidAPI.array(), ulLeft, ulTop, ulWidth, ulHeight);	
							}							
						}else if(CompType == 7){
							CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap, Global.colors, ulLeft, ulTop, ulWidth, ulHeight);
						}
						if(Global.isInternalReceiver)	Log.w(szLog,"ReceiverJniWrapper setPixels time = " + (System.currentTimeMillis() - time));
					}catch(Exception updateBitmapErr) {
						Log.e(szLog, "setBitmapPixels Error" + updateBitmapErr);
					}
				}

				// Waiters are woken only after the last block, so they see a complete frame
				// instead of a partly updated bitmap.
				if (bLastIbOfFrame) {
					mDrawCond.signalAll();
				}
			}finally{
				mDrawLock.unlock();
			}		

			// For an internal receiver every 20 drawn frames, it paints a 40x15 black box at the
			// top left and writes the FPS in green at baseline 12; 20 frames in 1000 ms print
			// FPS:20.
			if(Global.isInternalReceiver && FrameCount == FRAME_NUMBER_TO_CALCULATE) {
				int FPS = (int) (1000 * FRAME_NUMBER_TO_CALCULATE / (System.currentTimeMillis() - lastDrawTick));
				lastDrawTick = System.currentTimeMillis();
				FrameCount=0;
				myPaint.setTextSize(12);
				myPaint.setStyle(Style.FILL);
				myPaint.setColor(Color.BLACK);
				Global.canvas.drawRect(0, 0, 40, 15, myPaint);
				myPaint.setColor(Color.GREEN);
				Global.canvas.drawText("FPS:" + FPS, 0, 12, myPaint);
				Log.d(szLog, "FPS:" + FPS);		
			}
		}
		return 0;
	}

	/**
	 * Setting state 0 under mDrawLock and signalling all waiters lets any thread waiting on
	 * mDrawCond notice standby at once.
	 */
	public void DisplayStandbyScreen() {
		Log.i(szLog, "ReceiverJniWrapper::DisplayStandbyScreen()");
		mDrawLock.lock();
		try {
			Global.mState = 0;
			mDrawCond.signalAll();
		} finally{
			mDrawLock.unlock();
		}
		
	}

	// audio
	public int InitAudio(int ulSamplesPerSec, int nChannels, int nBitsPerSample) {
		// One channel selects mono and anything else stereo; 8 bits selects 8-bit PCM and anything
		// else 16-bit. The minimum buffer size is used as the stream buffer, and the track starts
		// playing at once but is paused again if the mute preference is set.
		Log.d(szLog, String.format("ReceiverJniWrapper:: InitAudio() SamplePerSec:%d, nChannels:%d, nBitsPerSampel:%d",
				ulSamplesPerSec, nChannels, nBitsPerSample));

		int bufSize = AudioTrack.getMinBufferSize(ulSamplesPerSec,
				nChannels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
						: AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				nBitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT
						: AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				ulSamplesPerSec,
				nChannels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
						: AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				nBitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT
						: AudioFormat.ENCODING_PCM_16BIT, bufSize,
				AudioTrack.MODE_STREAM);
		mAudioTrack.play();
		if (Global.mySharePreference != null && Global.mySharePreference.getBoolean(((Receiver) Global.ReceiverContext).getString((R.string.PREF_MUTE)),false)
				) {
			mAudioTrack.pause();
		}

		return 0;
	}

	/**
	 * Writes nbyte bytes from offset 0 and returns AudioTrack.write's result, a byte count or a
	 * negative error code; InitAudio must have run first because mAudioTrack is not checked for
	 * null here.
	 */
	public int SendAudioBuf(byte[] buf, int nbyte) {
		int nRet = 0;
		nRet = mAudioTrack.write(buf, 0, nbyte);
		return nRet;
	}

	/**
	 * Stops before releasing and then clears the field, so later play or pause calls do nothing
	 * until InitAudio runs again.
	 */
	public int UninitAudio() {
		Log.d(szLog, "ReceiverJniWrapper:: UninitAudio()");
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		return 0;
	}

	public int AudioPlay() {
		Log.d("audio", "ReceiverJniWrapper:: AudioPlay()");
		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
		return 0;
	}

	public int AudioPause() {
		if (mAudioTrack != null) {
			mAudioTrack.pause();
		}
		return 0;
	}

	/**
	 * Does the same as AudioPlay: playing resumes a paused track from where it stopped.
	 */
	public int AudioResume() {
		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
		return 0;
	}
	
	/**
	 * Acts only on recipient 0 and command 1, where value[0] 0 hides and 1 shows the keyboard;
	 * other values are ignored. For example bytes 00 01 00 00 00 01 01 parse as command 1, length
	 * 1 and value {1}, so showKeyboard is called.
	 */
	public void OnForwardMessage(int senderKey, int nRecipientID, int nSize, byte[] sSendMessage){
		Log.i(szLog, "OnForwardMessage senderKey = " + senderKey + " nRecipientID = " + nRecipientID + " nSize = " + nSize + " sSendMessage = " + sSendMessage);
		 if (nRecipientID == 0){			
			receiveComm recv_comm = new receiveComm(sSendMessage);
			short command = recv_comm.getCommand();
			byte[] value = recv_comm.getValue();
			if(command == 1){
				if(value != null && value.length > 0) {
					Log.i(szLog, "value = " + value[0]);
					if(value[0] == 0){
						((Receiver)m_Context).hideKeyboard();
						
					} 
					else if(value[0] == 1){
						((Receiver)m_Context).showKeyboard();					
					}
				}else{
					Log.w(szLog, "value is null");
				}
			}
		}
	}
	
	/**
	 * Only logs the length; the data is not used.
	 */
	public void onLzoDecodeDone(byte[] data, int length){		
		Log.i(szLog, "onLzoDecodeDone length = " + length);
		
	}

	public void onStartPlayImage(int _inputType, int nPrimaryKey) {
		if (m_MOPCallback != null) {
			m_MOPCallback.onStartPlayImage(_inputType, nPrimaryKey);
		}
	}

	/**
	 * The render thread is shut down before the callback hears of the stop.
	 */
	public void onStopPlayImage(int nPrimaryKey) {
		closeTurboRenderTrhead();		
		if (m_MOPCallback != null) {
			m_MOPCallback.onStopPlayImage(nPrimaryKey);
		}
	}
	public void onReceiverReady() {
		if (m_MOPCallback != null) {
			m_MOPCallback.onReceiverReady();
		}
	}

	public void onReceiverInitFail() {
		if (m_MOPCallback != null) {
			m_MOPCallback.onReceiverInitFail();
		}
	}

	public void onLogin(int inputType, int osType, int appType) {
		if (m_MOPCallback != null) {
			m_MOPCallback.onLogin(inputType, osType, appType);
		}
	}

	public void onLogout() {
		if (m_MOPCallback != null) {
			m_MOPCallback.onLogout();
		}
	}
	

	public native int BGRAtoRGBA(int[] pixels, int w,int h);

	public native int TestByteBuffer(ByteBuffer buffer);

	public native int SetJPGFullScreen(boolean bFullScreen);

	public native int BringSidebar(int hintEdgeEdge);
	
	public native int GetMaxFPS();
	public native int SetMaxFPS(int maxFPS);

	public native int LeftButtonPressBegan();

	public native int WheelUpBegan();

	public native int WheelDownBegan();

	public native int MouseMove(float posX, float posY, boolean leftEdge, boolean rightEdge);

	public native int RightButtonPressBegan();

	public native int SendTouchEvent(char finger, short posX, short posY, char deviceTyp);

	public native int TouchEnd();

	public native int KeyboardDown(short keyStates);

	public native int KeyboardUp(short keyStates);
	
	/**
	 * The LZO path passes jpgBuffer, the compressed length, the block size, Global.colors as
	 * output and the screen colour depth.
	 */
	public native int DeodeLzo(ByteBuffer buf, int begLen, int width, int height, byte[] bufOut, int depth);

	public native int Init(int supportJPG, int supportStream, String friendlyName,
						   char supportAndroid, char supportIOS,
						   char supportWindows, char supportBlackBerry, boolean supportURL);

	public native int Release();
	
	public native int GetProjectionSize(int[] pWidth, int[] pHeight);

	public native int IsAnyonePlayImage();

	public native int InitJpgDirectBuffer(ByteBuffer buf);

	public native int StartPlayImage();
	
	public native int StopPlayImageAll();

	public native int SendStringInput(byte[] appInfo, String inputString);

	public native int ForceSenderLogoutAll();

	public native int GetCurPrimaryKey();

	public native int ForwardMessage(int recipientKey, int msgLength, byte[] message, String appName);

	public native int GetAnnounceWidth();

	public native int GetAnnounceHeight();

	public native int SetAliveTimeout(int second);

	public native int setName(String newName);

	public native int setSupportAndroid(char enable);

	public native int setSupportIOS(char enable);

	public native int setSupportWindows(char enable);

	public native int setSupportBlackBerry(char enable);
	
	public native int SetPrefer264(boolean enable);
	public native int SetSupport264(boolean enable);
	public native int SetPlayImageOverride(boolean override);

	// Forwarded message: 2-byte command, 4-byte length, then the value bytes
	class receiveComm{
		/**
		 * A message shorter than 6 bytes leaves these defaults, command 0 and a null value, so the
		 * caller's command check fails.
		 */
		byte[] b_comm = new byte[2];
		byte[] b_length = new byte[4];
		byte[] b_value = null;
		int length = 0;
		short command = 0;
		receiveComm(byte[] message){
			 if (message == null || message.length < 6) {
				 Log.e(szLog, "receiveComm :: message too short");
				 return;
			 }
			 b_comm[0] = message[0];
			 b_comm[1] = message[1];
			 ByteBuffer buffer = ByteBuffer.wrap(b_comm);
	         // ByteBuffer reads big-endian by default, so bytes 00 01 give command 1.
	         command = buffer.getShort();
	         
			 b_length[0] = message[2];
			 b_length[1] = message[3];
			 b_length[2] = message[4];
			 b_length[3] = message[5];
	         try{
	        	 buffer = ByteBuffer.wrap(b_length);        	 
	        	 length = buffer.getInt();
	        	 // The declared length must fit after the 6-byte header: a 10-byte message allows
	        	 // 0 to 4, and bytes past header plus length are ignored.
	        	 if (length < 0 || length > message.length - 6) {
	        		 Log.e(szLog, "receiveComm :: invalid length " + length);
	        	 } else {
	        		 b_value = new byte[length];
	        		 System.arraycopy(message, 6, b_value,0, length);
	        	 }
	         }
	         catch(Exception e){
	        	 Log.e(szLog, "receiveComm :: " + e);
	         }         
		}
		
		int getLength(){
			return length;
		}
		byte[] getValue(){
			return b_value;
		}
		short getCommand(){
			return command;
		}
		/**
		 * Reads only the first two bytes, little-endian, adding 256 to negative bytes to make them
		 * unsigned: {0x34, 0x12} gives 0x34 + (0x12 << 8) = 4660, and each step is printed to
		 * stdout.
		 */
		int bytesToInt(byte[] b)
		{
			int fromByte = 0;
		      for(int i=0; i<2; i++)
		      {
		    	  int tmp = (b[i]<0)?(b[i]+256):b[i];
		    	  tmp = tmp << (i*8);
		    	  System.out.println(tmp);
		    	  fromByte +=  tmp;
		      }		     
		      return fromByte;
		}
	}

}
