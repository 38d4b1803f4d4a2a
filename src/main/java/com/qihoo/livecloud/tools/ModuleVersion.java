/*
 * Keeps the version strings of eight SDK modules in static fields, copied into a preferences store
 * named SP_NAME. init loads all eight stored values into memory. Each setter always updates memory
 * but writes to preferences only once init has created the helper. Getters return the in-memory
 * value, which is "" until init or a setter sets it.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import com.qihoo.livecloud.utils.PreferencesUtils;

public class ModuleVersion {
    private static final String SP_NAME = "livecloud.database.module_version";
    /**
     * Kept only so the preferences helper can be built.
     */
    private static Context mContext;
    private static PreferencesUtils preferencesUtils;

    /**
     * These keys name the stored entries. Renaming one leaves the values saved under the old key
     * unread.
     */
    private final static String KEY_TOOLS_VERSION = "tools_version";
    private final static String KEY_PLAYER_VERSION = "player_version";
    private final static String KEY_LOCALSERVER_VERSION = "localserver_version";
    private final static String KEY_RECORDER_VERSION = "recorder_version";
    private final static String KEY_SCREENCAST_VERSION = "screencast_version";
    private final static String KEY_HOSTIN_VERSION = "hostin_version";
    private final static String KEY_INTERACT_VERSION = "interact_version";
    private final static String KEY_VIDEOEDIT_VERSION = "videoedit_version";

    private static String toolsVersion = "";
    private static String playerVersion = "";
    private static String localServerVersion = "";
    private static String recorderVersion = "";
    private static String screenCastVersion = "";
    private static String hostinVersion = "";
    private static String interactVersion = "";
    private static String videoEditorVersion = "";

    /**
     * The helper is built only on the first call, so later contexts do not change where values are
     * stored, although mContext is replaced each time. Every call reloads all eight values and
     * overwrites memory. Example: setPlayerVersion("x") before init is not saved, and init then
     * replaces it with the stored value.
     */
    public static void init(Context context){
        mContext = context;
        if(preferencesUtils == null){
            preferencesUtils = new PreferencesUtils(mContext, SP_NAME);
        }

        toolsVersion = preferencesUtils.getString(KEY_TOOLS_VERSION);
        playerVersion = preferencesUtils.getString(KEY_PLAYER_VERSION);
        localServerVersion = preferencesUtils.getString(KEY_LOCALSERVER_VERSION);
        recorderVersion = preferencesUtils.getString(KEY_RECORDER_VERSION);
        screenCastVersion = preferencesUtils.getString(KEY_SCREENCAST_VERSION);
        hostinVersion = preferencesUtils.getString(KEY_HOSTIN_VERSION);
        interactVersion = preferencesUtils.getString(KEY_INTERACT_VERSION);
        videoEditorVersion = preferencesUtils.getString(KEY_VIDEOEDIT_VERSION);
    }

    /**
     * Each setter follows the same pattern: update memory first, then write through under its own
     * key if the helper exists.
     */
    public static void setToolsVersion(String version) {
        toolsVersion = version;
        if(preferencesUtils != null){
            preferencesUtils.putString(KEY_TOOLS_VERSION, toolsVersion);
        }
    }

    public static void setPlayerVersion(String version) {
        playerVersion = version;
        if(preferencesUtils != null){
            preferencesUtils.putString(KEY_PLAYER_VERSION, playerVersion);
        }
    }

    public static void setLocalServerVersion(String version){
        localServerVersion = version;
        if(preferencesUtils != null){
            preferencesUtils.putString(KEY_LOCALSERVER_VERSION, localServerVersion);
        }
    };

    public static void setRecorderVersion(String version){
        recorderVersion = version;
        if(preferencesUtils != null){
            preferencesUtils.putString(KEY_RECORDER_VERSION, recorderVersion);
        }
    }

    public static void setScreenCastVersion(String version){
        screenCastVersion = version;
        if(preferencesUtils != null){
            preferencesUtils.putString(KEY_SCREENCAST_VERSION, screenCastVersion);
        }
    }

    public static void setHostinVersion(String version){
        hostinVersion = version;
        if(preferencesUtils != null){
            preferencesUtils.putString(KEY_HOSTIN_VERSION, hostinVersion);
        }
    }

    public static void setInteractVersion(String version){
        interactVersion = version;
        if(preferencesUtils != null){
            preferencesUtils.putString(KEY_INTERACT_VERSION, interactVersion);
        }
    }

    public static void setVideoEditorVersion(String version){
        videoEditorVersion = version;
        if(preferencesUtils != null){
            preferencesUtils.putString(KEY_VIDEOEDIT_VERSION, videoEditorVersion);
        }
    }

    /**
     * Getters never read preferences; they return what init or the last setter left in memory.
     */
    public static String getToolsVersion() {
        return toolsVersion;
    }

    public static String getPlayerVersion() {
        return playerVersion;
    }

    public static String getLocalServerVersion() {
        return localServerVersion;
    }

    public static String getRecorderVersion() {
        return recorderVersion;
    }

    public static String getScreenCastVersion() {
        return screenCastVersion;
    }

    public static String getHostinVersion() {
        return hostinVersion;
    }

    public static String getInteractVersion() {
        return interactVersion;
    }

    public static String getVideoEditorVersion() {
        return videoEditorVersion;
    }
}
