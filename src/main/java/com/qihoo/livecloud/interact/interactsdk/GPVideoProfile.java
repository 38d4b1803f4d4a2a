/*
 * Maps an integer profile level to a capture size, frame rate, encoder bitrate and per-frame
 * delay, with the size turned to portrait or landscape. A single shared instance holds the result.
 * Each getVideoProfile call rewrites its fields in place and returns that same object, so an
 * earlier result changes when the next level is requested.
 */
package com.qihoo.livecloud.interact.interactsdk;

public class GPVideoProfile {
    public static final int VIDEO_PROFILE_240P_3 = 22;
    public static final int VIDEO_PROFILE_240P_4 = 23;
    public static final int VIDEO_PROFILE_360P = 30;
    public static final int VIDEO_PROFILE_360P_3 = 32;
    public static final int VIDEO_PROFILE_360P_4 = 33;
    public static final int VIDEO_PROFILE_360P_6 = 35;
    public static final int VIDEO_PROFILE_360P_9 = 38;
    public static final int VIDEO_PROFILE_480P_3 = 42;
    public static final int VIDEO_PROFILE_480P_6 = 45;
    public static final int VIDEO_PROFILE_480P_8 = 47;
    public static final int VIDEO_PROFILE_480P_9 = 48;
    public static final int VIDEO_PROFILE_720P = 50;
    public static final int VIDEO_PROFILE_720P_3 = 52;

    private int width;
    private int height;
    private int fps;
    private long delay;
    private int encoderBitrate;

    /**
     * Because the constructor applies the 720P_3 entry, fps is 15 or 30 from the start, and the
     * later division in setLevel never divides by zero.
     */
    private static GPVideoProfile profile = new GPVideoProfile();

    private GPVideoProfile() {
        setLevel(VIDEO_PROFILE_720P_3, false);
    }

    /**
     * Returns the same object on every call. Callers should read the getters before asking for
     * another level, because the next call overwrites them.
     */
    public static GPVideoProfile getVideoProfile(int level, boolean isPortrait) {
        profile.setLevel(level, isPortrait);
        return profile;
    }

    private void setLevel(int level, boolean isPortrait) {
        switch (level) {
            case VIDEO_PROFILE_240P_3:
                width = 240;
                height = 240;
                fps = 15;
                encoderBitrate = 140;
                break;
            case VIDEO_PROFILE_240P_4:
                width = 240;
                height = 424;
                fps = 15;
                encoderBitrate = 220;
                break;
            case VIDEO_PROFILE_360P:
                width = 360;
                height = 640;
                fps = 15;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_360P_3:
                width = 360;
                height = 360;
                fps = 15;
                encoderBitrate = 260;
                break;
            case VIDEO_PROFILE_360P_4:
                width = 360;
                height = 640;
                fps = 15;
                encoderBitrate = 600;
                break;
            case VIDEO_PROFILE_360P_6:
                width = 360;
                height = 360;
                fps = 30;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_360P_9:
                width = 360;
                height = 640;
                fps = 15;
                encoderBitrate = 800;
                break;
            case VIDEO_PROFILE_480P_3:
                width = 480;
                height = 480;
                fps = 15;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_480P_6:
                width = 480;
                height = 480;
                fps = 30;
                encoderBitrate = 600;
                break;
            case VIDEO_PROFILE_480P_8:
                width = 480;
                height = 848;
                fps = 15;
                encoderBitrate = 610;
                break;
            case VIDEO_PROFILE_480P_9:
                width = 480;
                height = 848;
                fps = 30;
                encoderBitrate = 930;
                break;
            case VIDEO_PROFILE_720P:
                width = 720;
                height = 1280;
                fps = 15;
                encoderBitrate = 1130;
                break;
            case VIDEO_PROFILE_720P_3:
                width = 720;
                height = 1280;
                fps = 30;
                encoderBitrate = 1710;
                break;
            // An unknown level keeps whatever the previous call stored. For example, after 360P,
            // an unknown level still yields 360x640 at 15 fps, with only the orientation applied
            // again.
            default:
                break;
        }
        // Integer division truncates: 1000 / 15 gives 66 ms and 1000 / 30 gives 33 ms.
        delay = 1000 / fps;
        // Each table entry is sorted into a short and a long side so that the flag alone picks the
        // orientation. For example, 480P_8 comes out as 480x848 in portrait and 848x480 in
        // landscape, while square entries are unaffected.
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        width = isPortrait ? shortSide : longSide;
        height = isPortrait ? longSide : shortSide;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public int getEncoderBitrate() {
        return encoderBitrate;
    }

    /**
     * Milliseconds between frames, derived from fps and truncated, as set in setLevel.
     */
    public long getFrameDelay() {
        return delay;
    }
}
