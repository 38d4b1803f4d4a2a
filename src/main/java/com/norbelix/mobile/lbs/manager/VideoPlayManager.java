/*
 * Drives a single video player bound to one texture view, as a process-wide singleton. playVideo
 * either restarts the player already loaded with that URL or closes it and builds a new one in
 * live. live wires the player's callbacks and starts asynchronous preparation; playback then
 * starts on its own once the player is prepared. Two pause/resume pairs keep separate flags:
 * pauseVideo/resumeVideo use isPlaying, and the scroll visibility calls use isSrollPlaying.
 * Progress callbacks record the total time that seekTo scales against. playerClose tears
 * everything down and notifies the close listener.
 */
package com.norbelix.mobile.lbs.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.QHVCPlayerPlugin;
import com.qihoo.videocloud.view.QHVCTextureView;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayManager {
	private QHVCTextureView playView;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile VideoPlayManager instance;

	private IQHVCPlayerAdvanced qhvcPlayer;

	/**
	 * Only the first caller to get the lock builds the instance and runs liveProxy once; any
	 * exception from liveProxy is swallowed.
	 */
	public static VideoPlayManager getInstance() {
		if(instance == null)
		{
			synchronized(VideoPlayManager.class)
			{
				if (instance == null) {
					instance = new VideoPlayManager();

					try {
						instance.liveProxy();
					} catch (Exception e) {
					}

				}
			}
		}
		return instance;
	}
	
	/**
	 * True only when a player exists and is not paused; this is separate from the isPlaying field.
	 */
	public boolean isPlaying()
	{
		if (qhvcPlayer == null || qhvcPlayer.isPaused())
		{
			return false;
		}
		return true;
	}
	
	private VideoPlayManager() {
	}

	String Tag = "VideoPlayManager";
	
	/**
	 * An empty string means no player is loaded; playerClose resets it to this.
	 */
	String lasturl = "";
	/**
	 * Total duration as reported by the progress callback; it stays 0 until the first progress
	 * report.
	 */
	int totalTime = 0;
	boolean isMute = false;
	boolean isPlaying = false;
	boolean playViewVisible = true;
	/**
	 * Set only when a scroll pause stopped a video that was playing, so that only that pause is
	 * undone when the view becomes visible again.
	 */
	boolean isSrollPlaying = false;
	
	/**
	 * url must not be null. When it matches the loaded URL, the existing player is started and
	 * false is returned; otherwise a new player is built and true is returned.
	 */
	public boolean playVideo(String url, QHVCTextureView view) 
	{
		IOUtils.log(Tag, "playVideo  url: " + url + " lasturl " + lasturl);

		if(url.equals(lasturl))
		{
			qhvcPlayer.start();
			return false;
		}
		else
		{
			// The old player is closed before playView is replaced, because playerClose stops
			// rendering on the view it was playing into.
			playerClose();
			lasturl = url;
			playView = view;
			
			live(playView.getContext());
			return true;
		}
	}
	
	public void pause() {
		// Needs a loaded player, because qhvcPlayer is used without a null check.
		qhvcPlayer.pause();
	}
	
	public void scrollPlayViewVisilbe(boolean visilbe)
	{
		playViewVisible = visilbe;
		
		if (playViewVisible == true)
		{
			scrollResumePlay();
		}
		else
		{
			scrollPausePlay();
		}
	}
	
	void scrollResumePlay()
	{
		// Resumes only if scrollPausePlay paused it, so a video the user paused stays paused.
		if (qhvcPlayer != null && qhvcPlayer.isPaused() && isSrollPlaying)
		{
			IOUtils.log(Tag, "scrollResumePlay start");

			qhvcPlayer.start();
			isSrollPlaying = false;
		}
	}
	
	void scrollPausePlay() 
	{
		if (qhvcPlayer != null && qhvcPlayer.isPlaying()) {

			if (qhvcPlayer.isPlaying())
				isSrollPlaying = true;
			else
				isSrollPlaying = false;

			qhvcPlayer.pause();
		}
	}
	
	public void resumeVideo()
	{
		// Restarts only when pauseVideo found the video playing before it paused it.
		if (qhvcPlayer != null && qhvcPlayer.isPaused() && isPlaying)
		{
			IOUtils.log(Tag, "resumeVideo start");
			qhvcPlayer.start();
		}
	}
	
	public void pauseVideo()
	{
		if (qhvcPlayer != null) {

			if (qhvcPlayer.isPlaying())
				isPlaying = true;
			else
				isPlaying = false;
			
			qhvcPlayer.pause();
			
			// Clearing this stops a later scroll-visible call from restarting a video that was
			// paused here.
			isSrollPlaying = false;
		}
	}
	
	public void seekTo(int progress)
	{
		// progress is a percentage: with progress 50 and totalTime 120 the seek goes to 60.
		// Multiplying before dividing keeps integer precision; before any progress report
		// totalTime is 0, so every seek goes to 0.
		if (qhvcPlayer != null)
			qhvcPlayer.seekTo(progress * totalTime / 100);
	}
	
	public void setMute(boolean mute)
	{
		isMute = mute;
	}
	
	public boolean isMute()
	{
		return isMute;
	}
	
	private void live(Context context) {

		IOUtils.log(Tag, "live");

		// Each call builds a new player with the current mute setting and links it to playView in
		// both directions.
		qhvcPlayer = new QHVCPlayer(context);
		qhvcPlayer.setMute(isMute);
		
		playView.onPlay();
		playView.setPlayer(qhvcPlayer);
		qhvcPlayer.setDisplay(playView);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
		params.put("com.qihoo.videocloud.QHVCPlayer.renderMode", 2);
		qhvcPlayer.setDataSource(1, lasturl, "driving_media", params);
		qhvcPlayer.setOnAudioPCMListener(new IQHVCPlayerAdvanced.OnAudioPCMListener() {

			@Override
			public void onAudioPCM(int streamType, int codecId,
					ByteBuffer bufAddr, long decPtsMs, int bitsPerSample,
					int compressionSize, int samplingRate) {

			}
		});

		qhvcPlayer.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {

			@Override
			public void onPrepared() {
				IOUtils.log(Tag, "start");
				// Playback begins as soon as preparation finishes, with no call needed from
				// outside.
				qhvcPlayer.start();
			}
		});

		qhvcPlayer.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {

			@Override
			public void onVideoSizeChanged(int typ, int width, int height) {

				IOUtils.log(Tag, "onVideoSizeChanged ");

				if (playView != null)
					playView.setVideoRatio((float) width / height);

				if (statusListener != null) {
					statusListener.onPrepared();
				}
			}
		});

		qhvcPlayer.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {

			@Override
			public void onInfo(int streamType, int what, int extra) {

				IOUtils.log(Tag, "onInfo " + what);

				// Only codes 2010 and 2014 act on the view; the other codes are just logged.
				if (what == 2001) {

				} else if (what == 2013) {

				} else if (what == 2010) {
					if (playView != null && qhvcPlayer != null
							&& !qhvcPlayer.isPaused()) {
						playView.render_proc(1, 0);
					}
				} else if (what == 2014) {

					if (playView != null) {
						playView.pauseSurface();
					}
				}
			}
		});
		
		qhvcPlayer.setOnProgressChangeListener(new IQHVCPlayer.onProgressChangeListener() {
			
			@Override
			public void onProgressChange(int decodeType, int total_time_s, int currentPostion_s) {
				IOUtils.log(Tag, "onProgressChange");
				if (statusListener != null) {
					statusListener.onProgressChange(total_time_s, currentPostion_s);
				}

				// The total is stored after the listener has been told, and it is what seekTo
				// scales against.
				totalTime = total_time_s;
			}

		});
		
		qhvcPlayer.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(int errorType) {
				IOUtils.log(Tag, "onCompletion");
				if (qhvcPlayer != null) {
					// On completion the player rewinds to the start and pauses but stays loaded,
					// so it can be played again; clearing isPlaying stops resumeVideo from
					// restarting it.
					qhvcPlayer.seekTo(0);
					qhvcPlayer.pause();
					isPlaying = false;
					
					if (statusListener != null) {
						statusListener.onCompletion();
					}
				}
			}
		});		

		try {
			IOUtils.log(Tag, "prepareAsync");

			// An IllegalStateException here is logged and shown briefly in a toast; the new player
			// stays assigned.
			qhvcPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			Log.e(Tag, e.getMessage());
			Toast.makeText(context, "prepareAsync 异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Acts only when a player exists, and the close listener is only notified in that case.
	 * Resetting lasturl makes the next playVideo build a new player, even for the same URL.
	 */
	public void playerClose() {

		if (qhvcPlayer != null) {
			this.playView.stopRender();
			qhvcPlayer.stop();
			qhvcPlayer.release();

			qhvcPlayer = null;

			lasturl = "";
			
			isSrollPlaying = false;
			isPlaying = false;
			
			if (closeListener != null) {
				closeListener.onPlayClose();
			}
		}

	}

	public interface PlayStatusListener {

		void onPrepared();
		void onCompletion();
		void onProgressChange(int totalTime_s, int currentPostion_s);

	}
	
	PlayStatusListener statusListener;

	public void setPlayStatusListener(PlayStatusListener listener) {
		statusListener = listener;
	}

	public interface PlayCloseListener {

		void onPlayClose();
	}

	PlayCloseListener closeListener;

	public void setPlayCloseListener(PlayCloseListener clistener) {
		closeListener = clistener;
	}

	/**
	 * Marks the player's default plugin as not installed; any failure is only printed.
	 */
	private void liveProxy() {
		try {
			QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
}
