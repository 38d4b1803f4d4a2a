package com.norbelix.mobile.lbs.navi;

/**
 * 外部 TTS 播放器：导航语音经 VoicePrompter 交给它播报
 */
public interface AudioPlayerForTTS {
	void init();

	/**
	 * @return 大于 0 表示已播报
	 */
	int playVoice(String text, byte[] data);

	/**
	 * @return 播报这段文字所需的毫秒数
	 */
	int getDuration(String text);

	boolean addCustomResFile(int type, String filename);

	void setVoiceVolume(float volume);

	void setStreamType(int type);

	void setVoicePromptEnable(boolean enable);

	boolean isVoicePromptEnable();

	void stop();

	void release();

	boolean setSpeakerRole(int role);

	void discardCurrentVoice();
}
