/*
 * Audio backend in which every start and stop calls a native method that takes no arguments.
 * Device name, rate and the other parameters therefore play no part in which stream is started or
 * stopped. Each native result is returned unchanged.
 */
package com.cyvabex.cloud.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

class AudioOpenSLES extends AudioBackend {

    static native int slInit(String audioClass, int apiLevel);
    static native int slOutputStart();
    static native int slOutputStop();
    static native int slInputStart();
    static native int slInputStop();

    /**
     * TargetApi only quiets lint checks against JELLY_BEAN_MR1; it adds no runtime guard on the
     * platform version.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    AudioOpenSLES(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        ZmfAudio.logInfo("Use OpenSL Audio");
    }

    @Override
    int startOutput(String name, int rate, int flag) {
        return slOutputStart();
    }

    @Override
    int stopOutput(String name) {
        return slOutputStop();
    }

    @Override
    int stopOutput() {
        return slOutputStop();
    }

    @Override
    int startInput(String name, int rate, int priority, int configture, int show) {
        // The name, rate, priority, configture and show arguments are all dropped here.
        return slInputStart();
    }

    @Override
    int stopInput(String name) {
        return slInputStop();
    }

    @Override
    int stopInput() {
        return slInputStop();
    }
}
