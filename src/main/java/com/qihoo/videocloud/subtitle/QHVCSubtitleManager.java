/*
 * Keeps the subtitle settings for one video and turns them into textures blended over the frame.
 * setVideoPath and setFontConfig only store values. setSubtitles and a successful switchSubtitles
 * call loadAsync, which hands the chosen track to a QHVCSubtitleProducer that builds its native
 * instance on its own thread. drawSubtitle asks the producer for the texture at the player's
 * current position, so setPlayer must come first. drawSubtitle and freeGLSource both make GLES20
 * calls and need the same GL context.
 */
package com.qihoo.videocloud.subtitle;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.BaseShader;
import com.qihoo.videocloud.QHVCPlayer;

public class QHVCSubtitleManager
{
	private QHVCSubtitleProducer mSubProducer = new QHVCSubtitleProducer();
	private String[] mArraySubtitles;
	private String mVideoPath;
	private String mFontConfig;
	/**
	 * Index into mArraySubtitles of the active track; a negative value means subtitles are off.
	 */
	private int mCurrentIndex;
	/**
	 * Texture id kept from the last drawSubtitle, or -1 when none is held.
	 */
	private int mSubtitleTextId = -1;
	private QHVCPlayer mPlayer;
	private boolean mUseSubtitle = false;
	
	
	public synchronized int setVideoPath(String videoPath)
	{
		mVideoPath = videoPath;
		return 0;
	}
	
	public synchronized int setFontConfig(String fontConfig)
	{
		mFontConfig = fontConfig;
		return 0;
	}
	
	public synchronized int setSubtitles(String[] subtitles, int currentIndex)
	{
		mArraySubtitles = subtitles;
		mCurrentIndex = currentIndex;
		mUseSubtitle = true;
		loadAsync();
		return 0;
	}
	
	public boolean useSubtitle()
	{
		return mUseSubtitle;
	}
	
	public synchronized void setPlayer(QHVCPlayer player)
	{
		mPlayer = player;
	}
	
	public synchronized int switchSubtitles(int index)
	{
		int ret = -1;
		// Asking for the track that is already active returns -1 without reloading.
		if (mCurrentIndex == index) {
			return ret;
		}
		if (mArraySubtitles == null) {
			PlayerLogger.e("LiveCloudPlayer", "QHVCSubtitleManager switchSubtitles failed mArraySubtitles==null");
			return ret;
		}
		
		// An index past the end fails: with three tracks, index 3 returns -1 and keeps the current
		// track.
		if (index > mArraySubtitles.length - 1) {
			PlayerLogger.e("LiveCloudPlayer", "QHVCSubtitleManager switchSubtitles failed 数组越界");
			return ret;
		}
		
		
		// A negative index turns subtitles off by destroying the native instance. mCurrentIndex
		// takes the negative index.
		if (index < 0) {
			mSubProducer.destrory();
			mCurrentIndex = index;
		} else {
			mCurrentIndex = index;
			loadAsync();
		}
		
		ret = 0;
		return ret;
	}
	
	public synchronized int drawSubtitle()
	{
		int id = -1;
		if (mSubProducer.isCreate() && mPlayer != null) {
			id = mSubProducer.getTextureByTime(mPlayer.getCurrentPosition());
		}
		// When the id changes, including to a negative no-texture value, the previous texture is
		// deleted before the new one is kept.
		if (mSubtitleTextId != id && mSubtitleTextId >= 0) {
			GLES20.glDeleteTextures(1,  new int[]{mSubtitleTextId} , 0);
		}
		if (id >= 0) {
			if (baseShader == null) {
				baseShader = new BaseShader();
			}
			GLES20.glEnable(GLES20.GL_BLEND);
			// Premultiplied-alpha blending: the source is added as-is and the destination is
			// scaled by one minus source alpha.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			baseShader.onDraw(id, 0, 0, 0, 0, 0);
		}
		mSubtitleTextId = id;
		
		// The result is 0 whether or not a subtitle was drawn.
		id = 0;
		return id;
	}
	
	public synchronized void freeGLSource()
	{
		if (baseShader != null) {
			baseShader.releaseShader();
			baseShader = null;
		}
		
		if (mSubtitleTextId >= 0) {
			GLES20.glDeleteTextures(1, new int[]{mSubtitleTextId}, 0);
			mSubtitleTextId = -1;
		}
	}
	
	public synchronized void destory()
	{
		mUseSubtitle = false;
		mSubProducer.unInitThread();
	}

	private BaseShader baseShader;
	
	private void loadAsync()
	{
		if (mArraySubtitles == null) {
			return;
		}
		
		if (mCurrentIndex >= mArraySubtitles.length || mCurrentIndex < 0) {
			return;
		}
		// The thread starts before the empty-value checks, so a failed load still leaves the
		// producer thread running until destory.
		mSubProducer.initThread();

		if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mFontConfig) || TextUtils.isEmpty(mArraySubtitles[mCurrentIndex])) {
			PlayerLogger.e("LiveCloudPlayer", "QHVCSubtitleManager loadAsync failed " + mVideoPath);
			return;
		}
		
		mSubProducer.setFontConfig(mFontConfig);
		mSubProducer.setSubtitles(mArraySubtitles[mCurrentIndex]);
		mSubProducer.create(mVideoPath);
	}
}
