package com.teltario.wifi.go.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;

import lib.com.asus.common.CommonFunc;
import lib.com.asus.thread.ThreadCtrlBase;

/**
 * Loads scaled thumbnails on a worker thread and caches them by path through soft references.
 * Results are delivered on the handler's thread.
 */
public class AsyncImageLoader  implements ThreadCtrlBase.ThreadRunListener  {
	private  ImageCallback m_ImgCB = null;
	private int iTargetWidth= 100;
	private int iTargetHeight=100;
	// thread
	protected ThreadCtrlBase mTH_GetTN = null;
	protected final static int iTHID_GET_TN = 24577;	
	// list
	private HashMap<String,SoftReference<Bitmap>>mapUrlImage;
	/**
	 * Queue of paths waiting to load. It is shared between the caller and the worker, so every
	 * access locks it.
	 */
	private LinkedList<String>listFilePath;
	// handler
    final Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message message) {
			// Without a callback, loaded images are neither cached nor delivered.
			if( m_ImgCB != null ) {
				AsyncImageObject m_ImgObj= (AsyncImageObject)message.obj;
				mapUrlImage.put(m_ImgObj.strUrl,new SoftReference<Bitmap>(m_ImgObj.imgTN)); // save to list
				m_ImgCB.imageLoaded(m_ImgObj.imgTN, m_ImgObj.strUrl);		
			}
		}
    };

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageTN, String strPath);
    }
	
    /**
     * 
     * @param iTargetWidthIn int, width
     * @param iTargetHeightIn int, height
     * @param imageCallback ImageCallback, callback function
     */
	public AsyncImageLoader(int iTargetWidthIn,int iTargetHeightIn, ImageCallback imageCallback) {
		// The target size sets the final bitmap size exactly. Images are stretched to it, so the
		// aspect ratio is not kept.
		iTargetWidth = iTargetWidthIn;
		iTargetHeight = iTargetHeightIn;
		mapUrlImage = new HashMap<String,SoftReference<Bitmap>>();
		listFilePath= new LinkedList<String>();
		m_ImgCB = imageCallback;
		// start thread for loading
		this.StartGetTNThread();
	}

	/**
	 * Stops the worker thread. Paths still in the queue are not loaded.
	 */
	public void Destroy(){
		// stop thread
		StopGetTNThread();
	}

	/**
	 * 
	 * @param imageUrl String, file path
	 * @return Bitmap, if list already exists, or null
	 */
    public Bitmap loadImage(String imageUrl) {
        // search for thread and image list
        if (mapUrlImage.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = mapUrlImage.get(imageUrl);
            // A cache hit whose bitmap was collected falls through and is queued again.
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        synchronized( listFilePath ) {
        	// A cache miss returns null now. The image arrives later through imageLoaded, and the
        	// same path may be queued more than once.
        	listFilePath.add(imageUrl);
        }
        return null;
    }

    /**
     * 
     * @param url String, file path
     * @param iTargetWidth int, width
     * @param iTargetHeight int, height
     * @return Bitmap
     */
	public static Bitmap loadImageFromUrl(String url, int iTargetWidth, int iTargetHeight){
		Bitmap m_Img = null;
		Bitmap m_ImgScaled = null;
		File m_File = new File(url);
		// query file type
		int iFileType = WGCommonFunc.getInstance().GetFileType(m_File);
		if( iFileType == WGCommonFunc.FILETYPE_IMAGE ){
			// image file
			BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
			// The first decode reads only the dimensions, so no pixel memory is allocated.
			bmpOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(url, bmpOptions);
			// determine the sample size
			int iCurHeight = bmpOptions.outHeight;
		    int iCurWidth = bmpOptions.outWidth;
		    int iSampleSize = 1;
		    if (iCurHeight > iTargetHeight || iCurWidth > iTargetWidth) {
		        final int iSampleSizeWidth = Math.round((float)iCurWidth / (float)iTargetWidth);
		        final int iSampleSizeHeight = Math.round((float)iCurHeight / (float)iTargetHeight);
		        // The smaller ratio is used so the sampled image stays at least near the target on
		        // both sides. For example, a 4000x3000 image at a 100x100 target gives round(40)
		        // and round(30), so the sample size is 30.
		        iSampleSize = Math.min(iSampleSizeWidth, iSampleSizeHeight);
		        if( iSampleSize < 1 ) iSampleSize = 1;
		    }

		    bmpOptions.inSampleSize = iSampleSize;
		    bmpOptions.inJustDecodeBounds = false;
			m_Img = BitmapFactory.decodeFile(url, bmpOptions);
			// resize to target sizze
			if( m_Img != null ) m_ImgScaled = Bitmap.createScaledBitmap(m_Img, iTargetWidth, iTargetHeight, false);
		} else if( iFileType == WGCommonFunc.FILETYPE_VIDEO ){
			// video file
			m_Img = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MICRO_KIND);
			if( m_Img != null ) m_ImgScaled = Bitmap.createScaledBitmap(m_Img, iTargetWidth, iTargetHeight, false);
		} 

		// The full-size source is recycled once a separate scaled copy exists. Only the scaled
		// copy is returned.
		if (m_Img != null && m_Img != m_ImgScaled){
	    	m_Img.recycle();			
		}
		// recycle it's memory immediate
        System.gc();
		return m_ImgScaled;
	}
	
	private void StartGetTNThread(){
		// Stops any running worker first, so only one loader thread exists per instance.
		StopGetTNThread();
		mTH_GetTN = new ThreadCtrlBase(iTHID_GET_TN, this, false);
		mTH_GetTN.startThread();		
	}
	
	private void StopGetTNThread(){
		if( mTH_GetTN != null ){
			mTH_GetTN.stopThread();
			mTH_GetTN=null;
		}		
	}
	
	@Override	// ThreadRunListener
	public void ThreadRun(int iID) {
		// Each call handles at most one queued path, then sleeps for 10 ms.
		if( iID == iTHID_GET_TN ){
			// any item in list?
			int iListSize;
			synchronized( listFilePath ) {
				iListSize = listFilePath.size();
			}
			if( iListSize >0 ){
				// remove the first file path
				AsyncImageObject m_ImageObj = new AsyncImageObject();
				synchronized( listFilePath ) {
					// The size check and the removal are done under separate locks. This is safe
					// only while this worker is the sole remover from the queue.
					m_ImageObj.strUrl = listFilePath.removeFirst();		
				}
				// load the thumbnail image
				m_ImageObj.imgTN = loadImageFromUrl(m_ImageObj.strUrl, iTargetWidth, iTargetHeight);	
				if( m_ImageObj.imgTN != null ){
					// send message to let UI update
			        Message message = handler.obtainMessage(0, m_ImageObj);  
			        handler.sendMessage(message); 
				}
				
			}
			CommonFunc.getInstance().sleep(10);
		}
	}
	
}
