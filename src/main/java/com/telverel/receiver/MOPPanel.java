/*
 * Shows the remote picture on a SurfaceView and turns local touch, key and text input into calls
 * on Global.receiver. Drawing is paced by ReceiverJniWrapper's lock and conditions: onDraw waits
 * on mDrawCond, draws Global.canvasBitmap through the Receiver's zoomMatrix and canvasMatrix, then
 * signals mDrawCond2, while touch handlers, fitBitmap and movePanel signal mDrawCond after
 * changing a matrix. While Global.mState is 0, a standby screen with the local address and
 * receiver name is drawn instead. The gesture callbacks share the mode field, savedMatrix and
 * matrixValue, which onTouchEvent refreshes before handing the event to the GestureDetector. In
 * multi-touch mode or input type 30, raw pointer samples go to Global.pointQueue; otherwise
 * gestures become mouse, button and wheel calls in a 0..65535 remote coordinate range.
 */
package com.telverel.receiver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.telverel.util.ReceiverJniWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Must be created with a Receiver as its Context, because nearly every method casts
 * receiverContext to Receiver to reach its zoomMatrix, canvasMatrix, input type or name.
 */
public class MOPPanel extends SurfaceView implements SurfaceHolder.Callback,
	            GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener{
    Context receiverContext = null;
    /**
     * Decoded on the first standby draw and kept after that; which drawable is used depends on the
     * receiver variant flag and the app name.
     */
    Bitmap bmBack = null; 
    Bitmap MOPLogo = null;   // moplogo
    Paint myPaint = new Paint();
    int  frameCount = 0;
    private Matrix MOPLogoMatrix = new Matrix();
	
	private GestureDetector gestureScanner;
	/**
	 * Scratch copy of the nine zoomMatrix values that the touch handlers share; indexes 0 and 4
	 * are the x and y scale, and 2 and 5 are the x and y translation.
	 */
	private float[] matrixValue = new float[9];
	public InputMethodManager imm = null;
	private Matrix savedMatrix = new Matrix(); 
	private static final float MIN_ZOOM = 1f; 
	/**
	 * Cap applied in onScroll when a pinch tries to enlarge the picture past this scale.
	 */
	private static final float MAX_ZOOM = 5.0f; 
	private static final float ZOOM_op  = 0.50f;

	private final int NONE = 0; 
	private final int DRAG = 1; 
	private final int ZOOM = 2; 
	private final int MOUSEMOVE = 3;
	private final int WHEEL = 4;
	/**
	 * Gesture state shared by the gesture callbacks; onDown only picks a new state when this is
	 * NONE, so a gesture that is still running keeps its state.
	 */
	private int mode = NONE; 

	private PointF start = new PointF();
	private PointF mid = new PointF(); 
	/**
	 * Finger spacing when the second pointer went down; during a pinch the zoom factor is the
	 * current spacing divided by this.
	 */
	private float oldDist = 1f; 
	private float scaleW = getWidth();
	private float scaleH = getHeight();
	/**
	 * How far the scaled picture overflows the announced canvas on each axis. For example, a
	 * canvas 1280 wide at scale 2 gives newX = 1280, and the translation is kept between -1280 and
	 * 0.
	 */
	float newX = 0.0f;
	float newY = 0.0f;
	/**
	 * Translation at the start of the gesture, copied in onDown and used as the base when onScroll
	 * clamps a drag.
	 */
	float downX = 0.0f;
	float downY = 0.0f;
	String touchTag = "Touch";
	float curX   = 0.0f;
	float curY   = 0.0f;
	float blackedgeW = 0.0f;
	float blackedgeH = 0.0f;
	float desX = 0.0f;
	float desY = 0.0f;
	/**
	 * Holds the zoom matrix x scale after each touch event, but onScroll overwrites it with the
	 * pinch ratio while zooming.
	 */
	float scale = 1.5f;
	float deltaX = 0.0f;
	float deltaY = 0.0f;
	boolean showHints = true;
	/**
	 * Updated once every 20 drawn frames in onDraw.
	 */
	long lastDrawTick;
	Drawable drawable_2 = getResources().getDrawable(R.drawable.keyboard);
	
	/**
	 * Scale-only matrix that stretches the background to the full display for the app-name variant
	 * checked in displayStandbyScreen.
	 */
	Matrix sidePadMtrix = new Matrix();
	Paint mPaint = null;
	
	/**
	 * Registers the view for its own surface callbacks and as its own gesture listener. It also
	 * makes the view focusable in touch mode, so it can receive key events and an input method
	 * connection.
	 */
	public MOPPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		receiverContext = context;
		getHolder().addCallback(this);
		gestureScanner = new GestureDetector(this);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.e(Global.szLog, "w = "+w+" h = "+h+" oldw = "+oldw+" oldh = "+oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Draws the waiting screen: background, an optional logo, and a status line that shows strIp,
	 * or a network-error text when strIp is null. All sizes come from Global.displayWidth and
	 * displayHeight, so those must be set before this runs.
	 */
	public void displayStandbyScreen(Canvas canvas, String strIp)
	{
		if (bmBack == null)
		{
			if(Global.isASUSReceiver) {
				bmBack = BitmapFactory.decodeResource(getResources(), R.drawable.bg_asus);
			} else if (receiverContext.getString(R.string.app_name).toLowerCase().contains("sidepad")){
				bmBack = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sidepad);
			}else {
				bmBack = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
			}
		}
		if (Global.isASUSReceiver && MOPLogo == null)
		{
		   // moplogo
		   MOPLogo = BitmapFactory.decodeResource(getResources(), R.drawable.moplogo);
		}
		// For app names containing that word, the background is stretched to fill the whole
		// display and its aspect ratio is ignored.
		if (receiverContext.getString(R.string.app_name).toLowerCase().contains("sidepad")) {
			sidePadMtrix.setScale(Global.displayWidth / (float)bmBack.getWidth(), Global.displayHeight / (float) bmBack.getHeight());
			canvas.drawBitmap(bmBack, sidePadMtrix, null);
		}else {
			canvas.drawColor(Color.WHITE);
			// Otherwise the bitmap is centred on white. If it is no wider than the shorter display
			// side, it is drawn at its own size; if not, it is squeezed into a centred square of
			// that side. Example: a 1920x1080 display and a bitmap 1500 wide give the square x
			// 420..1499, y 0..1079.
			if(bmBack.getWidth() <= Math.min(Global.displayWidth, Global.displayHeight)) {
				canvas.drawBitmap(bmBack, null, 
						new Rect((Global.displayWidth - bmBack.getWidth()) / 2, (Global.displayHeight - bmBack.getHeight()) / 2, 
							(Global.displayWidth + bmBack.getWidth()) / 2 - 1, (Global.displayHeight + bmBack.getHeight()) / 2 - 1), null);
			} else {
				canvas.drawBitmap(bmBack, null, 
						new Rect((Global.displayWidth - Math.min(Global.displayWidth, Global.displayHeight)) / 2, (Global.displayHeight - Math.min(Global.displayWidth, Global.displayHeight)) / 2, 
								(Global.displayWidth + Math.min(Global.displayWidth, Global.displayHeight)) / 2 - 1, (Global.displayHeight + Math.min(Global.displayWidth, Global.displayHeight)) / 2 - 1), null);
			}
		}
		if(Global.isASUSReceiver) {
			if (MOPLogoMatrix == null)
			{
				MOPLogoMatrix = new Matrix();
			}
			// The logo is scaled to a fifth of the display width and pinned to the bottom-left
			// corner. Example: a display 1280 wide gives 256, so a logo 400 wide is scaled by
			// 0.64.
			float moplogoScaleFactorWidth = Global.displayWidth/5;
			float scaleRate = moplogoScaleFactorWidth/MOPLogo.getWidth();
			float logoScaleHeight = MOPLogo.getHeight()*scaleRate;		
			MOPLogoMatrix.setScale(scaleRate, scaleRate);
			MOPLogoMatrix.postTranslate(0, Global.displayHeight - logoScaleHeight);
			canvas.drawBitmap(MOPLogo, MOPLogoMatrix, null);
		}
		String  strTransition;
		if (strIp != null)
		{
			if (Global.isASUSReceiver) {
				strTransition = receiverContext.getString(R.string.STR_IDX_WAITINGCONN) + " " + strIp + "..."+ Receiver.ASUSCount;
			} else {
				strTransition = receiverContext.getString(R.string.STR_IDX_WAITINGCONN) + " " + strIp;
			}
			if(Global.isASUSReceiver) {
				float fontSize;
				// Wider displays get a relatively smaller font. With integer division, a display
				// 1920 wide gives 48 and one 800 wide gives 26.
				if(Global.displayWidth > 1000) {
					fontSize = Global.displayWidth/40;
				} else {
					fontSize = Global.displayWidth/30;
				}
				myPaint.setTextSize(fontSize);
			} else {
				myPaint.setTextSize(Global.displayWidth / 30);
			}
		}
		else
		{
			strTransition = receiverContext.getString(R.string.STR_IDX_NETWORK_ERROR) + "...";
			myPaint.setTextSize(Global.displayWidth / 30);
		}
		
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.BLACK);
		float ipWidth = myPaint.measureText(strTransition);
		String strName = "Name: " + (((Receiver) receiverContext).receiverName);
		float NameWidth = myPaint.measureText(strName);
		// The name line sits at two thirds of the height, or 23/30 for the sidepad-named app, and
		// the status line goes one text height plus 10 pixels below it. The first variant draws
		// only the status line, and nothing is drawn when the mobile-receiver flag is set.
		float ipYpos = Global.displayHeight * 2 / 3;
		if (Global.isASUSReceiver) {
			canvas.drawText(strTransition, (Global.displayWidth - ipWidth) / 2, ipYpos, myPaint);
		} else if (ipYpos != 0 && !Global.isKonkaMobileReceiver) {
			if (receiverContext.getString(R.string.app_name).toLowerCase().contains("sidepad")){
				ipYpos = Global.displayHeight * (23 / 30f);
				canvas.drawText(receiverContext.getString(R.string.STR_IDX_DEVICENAME) + ((Receiver) receiverContext).receiverName, (Global.displayWidth - NameWidth) / 2, ipYpos, myPaint);
				canvas.drawText(strTransition, (Global.displayWidth - ipWidth) / 2, ipYpos + myPaint.getTextSize() + 10, myPaint);
			} else {
				canvas.drawText(receiverContext.getString(R.string.STR_IDX_DEVICENAME) + ((Receiver) receiverContext).receiverName, (Global.displayWidth - NameWidth) / 2, ipYpos, myPaint);
				canvas.drawText(strTransition, (Global.displayWidth - ipWidth) / 2, ipYpos + myPaint.getTextSize() + 10, myPaint);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.i(Global.szLog, "onLayout left = "+left+" top = "+top+" right = "+right+" bottom = "+bottom+" is activity = "+imm.isActive());
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * Maps the Android key code through Global.VirtualKeyMap and sends a key-down. Any exception,
	 * such as a null receiver or a key code beyond the table, is logged and dropped, and the event
	 * still reaches the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		Log.d(Global.szLog,	Integer.toString(keyCode) + " onKeyDown"); 
		try
		{
			Global.receiver.KeyboardDown(Global.VirtualKeyMap[keyCode]);
		}
		catch (Exception e)
		{
			Log.e(Global.szLog, "onKeyDown::"+e);
		}
		return super.onKeyDown(keyCode, event); 
	} 
	
	/**
	 * Same mapping for key-up, except that a null receiver is checked before the call.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{ 
		Log.d(Global.szLog,	Integer.toString(keyCode) + " onKeyUp"); 
		try
		{
			if (null != Global.receiver)
			{
				Global.receiver.KeyboardUp(Global.VirtualKeyMap[keyCode]);
			}
		}
		catch (Exception e)
		{
			Log.e(Global.szLog, "onKeyUp::"+e);
		}
		
		return super.onKeyUp(keyCode, event); 
	}
	
	public void onDraw( Canvas canvas )
	{
		if (canvas != null)
		{
			dispatchDraw(canvas);
		}
		if (Global.receiver == null || canvas == null)
		{
			Log.w(Global.szLog, "canvas is null");
			return;
		}
		// While connected, this blocks under mDrawLock until another thread signals mDrawCond, so
		// a frame is drawn only after a signal. It then draws the shared bitmap through both
		// matrices and signals mDrawCond2 before the lock is released.
		if (Global.mState != 0)
		{
			assert (ReceiverJniWrapper.mDrawLock.getHoldCount() == 0);
			try
			{
				ReceiverJniWrapper.mDrawLock.lock();
				// wait until a new frame or a matrix change is signalled
				ReceiverJniWrapper.mDrawCond.await();
				((Receiver) receiverContext).zoomMatrix.getValues(matrixValue);
				// The canvas matrix holds the panel offset set by movePanel; the zoom matrix,
				// applied to the bitmap itself, holds the zoom and pan.
				canvas.setMatrix(((Receiver) receiverContext).canvasMatrix);
				
				long startTick = System.currentTimeMillis();
				if (Global.canvasBitmap != null && canvas != null)
				{
					canvas.drawBitmap(Global.canvasBitmap, ((Receiver) receiverContext).zoomMatrix, mPaint);
				}
				ReceiverJniWrapper.mDrawCond2.signal();
			}
			catch (InterruptedException e)
			{
				
			}
			finally
			{
				// The finally block also runs after an interrupted await, so the lock is always
				// released and the frame counted, even when nothing was drawn.
				Global.DrawBitmapFirstTime=false;
				ReceiverJniWrapper.mDrawLock.unlock();
				frameCount ++;
				if (frameCount == 20) {
					lastDrawTick = System.currentTimeMillis();
					frameCount = 0;
				}
			}
		}
		//disconnect
		else if (Global.mState == 0)
		{
			// Disconnected: resets the zoom, pauses 100 ms, then draws the standby screen with the
			// local address; a null address shows the network-error text.
			Receiver  myRcevier = (Receiver)receiverContext;
			String IPAddress = myRcevier.getLocalIpAddress();
			
			fitBitmap();
			
			try {
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			displayStandbyScreen(canvas, IPAddress);
		}
		
	}
	
	/**
	 * Chooses a frame-buffer size and initialises the receiver only while no size has been
	 * announced, the state is disconnected and the skip flag is clear. In every case it then
	 * clears the skip flag and resets the counter shown on the standby line to 20.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int ViewWidth, int ViewHeight) {
		Log.d(Global.szLog, "surfaceChanged" );
		
		if( 0 == Global.announceWidth || 0 == Global.announceHeight)
		{
			if(Global.mState == 0 && !Global.QVODSkip) // 未连接状态才需要重新设置
			{
			try
			{
				// A configured frame-buffer area takes priority: the width is chosen so that width
				// times height equals that area at the view's aspect ratio. Example: area 921600
				// on a 1920x1080 view (ratio 0.5625) gives width sqrt(1638400) = 1280 and height
				// 720.
				if(Global.cus_FrameBufferwidth*Global.cus_FrameBufferheight != 0) {
					float screenRatio = (float)ViewHeight/ViewWidth;
					ViewWidth = (int) Math.sqrt(Global.cus_FrameBufferwidth * Global.cus_FrameBufferheight /screenRatio);
					ViewHeight = (int)(ViewWidth*screenRatio);
				} 
				else if (ViewWidth*ViewHeight > 1049088)
				{
					// Without a configured area, a view larger than this pixel count is shrunk to
					// about that area at the same aspect ratio; a smaller view keeps its size.
					float screenRatio = (float)ViewHeight/ViewWidth;
					ViewWidth = (int) Math.sqrt(Math.round(1049088/screenRatio));
					ViewHeight = (int)(ViewWidth*screenRatio);
				}
				
				// The display size is the view's real size, while ViewWidth and ViewHeight may now
				// hold a reduced frame-buffer size.
				Global.displayWidth = getWidth();
				Global.displayHeight = getHeight();
				
				// If the resolution is refused, the receiver is not initialised and the drawing
				// thread is told to stop running.
				boolean resolutionSet = ((Receiver)receiverContext).resetResolution(ViewWidth, ViewHeight, 0);
				
				if( resolutionSet ) 
				{
					Log.i(Global.szLog, "surfacechanged setframebuffer OK " );
				    Global.receiver.Init( ViewWidth, ViewHeight, ((Receiver)receiverContext).receiverName, Receiver.Sup_Windows, Receiver.Sup_BlackBerry, Receiver.Sup_IOS, Receiver.Sup_Android,Global.isASUSReceiver);
				    Log.d(Global.szLog, String.format("Receiver::surfaceChanged displayWidth:%d, displayHeight:%d | announceWidth:%d, announceHeight:%d", 
				    		Global.displayWidth, Global.displayHeight, Global.announceWidth, Global.announceHeight) );
				} else {
					Log.w(Global.szLog, "surfacechanged skip setframebuffer and init receiver " );
					Global._thread.setRunning(false);
				}
			}
			catch( Exception e )
			{
				Log.e( Global.szLog, "surfaceChanged Error " + e );
			}
			}
		}
		Global.QVODSkip = false;
		Receiver.ASUSCount = 20;
	}
	
	/**
	 * Starts the drawing thread only when the video-view setting equals 1 and no thread exists
	 * yet, so a re-created surface does not start a second thread.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(Global.szLog, "surfaceCreated Receiver.mState = " + Global.mState );
		if( Global.isKonkaVideoView==1  )
		{
			try {
				if (Global._thread == null)
				{
					Global._thread = new TutorialThread(getHolder(), this);
					Global._thread.setRunning(true);
					Global._thread.start();
				}
			} catch( Exception e ) {
				Log.e( Global.szLog, "surfaceCreated " + e );
			}
		}
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(Global.szLog, "surfaceDestroyed Receiver.mState = " + Global.mState );
	}
	
	/**
	 * Refreshes the matrix snapshot, the scaled size and the overflow before the gesture detector
	 * sees the event, so onDown, onScroll and the other callbacks work from current values.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);
		scale = matrixValue[0];
		Global.canvasW = Global.announceWidth;
		Global.canvasH = Global.announceHeight;
		
		scaleW = Global.canvasW*matrixValue[0];
		scaleH = Global.canvasH*matrixValue[4];
		newX   = scaleW - Global.canvasW;
		newY   = scaleH - Global.canvasH;
		
		gestureScanner.onTouchEvent(event);
		
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
		// For pointer down and up, the upper bits of the action hold the pointer index; it is used
		// directly with getX and getPointerId and is 0 for plain down and up.
		int fingerID = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		switch (actionCode) 
		{ 
			case MotionEvent.ACTION_DOWN: 
				// In multi-touch mode or input type 30, each pointer change is queued as a
				// PointerInfo in view coordinates, with action 1 for down, 2 for move and 3 for
				// up.
				if (Global.multiTouch || ((Receiver) receiverContext).getInputType() == 30)
				{
					PointF tempPoint = new PointF(event.getX(fingerID), event.getY(fingerID));
					int pointID = event.getPointerId(fingerID);
					PointerInfo pInfo = new PointerInfo(tempPoint, pointID, (byte) 1);
					Global.pointQueue.add(pInfo);
				} 
				break; 
			case MotionEvent.ACTION_POINTER_DOWN: 
				if (Global.multiTouch || ((Receiver) receiverContext).getInputType() == 30)
				{
					PointF tempPoint = new PointF(event.getX(fingerID), event.getY(fingerID));
					int pointID = event.getPointerId(fingerID);
					PointerInfo pInfo = new PointerInfo(tempPoint, pointID, (byte) 1);
					Global.pointQueue.add(pInfo);
				}
				// A second finger starts a pinch only if the two fingers are more than 5 pixels
				// apart. The matrix and midpoint are saved as the base for onScroll's scaling, but
				// ZOOM mode is entered only for single-touch input.
				oldDist = spacing(event); 
				Log.i(touchTag, " oldDist = " + oldDist );
				if (oldDist > 5f) { 
					savedMatrix.set(((Receiver)receiverContext).zoomMatrix);
					midPoint(mid, event); 
					if (!Global.multiTouch && ((Receiver) receiverContext).getInputType() != 30)
					{
						mode = ZOOM; 
					}
					Log.d(touchTag, "mode=ZOOM" );
				} 
				break; 
			case MotionEvent.ACTION_MOVE: 
				{
					if (Global.multiTouch || ((Receiver) receiverContext).getInputType() == 30)
					{
						final int historySize = event.getHistorySize();
						final int pointCount = event.getPointerCount();
						
						/**deal historical events in the batch move*/
						if (historySize > 0) {
							// Batched historical samples are queued first, oldest first, for every
							// pointer, then the current sample, so the queue stays in time order.
							for (int h = 0; h < historySize; h++) {
								for (int p = 0; p < pointCount; p++) {
									PointF tempPoint = new PointF(event.getHistoricalX(p, h), event.getHistoricalY(p, h));
									int pointID = event.getPointerId(p);
									PointerInfo pInfo = new PointerInfo(tempPoint, pointID, (byte) 2);
									Global.pointQueue.add(pInfo);
								}
							}
						}
						/**deal real time event after last batch move*/
						for (int x = 0; x < pointCount; x++) { 
							PointF tempPoint = new PointF(event.getX(x), event.getY(x));
							int pointID = event.getPointerId(x);
							PointerInfo pInfo = new PointerInfo(tempPoint, pointID, (byte) 2);
							Global.pointQueue.add(pInfo);
						}
					}
			} 
				break; 
			case MotionEvent.ACTION_UP: 
				if (Global.multiTouch || ((Receiver) receiverContext).getInputType() == 30)
				{
					PointF tempPoint = new PointF(event.getX(fingerID), event.getY(fingerID));
					int pointID = event.getPointerId(fingerID);
					PointerInfo pInfo = new PointerInfo(tempPoint, pointID, (byte) 3);
					Global.pointQueue.add(pInfo);
				}
				mode = NONE;
				// On lift, a picture scaled below 1x has its matrix reset to identity; otherwise
				// the translation is pulled back within range.
				if(scale < 1.0f){
                    ((Receiver)receiverContext).zoomMatrix.setTranslate(0,0);
                } else {
					// keep the zoomed picture inside the view bounds
					if (matrixValue[2] > 0 && matrixValue[5] > 0) { 
						// Each branch handles one region: a positive offset becomes 0, and an
						// offset beyond -newX or -newY becomes that limit. Example: at newX 1280,
						// a drag that left tx at -1500 is set back to -1280.
						matrixValue[2] = 0; 
					    matrixValue[5] = 0; 
						
					} else if (matrixValue[2] < -newX && matrixValue[5] < -newY){
				        matrixValue[2] = -newX; 
					    matrixValue[5] = -newY;
					} else if (matrixValue[2] > 0 && matrixValue[5] < 0 && matrixValue[5] > -newY){
				        matrixValue[2] = 0; 
					} else if (matrixValue[2] < 0 && matrixValue[2] > -newX && matrixValue[5] > 0){
						matrixValue[5] = 0;
					} else if (matrixValue[2] < -newX && matrixValue[5] < 0 && matrixValue[5] > -newY){
						matrixValue[2] = -newX; 
					} else if (matrixValue[2] < -newX && matrixValue[5] > 0 ){
					    matrixValue[2] = -newX; 
						matrixValue[5] = 0;
					} else if (matrixValue[2] < 0 && matrixValue[2] > -newX && matrixValue[5] < -newY){
						matrixValue[5] = -newY;
					} else if(matrixValue[2] > 0 && matrixValue[5] < -newY){
						matrixValue[2] = 0;
						matrixValue[5] = -newY;
					}
					((Receiver)receiverContext).zoomMatrix.setValues(matrixValue);
				}
				// The end of a touch is reported to the remote side only for single-touch input
				// and when the decode-method name lacks the string checked here.
				if(!Global.multiTouch && (((Receiver) receiverContext).getInputType() != 30)  && !(Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))){
					Global.receiver.TouchEnd();
				}
				break; 
			case MotionEvent.ACTION_POINTER_UP: 
				if (Global.multiTouch || ((Receiver) receiverContext).getInputType() == 30)
				{
					PointF tempPoint = new PointF(event.getX(fingerID), event.getY(fingerID));
					int pointID = event.getPointerId(fingerID);
					PointerInfo pInfo = new PointerInfo(tempPoint, pointID, (byte) 3);
					Global.pointQueue.add(pInfo);
				}
				mode = NONE; 
				break; 
		} 
		
		try
		{
			// Wakes onDraw so the changed matrix is shown; signalAll must be called while holding
			// mDrawLock.
			ReceiverJniWrapper.mDrawLock.lock();
			ReceiverJniWrapper.mDrawCond.signalAll();	
		}
		finally
		{
			ReceiverJniWrapper.mDrawLock.unlock();
		}
		((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);
		
		return true;
	} 
	
	/**
	 * Runs at the start of each gesture. It saves the matrix and translation and picks DRAG when
	 * zoomed in or MOUSEMOVE otherwise. It then moves the remote pointer to the touch point and,
	 * at 1x or less in single-touch mode, presses the left button.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if(!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")){
		savedMatrix.set(((Receiver)receiverContext).zoomMatrix);
		downX = matrixValue[2];
		downY = matrixValue[5];
		start.set(e.getX(), e.getY());
		if (Global.receiver != null && mode==NONE){
			if(((Receiver) receiverContext).getInputType() == 10){
				if(scale>1)
				{mode = DRAG; }
				else{
					mode = MOUSEMOVE;
				}
			} else {
				if(scale>1)
				{mode = DRAG; }
				else{mode = MOUSEMOVE;
				}
			}
		// touches in the bottom-right corner are ignored
		if (!(e.getX() >= Global.displayWidth - 50 && e.getY() >= Global.displayHeight - 50)) {
		MouseMove(e);
		if (((Receiver) receiverContext).getInputType() == 10){
				if(scale<=1){
					Log.e(Global.szLog, "======onDown scale = "+scale);
					if (!Global.multiTouch && ((Receiver) receiverContext).getInputType() != 30)
					{
						Global.receiver.LeftButtonPressBegan();
					}
				}
		}else{
			if(scale<=1&& !(Global.multiTouch) && ((Receiver) receiverContext).getInputType() != 30){
				Global.receiver.LeftButtonPressBegan();
			}
		}
		}
		}
		
		// This 100 ms pause runs on the thread that delivers touch events, so it holds back the
		// events that follow.
		try {
			TimeUnit.MILLISECONDS.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
}
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return true;
	}
	
	/**
	 * In single-touch mode and outside zoom, a long press becomes touch end, right press, touch
	 * end; input type 10 gets none of these, so its mode is left as it was.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if (!Global.multiTouch && (((Receiver) receiverContext).getInputType() != 30))
		{
			if (Global.receiver != null && mode != ZOOM && mode != WHEEL  && !(Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")))
			{
				if(((Receiver) receiverContext).getInputType() != 10){
					mode = NONE;
					Global.receiver.TouchEnd();
					Global.receiver.RightButtonPressBegan();
					Global.receiver.TouchEnd();
				}
			}
		}
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (Global.receiver != null)
		{
			float moveRate;//移动速度
			    //scale 代表被观察图像的放大倍数 
			    moveRate =  (scale/5)*3;
				// e1 is the gesture's down event, so each delta is the total movement since
				// onDown, multiplied by scale*3/5. Example: at scale 2 the rate is 1.2, so a
				// 100-pixel drag gives 120.
				deltaX = ( e2.getX() - e1.getX() )*( moveRate );
				deltaY = ( e2.getY() - e1.getY() )*( moveRate );
		    
			if (mode == DRAG)
			{ 
				if (((Receiver) receiverContext).getInputType() == 30)
				{
					return true;
				}
				else if(((Receiver) receiverContext).getInputType() == 10)
				{
					MouseMove(e2); 
				}
				//每次都需要重设矩阵,如果再加一个矩阵则会移动次数会成倍数的增加 
				((Receiver)receiverContext).zoomMatrix.set(savedMatrix);
				// The translation is held between -newY and 0 (and -newX and 0) by cutting the
				// delta at the limit. Example: downY -100, newY 720 and deltaY -700 would reach
				// -800, so deltaY becomes -620.
				if(scaleW != getWidth() && scaleH != getHeight()){
				if (downY + deltaY <= -newY){
					if(deltaY < 0)
					    {
						deltaY = -newY - downY;
					    }
			    } else if(downY + deltaY >= 0) {
					if (deltaY > 0) {
						deltaY = 0 - downY;
								}
								}
						
				if (downX + deltaX <= -newX){ 
					if(deltaX < 0)
				        {        
						deltaX = -newX-downX;
						}
			        } else if(downX + deltaX >= 0) {
					if (deltaX > 0) {
						deltaX = 0 - downX;
								}
								}

				// Type 30 has already returned above, so this translation is applied only for
				// single-touch input.
				if (!Global.multiTouch || (((Receiver) receiverContext).getInputType() == 30)) {
                    ((Receiver)receiverContext).zoomMatrix.postTranslate(deltaX,deltaY);
						}
				}

			} 
			else if (mode == ZOOM) {
				if (((Receiver) receiverContext).getInputType() == 10) {
					MouseMove(e2);
				}
				// Pinch step: the saved matrix is scaled about the saved midpoint by the ratio of
				// the current spacing to oldDist; matrixValue still holds the values from the
				// start of this touch event.
				float newDist = spacing(e2); 
				if (newDist > 5f) { 
					((Receiver)receiverContext).zoomMatrix.set(savedMatrix);
					scale = newDist / oldDist;
					// At or above MAX_ZOOM, further enlarging pins both scales to MAX_ZOOM; at or
					// below 1x, further shrinking resets the matrix to identity.
					if (matrixValue[0] >= MAX_ZOOM && scale > 1) {
						matrixValue[0] = MAX_ZOOM;
						matrixValue[4] = MAX_ZOOM;
						((Receiver)receiverContext).zoomMatrix.setValues(matrixValue);
                    } else if (matrixValue[0] <= 1 && scale < 1){

                        ((Receiver)receiverContext).zoomMatrix.setTranslate(0,0);
                    }
                    else{
						((Receiver)receiverContext).zoomMatrix.postScale(scale, scale, mid.x, mid.y); 
						}
				} 
			} else if (mode == MOUSEMOVE) { // mouse move
				MouseMove(e2); 
			} else if (mode == WHEEL) {
				// Sends one wheel step per scroll callback: down for a positive vertical delta, up
				// for a negative one, and nothing for zero.
				if (deltaY > 0) {
					Global.receiver.WheelDownBegan();
				} else if (deltaY < 0) {
					Global.receiver.WheelUpBegan();
				}
			} 
			
			try
			{
				ReceiverJniWrapper.mDrawLock.lock();
				ReceiverJniWrapper.mDrawCond.signalAll();
			}
			finally
			{
				ReceiverJniWrapper.mDrawLock.unlock();
			}
		}
		return true;
	}
	
	/**
	 * Called when a finger rests briefly without moving. In single-touch mode outside zoom, input
	 * type 10 switches to DRAG; other types switch to MOUSEMOVE and press the left button.
	 */
	public void onShowPress (MotionEvent e){
		if (!Global.multiTouch && (Global.receiver != null) && (((Receiver) receiverContext).getInputType() != 30)){
			if(mode != ZOOM && mode != WHEEL){
				if(((Receiver) receiverContext).getInputType() == 10){
					mode = DRAG; 
				} else {
					mode = MOUSEMOVE;
					Global.receiver.LeftButtonPressBegan();
				}
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}
	
	/**
	 * A quick tap in single-touch mode is sent as a left press followed by touch end.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		if(!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")){
			if (!Global.multiTouch && ((Receiver) receiverContext).getInputType() != 30)
			{
			Global.receiver.LeftButtonPressBegan();
			Global.receiver.TouchEnd();
			}
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {//双击
		// Acts only on the up event of the second tap: it moves the pointer there and sends two
		// press and touch-end pairs.
		if(!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")){
			if (!Global.multiTouch && (((Receiver) receiverContext).getInputType() != 30))
			{
				if (Global.receiver != null && mode !=ZOOM && mode != DRAG
						&& (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
				{
					MouseMove(e);
					Global.receiver.LeftButtonPressBegan();
					Global.receiver.TouchEnd();
					Global.receiver.LeftButtonPressBegan();
					Global.receiver.TouchEnd();
				}
			}
		}
		return true;
	}
	
	/**
	 * Clears the mode once the detector knows that no second tap follows.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if(!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")){
		 Log.w(Global.szLog, String.format("onSingleTapConfirmed: (%f, %f)", e.getX(), e.getY()));
		 mode = NONE;
		}
		return true;
	}
	
	/**
	 * Resets the zoom matrix to identity and wakes onDraw; onDraw calls this on every disconnected
	 * frame.
	 */
	public void fitBitmap(){
		((Receiver)receiverContext).zoomMatrix.setTranslate(0,0);
		try
		{
			ReceiverJniWrapper.mDrawLock.lock();
			ReceiverJniWrapper.mDrawCond.signalAll();	
		}
		finally
		{
			ReceiverJniWrapper.mDrawLock.unlock();
		}
	}
	/**
	 * Replaces the canvas matrix with a pure translation by (x, y), dropping any earlier offset,
	 * and wakes onDraw so the next frame uses it.
	 */
	public void movePanel(float x,float y){
		((Receiver)receiverContext).canvasMatrix.setTranslate(x, y);
		try
		{
			ReceiverJniWrapper.mDrawLock.lock();
			ReceiverJniWrapper.mDrawCond.signalAll();	
		}
		finally
		{
			ReceiverJniWrapper.mDrawLock.unlock();
		}
	}
	
	/**
	 * Distance between the first two pointers, so the event must hold at least two. Example:
	 * pointers at (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) { 
		float x = event.getX(0) - event.getX(1); 
		float y = event.getY(0) - event.getY(1); 
		return FloatMath.sqrt(x * x + y * y); 
		} 
	
	/**
	 * Writes the average of the first two pointer positions into point.
	 */
	private void midPoint(PointF point, MotionEvent event) { 
		float x = event.getX(0) + event.getX(1); 
		float y = event.getY(0) + event.getY(1); 
		point.set(x / 2, y / 2); 
	} 
	
	/**
	 * Maps a view position into the remote range. The view position is scaled to canvas pixels,
	 * the absolute pan offset is added, and the sum is divided by the zoomed canvas size, times
	 * 65536. Example: a 1280 canvas on a 1920 view at 2x with tx -640 maps x 960 to 640+640 = 1280
	 * of 2560, which gives 32768.
	 */
	private void MouseMove(MotionEvent event)
	{
		((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);
			
			float realX, realY;
			realX = (event.getX()/Global.displayWidth)*Global.canvasW;			
			realY = (event.getY()/Global.displayHeight)*Global.canvasH;
			
			curX = Math.abs(matrixValue[2])+realX;
			curY = Math.abs(matrixValue[5])+realY;
				
			float vProScreenW = 0;//当前放大后的总像素(横坐标)
			float vProScreenH = 0;//当前放大后的总像素(纵坐标)
			vProScreenW = Global.canvasW * matrixValue[0];
			vProScreenH = Global.canvasH * matrixValue[0];
			desX = (curX) / vProScreenW * 65536;
			desY = (curY) / vProScreenH * 65536;
		
		    if (!Global.multiTouch && ((Receiver) receiverContext).getInputType() != 30
		    		&& !(Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")))
		    {
		    	Global.receiver.MouseMove(desX, desY, false, false);
		    }
	}

	/**
	 * Uses the same mapping as MouseMove, then clamps the result to 0..65535 and sends one touch
	 * event with the pointer id and action. Being synchronized, two calls cannot overlap while
	 * using matrixValue.
	 */
	public synchronized void forwardMotionEvent(float x, float y,int MesID,float TouchID,byte action) {
		ByteBuffer forwardData = ByteBuffer.allocate(10);
		((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);
		
		float realX, realY;
		realX = (x/Global.displayWidth) * Global.canvasW;			
		realY = (y/Global.displayHeight) * Global.canvasH;
		 
		float curX = Math.abs(matrixValue[2]) + realX;
		float curY = Math.abs(matrixValue[5]) + realY;
			
		float vProScreenW = 0;//当前放大后的总像素(横坐标)
		float vProScreenH = 0;//当前放大后的总像素(纵坐标)
		vProScreenW = Global.canvasW * matrixValue[0];
		vProScreenH = Global.canvasH * matrixValue[0];
		float desX = (curX) / vProScreenW * 65536;
		float desY = (curY) / vProScreenH * 65536;
		if( desX < 0 ) desX = 0;
		else if( desX >= 65535 ) desX = 65535;
		if( desY < 0 ) desY = 0;
		else if( desY >= 65535 ) desY = 65535;	
		
		Log.w("multitouch", "1====finger id:" + TouchID + " x = " + desX + " y = "+desY + " action = " + action);
		
		forwardData.rewind();
		forwardData.put((byte) TouchID);
		forwardData.putChar((char) desX);
		forwardData.putChar((char) desY);
		forwardData.put(action);
		
		// Values above 32767 turn negative in the short cast but keep the same 16 bits.
		Global.receiver.SendTouchEvent( (char) TouchID, (short) desX, (short) desY, (char) action );

	}
	

	@Override
	public boolean isInEditMode() {
		Log.v(Global.szLog, "receiver::isInEditMode()");
		return true;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		Log.v(Global.szLog, "receiver::onCheckIsTextEditor()");
		return false;
	}

	/**
	 * Gives the input method a connection whose committed text goes to the remote side. No extract
	 * UI is requested, so the keyboard does not open a full-screen editor over the view.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		Log.i(Global.szLog, "onCreateInputConnection::return this");
		outAttrs.inputType |= EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE;
		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		outAttrs.actionLabel = null;
		outAttrs.hintText = "Insert the test text";
		outAttrs.initialCapsMode = 0;
		outAttrs.initialSelStart = -1;
		outAttrs.initialSelEnd = -1;
		outAttrs.label = "Test text";
		return new MyInputConnection(this, true);
	}
	
	/**
	 * Turns text committed by the input method into remote input instead of inserting it into a
	 * local buffer.
	 */
	class MyInputConnection extends BaseInputConnection {
		String inputString = "";
		SpannableStringBuilder mEditable = null;

		public MyInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			if (text.length() > 0){
					Log.d(Global.szLog, String.format("length = %d", text.length()));
				try {
					
					if(((Receiver)receiverContext).winHoverFlag || ((Receiver)receiverContext).ctrlHoverFlag || ((Receiver)receiverContext).shiftHoverFlag || ((Receiver)receiverContext).altHoverFlag ){
						int ascii = text.charAt(0);
						byte key=0;
						//  ascii from 'A' to 'Z'
						if(ascii>=0x41&& ascii<=0x5A){
							key = Global.ascii2scancode[ascii-0x41];
						}
						else if(ascii>=0x61&&ascii<=0x7A){//  ascii from 'a' to 'z'
							key = Global.ascii2scancode[ascii-0x61];
						}
						Global.receiver.KeyboardDown(key);
						Global.receiver.KeyboardUp(key);
					} else{
						byte[] strBuf = text.toString().getBytes("UTF-16LE");
						if (null != Global.receiver)
						{
							Global.receiver.SendStringInput(strBuf, text.toString());
						}
					}
					
				} catch (UnsupportedEncodingException e) {
					Log.e(Global.szLog, "doesn't support UTF-16LE" + e);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		/**
		 * Creates one placeholder Editable on first use and returns it on later calls; committed
		 * text never goes into it, because commitText forwards the text instead.
		 */
		@Override
		public Editable getEditable() {
			if (mEditable == null) {
				mEditable = (SpannableStringBuilder) Editable.Factory.getInstance().newEditable("Placeholder");
			}
			return mEditable;
		}
	}
	
	/**
	 * Logs the action name and each pointer's id and position; the names table covers action codes
	 * 0 to 9.
	 */
	private void dumpEvent(MotionEvent event) { 
		String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" }; 
		StringBuilder sb = new StringBuilder(); 
		int action = event.getAction(); 
		int actionCode = action & MotionEvent.ACTION_MASK; 
		sb.append( "event ACTION_" ).append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN 
				|| actionCode == MotionEvent.ACTION_POINTER_UP) { 
			sb.append("(pid ").append( action >> MotionEvent.ACTION_POINTER_ID_SHIFT); 
			sb.append(")" ); 
		} 
		sb.append("[" );
		for (int i = 0; i < event.getPointerCount(); i++) { 
			sb.append("#").append(i); 
			sb.append("(pid ").append(event.getPointerId(i)); 
			sb.append(")=" ).append((int) event.getX(i)); 
			sb.append("," ).append((int) event.getY(i)); 
			if (i + 1 < event.getPointerCount()) 
				sb.append(";"); 
		} 
		sb.append("]" ); 
		Log.d( "slide" , sb.toString()); 
	}
}
