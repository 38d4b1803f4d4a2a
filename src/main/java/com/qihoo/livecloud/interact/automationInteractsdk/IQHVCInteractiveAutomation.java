/*
 * Defines the option keys that callers put in the extra map given to the automation SDK.
 * QHVCInteractProxy reads OPTION_KEY_ENABLE_VIDEO from the merged options to decide whether video
 * is on. Some keys are fully qualified strings and others are short names.
 */
package com.qihoo.livecloud.interact.automationInteractsdk;

/**
 * 自动化互动用到的参数
 */

public interface IQHVCInteractiveAutomation {

    /**
     * The proxy enables video only when this key's value equals "true" exactly; any other value,
     * or no entry at all, disables video.
     */
    String OPTION_KEY_ENABLE_VIDEO = "com.qihoo.livecloud.interact.automationInteractsdk.OPTION_KEY_ENABLE_VIDEO";

    String OPTION_KEY_INVITED_USER_OPEN_VIDEO = "com.qihoo.livecloud.interact.automationInteractsdk.OPTION_KEY_INVITED_USER_OPEN_VIDEO";

    String OPTION_KEY_LATENCY_MODE = "latency_mode";

    String OPTION_KEY_AUDIO_ENCODER_SAMPLERATE = "audio_encoder_samplerate";

    // 音频音量的回调时间间隔
    String OPTION_KEY_AUDIO_VOLUME_INDICATION_INTERVAL = "com.qihoo.livecloud.interact.automationInteractsdk.OPTION_KEY_AUDIO_VOLUME_INDICATION_INTERVAL";

    // 音量平滑处理
    String OPTION_KEY_AUDIO_VOLUME_INDICATION_SMOOTH = "com.qihoo.livecloud.interact.automationInteractsdk.OPTION_KEY_AUDIO_VOLUME_INDICATION_SMOOTH";
}
