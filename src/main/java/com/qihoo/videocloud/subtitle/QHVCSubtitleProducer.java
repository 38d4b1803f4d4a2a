/*
 * Wraps a native subtitle renderer whose instance lives on a dedicated HandlerThread, where
 * create, destroy and quit requests run in the order they were posted. Callers set the font config
 * and subtitle path, call initThread, then call create with a video path. The worker then reads
 * the video's size, swapping the axes for rotated video, and builds a native instance of that
 * size. getTextureByTime runs on the caller's thread and reads the native handle under the object
 * lock, which the worker also takes when it swaps or clears the handle. mIsCreate tells whether
 * the last create succeeded, and destrory clears it.
 */
package com.qihoo.videocloud.subtitle;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class QHVCSubtitleProducer implements Handler.Callback
{
	private static final String TAG = "QHVCSubtitleProducer";
	private static final int MSG_QUIT = 100;
	private static final int MSG_CREATE = 1;
	private static final int MSG_DESTORY = 2;
	private static final int MSG_CHECK_BUFFER = 3;
	

	private HandlerThread mHandlerThread;
    private Handler mHandler;
    private long mNativeHandle;
    private int mWidth;
    private int mHeight;
    /**
     * Passed to the native create as its cache limit.
     */
    private final int maxCacheNum = 5;
    private String mFontConfigPath;
    private String mSubTitlePath;
    private String mVideoPath;
    private boolean mIsCreate;
    
    /**
     * Shared by all instances and checked inside the class lock, so the libraries load at most
     * once even with concurrent callers.
     */
    private static AtomicBoolean isSoLoaded = new AtomicBoolean(false);

    // Loads the native libraries once per process.
    static void checkSoLoad() {
    	synchronized(QHVCSubtitleProducer.class) {
    		if (isSoLoaded.get()) {
    			return;
    		}
	    	LocalSoLoadManager.getInstance().loadSo("transcore", "viewer", "ffmpeg", "subtitle");
			
			isSoLoaded.set(true);
    	}
    }
    
    int setFontConfig(String fontConfig)
    {
    	mFontConfigPath = fontConfig;
    	return 0;
    }
    
    int setSubtitles(String subtitles)
    {
    	mSubTitlePath = subtitles;
    	
    	return 0;
    }
    
    public void initThread()
    {
    	checkSoLoad();
    	
    	// Repeat calls keep the existing thread and handler.
    	if (mHandlerThread == null)
    	{
    		mHandlerThread = new HandlerThread("QHVCSubtitleProducerThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper(), this);
            
    	}
    }
    
    public void unInitThread()
    {
    	if (mHandlerThread != null)
    	{
    		// Destroy is queued before quit so the native instance is freed on the worker before
    		// its looper stops; clearing mHandlerThread lets a later initThread start a new
    		// thread.
    		mHandler.sendEmptyMessage(MSG_DESTORY);
    		mHandler.sendEmptyMessage(MSG_QUIT);
    		mHandlerThread = null;
    	}
    }
    
    public int create(String uri)
    {
    	mVideoPath = uri;
    	// mHandler is null until initThread has run, so initThread must be called first.
    	mHandler.sendEmptyMessage(MSG_CREATE);
    	return 0;
    }
    
    public boolean isCreate()
    {
    	return mIsCreate;
    }
    
    private native long create(String subTitlePath, String fontConfigPath, int width, int height, int maxCacheNum);

    private native int requestCacheBuffer(long handle);
    
    private native int getCurrentCacheNum(long handle);
    
    private native int getTextureByTime(long handle, long timestamp);
    
    private native int destory(long handle);
    
    public int getTextureByTime(long timestamp) {
    	// -1 means no thread was started, and -2 means no native instance exists yet or it was
    	// destroyed; any other value comes from the native lookup.
    	if (mHandler == null) {
    		return -1;
    	}
    	// The lock keeps the worker from destroying the handle while the native lookup is using
    	// it.
    	synchronized(this) {
    		if (mNativeHandle == 0) {
        		return -2;
        	}
        	long cur = SystemClock.elapsedRealtime();
        	int text = getTextureByTime(mNativeHandle, timestamp);
        	long end = SystemClock.elapsedRealtime();
        	return text;    			
    	}
    }
    
    public int destrory() 
    {
    	if (mHandler != null) {
    		mHandler.sendEmptyMessage(MSG_DESTORY);
    	}
    	// mIsCreate drops at once, before the queued destroy runs, so drawSubtitle stops asking
    	// for textures right away.
    	mIsCreate = false;
    	return 0;
    }
    
    @Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CHECK_BUFFER:
			break;
		case MSG_CREATE:
			long handle = 0;
			// The old handle is taken out under the lock and destroyed outside it, so each reload
			// first frees the previous instance.
			synchronized(this) {
				if (mNativeHandle != 0) {
					handle = mNativeHandle;
					mNativeHandle = 0;
				}
			}
			if (handle != 0) {
				PlayerLogger.i(TAG, "QHVCSubtitleProducer destory before create");
				destory(handle);
			}
			if (TextUtils.isEmpty(mVideoPath)) {
				break;
			}
			// This reads the video's metadata on this worker thread, over the network when the
			// path is not a local file.
			getVideoWidthAndHeight();
			if (!TextUtils.isEmpty(mSubTitlePath) && !TextUtils.isEmpty(mFontConfigPath) && mWidth > 0 && mHeight > 0) {
				int W = mWidth;
				int H = mHeight;
				long created = create(mSubTitlePath, mFontConfigPath, W, H, maxCacheNum);
				synchronized(this) {
					mNativeHandle = created;
				}
				// A zero handle from the native create means failure, after which getTextureByTime
				// returns -2.
				if (mNativeHandle == 0) {
					mIsCreate = false;
					PlayerLogger.e(TAG, String.format(Locale.US, "create failed %s %s %dx%d -> %dx%d", mSubTitlePath, mFontConfigPath, mWidth, mHeight, W, H));
				} else {
					mIsCreate = true;
					PlayerLogger.i(TAG, String.format(Locale.US, "create success %s %s %dx%d -> %dx%d", mSubTitlePath, mFontConfigPath, mWidth, mHeight, W, H));
				}
			} else {
				PlayerLogger.e(TAG, String.format(Locale.US, "create failed %s %s %d %d", mSubTitlePath, mFontConfigPath, mWidth, mHeight));
			}
			break;
		case MSG_DESTORY:
			synchronized(this) {
				if (mNativeHandle != 0) {
					destory(mNativeHandle);
					mNativeHandle = 0;
				}
			}
			PlayerLogger.i(TAG, "destory");
			break;
		case MSG_QUIT:
			{
				// Quitting the looper ends the HandlerThread, and any messages still queued are
				// dropped.
				msg.getTarget().getLooper().quit();
				PlayerLogger.i(TAG, "MSG_QUIT");
				break;
			}
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and the plain Handler
		// used here does nothing in it.
		return false;
	}

    private void getVideoWidthAndHeight() 
	{
    	MediaMetadataRetriever retriever =  new  MediaMetadataRetriever();
  	  	try 
  	  	{  
  		   if(mVideoPath != null)
  		   {
  			   	HashMap<String,String> headers = null; 
	  		   	headers =  new  HashMap<String,String>(); 
	  		  	headers.put( "User-Agent" ,  "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1" );
	  		  	// Paths starting with '/' are read as local files; anything else goes through the
	  		  	// overload that takes headers, with a fixed User-Agent.
	  		  	if (mVideoPath.startsWith("/")) {
	  		  		retriever.setDataSource(mVideoPath);
	  		  	} else {
	  		  		retriever.setDataSource(mVideoPath, headers);
	  		  	}
  		   }
  		   
  		   String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
  		   String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
  		   
  		   // A missing rotation, width or height makes Integer.valueOf throw, and the catch turns
  		   // that into a 0x0 size, which blocks native creation.
  		   int videorotateParam = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
  		   // For 90 or 270 degrees the axes swap: a 1920x1080 stream tagged 90 gives mWidth 1080
  		   // and mHeight 1920.
  		   if (videorotateParam == 90 || videorotateParam == 270) {
	  		   mWidth = Integer.valueOf(height);
	  		   mHeight = Integer.valueOf(width);
  		   } else {
	  		   mWidth = Integer.valueOf(width);
	  		   mHeight = Integer.valueOf(height);
  		   }
  		}
  	   catch(Exception e) 
  	   {
  		   e.printStackTrace(); 
  		   mWidth = 0;
  		   mHeight = 0;
  	   } 
  	   finally 
  	   {
  		   retriever.release();
  	   }
  	   
    }
}
