package com.qihoo.pushsdk.safe;

import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageModel;

/**
 * Stand-in for the push SDK's check of messages that arrive through a maker's channel: a message
 * is taken only with an id and something to show.
 */
public class PushMessageVerify {

    public static boolean vivoMessageVerify(PushMessageModel model) {
        return verify(model);
    }

    public static boolean oppoMessageVerify(PushMessageModel model) {
        return verify(model);
    }

    /** Maker channels hand missing extras over as null; the SDK passes them on as "". */
    public static String getManufacturerStringResult(String value) {
        return value == null ? "" : value;
    }

    private static boolean verify(PushMessageModel model) {
        return model != null && !TextUtils.isEmpty(model.messageId)
                && !(TextUtils.isEmpty(model.title) && TextUtils.isEmpty(model.description));
    }
}
