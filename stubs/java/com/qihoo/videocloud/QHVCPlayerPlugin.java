package com.qihoo.videocloud;

/**
 * Stand-in for the player SDK's plug-in loader. The stand-in player is built in, so this only
 * records whether the caller wants the default (downloaded) decoder plug-in.
 */
public class QHVCPlayerPlugin {

    private static final QHVCPlayerPlugin INSTANCE = new QHVCPlayerPlugin();

    private boolean defaultPluginInstalled = true;

    public static QHVCPlayerPlugin getInstance() {
        return INSTANCE;
    }

    public void setDefaultPluginInstalled(boolean installed) {
        defaultPluginInstalled = installed;
    }
}
