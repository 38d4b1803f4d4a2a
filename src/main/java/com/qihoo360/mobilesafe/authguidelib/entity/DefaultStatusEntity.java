package com.qihoo360.mobilesafe.authguidelib.entity;

import android.content.Intent;

import java.util.Map;

/**
 * What the host app knows about one ROM (by its report hit code): the settings screen to open for
 * each auth code, and the extra text handed to the UI callback when one is opened.
 */
public class DefaultStatusEntity {

    private final int romId;
    private final Map<Integer, Intent> intentMap;
    private final String uiJumpExtraParam;

    public DefaultStatusEntity(int romId, Map<Integer, Intent> intentMap, String uiJumpExtraParam) {
        this.romId = romId;
        this.intentMap = intentMap;
        this.uiJumpExtraParam = uiJumpExtraParam;
    }

    public int getRomId() {
        return romId;
    }

    public Map<Integer, Intent> getIntentMap() {
        return intentMap;
    }

    public String getUiJumpExtraParam() {
        return uiJumpExtraParam;
    }
}
