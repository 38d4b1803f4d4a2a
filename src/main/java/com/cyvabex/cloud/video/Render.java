/*
 * Contract for a video renderer that draws named frames: each frame is added with a z-order and
 * fill mode, then moved, mirrored, frozen, queried or removed, while the renderer as a whole is
 * started, stopped and rotated.
 */
package com.cyvabex.cloud.video;

import org.json.JSONObject;

public interface Render {
    boolean has(String frame);

    boolean isActive();

    int videoRenderStart();

    int videoRenderAdd(String frame, int zOrder, int fillMode);

    int videoRenderReplace(String frame, String newFrame);

    int videoRenderFillMode(String frame, int fillMode);

    int videoRenderRemove(String frame);

    int videoRenderRemoveAll();

    int videoRenderStop();

    /**
     * GLView reads the four edges as fractions of the view, with y growing downward.
     */
    int videoRenderMove(String frame, float left, float top, float right, float bottom);

    int videoRenderRotate(int rotation);

    int videoRenderMirror(String frame, int mirrorMode);

    int videoRenderFreeze(String frame, boolean freezed);

    float[] videoRenderRectPara(String frame);

    int videoRenderActualFillMode(String frame);

    int videoRenderMatch(String frame, int type, JSONObject settings, Object[] index);

    int videoRenderGetLocation(String frame, float[] location);

    int videoRenderEffect(String frame, int type, JSONObject settings, Object[] second);
}
