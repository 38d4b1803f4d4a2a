package com.almefen.q360.netlib.core.tts;

/**
 * 功能：提供默认的语音合成接口的实现类
 */
public class DefaultTTS extends TTS {
}
