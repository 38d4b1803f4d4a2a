/*
 * Plays a short ding on onYawn through a SoundPool limited to one stream. The pool is loaded in
 * the constructor, released in onEndLayout and rebuilt in onBeginLayout. The loaded flag tracks
 * whether the sample is ready, so onYawn stays silent until loading completes.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.RelativeLayout;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.control.ViewController;

public class YawnDingController extends ViewController<RelativeLayout> implements SoundPool.OnLoadCompleteListener {

	private SoundPool mSoundPool;
	private int ding;
	private boolean loaded;
	private final Context mContext;

	public YawnDingController(Context context) {
		super();
		mContext = context;
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		ding = mSoundPool.load(context, R.raw.ding, 1);
		mSoundPool.setOnLoadCompleteListener(this);

	}

	@Override
	protected void onBeginLayout() {
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mSoundPool.setOnLoadCompleteListener(this);
			ding = mSoundPool.load(mContext, R.raw.ding, 1);
		}
	}

	@Override
	protected void onEndLayout() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
			// Reset so onYawn stays silent until the rebuilt pool reports a new successful load.
			loaded = false;
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int i, int status) {
		// Status 0 means the sample loaded; any other status leaves playback disabled.
		if (status == 0) {
			loaded = true;
		}
	}

	public void onYawn() {
		if (mSoundPool == null || !loaded) {
			return;
		}
		// Plays once (loop 0) at normal rate, with full volume on the left channel and half on the
		// right.
		mSoundPool.play(ding, 1.0f, 0.5f, 1, 0, 1.0f);
	}

}
