package com.norbelix.mobile.lbs.navi;

/**
 * 导航语音播报：把引擎给出的文字与语音流交给外部 TTS 播放器
 */
class VoicePrompter {
	private AudioPlayerForTTS mPlayer;
	private int mPromptType;
	private boolean mEnabled = true;

	void init(int promptType) {
		mPromptType = promptType;
	}

	void init(int promptType, AudioPlayerForTTS player) {
		mPromptType = promptType;
		mPlayer = player;
		if (mPlayer != null) {
			mPlayer.init();
			mPlayer.setVoicePromptEnable(mEnabled);
		}
	}

	void release() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = null;
	}

	void setEnabled(boolean enabled) {
		mEnabled = enabled;
		if (mPlayer != null)
			mPlayer.setVoicePromptEnable(enabled);
	}

	boolean isEnabled() {
		return mPlayer != null ? mPlayer.isVoicePromptEnable() : mEnabled;
	}

	void setVolume(float volume) {
		if (mPlayer != null)
			mPlayer.setVoiceVolume(volume);
	}

	void discard() {
		if (mPlayer != null)
			mPlayer.discardCurrentVoice();
	}

	boolean checkRole(int role) {
		return mPlayer != null && mPlayer.setSpeakerRole(role);
	}

	boolean addResFile(int id, String filename) {
		return mPlayer != null && mPlayer.addCustomResFile(id, filename);
	}

	int getDuration(String text) {
		return mPlayer != null ? mPlayer.getDuration(text) : 0;
	}

	/**
	 * @return 播放器的结果；关闭播报时为 0，没有播放器时为 -1
	 */
	int playStream(String text, byte[] data) {
		if (mPlayer == null)
			return -1;
		if (!mEnabled)
			return 0;
		return mPlayer.playVoice(text, data);
	}
}
