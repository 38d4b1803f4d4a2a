/*
 * Static wrappers that forward attaching a Surface, detaching and rotating, each keyed by frame
 * name, to native code; nlInit has no wrapper.
 */
package com.cyvabex.cloud.video;

import android.view.Surface;

class RenderNative {
    /**
     * Native methods; their library must be loaded before any call.
     */
    static native int nlInit(String name, int mode);
    static native int nlRenderRotate(String frame, int angle);
    static native int nlRenderAdd(Surface surface, String frame);
    static native int nlRenderRemove(String frame);

    static int add(Surface surface, String frame) {
        return RenderNative.nlRenderAdd(surface, frame);
    }

    static int remove(String frame) {
        return RenderNative.nlRenderRemove(frame);
    }

    static int rotate(String frame, int angle) {
        return RenderNative.nlRenderRotate(frame, angle);
    }
}
