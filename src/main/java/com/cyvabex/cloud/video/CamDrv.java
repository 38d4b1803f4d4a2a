/*
 * Camera capture built on native calls, keeping one slot per capture id for the name of the open
 * native session. configure opens a session and fills its slot, and openCamera stops that session
 * and clears the slot. release stops every open session, while startCapture passes its options to
 * native code as a rotation angle. The slot array is the only state, and it decides whether an
 * open or a stop is allowed.
 */
package com.cyvabex.cloud.video;

import android.content.Context;

import org.json.JSONObject;

class CamDrv extends CameraCapture2 {
    static native int camdrvInit(String camdrvClass, int apiLevel);
    static native int camdrvTerm();
    // capturer name, id, facing, rotation, width, height, framerate
    private static native int camdrvOpen(String capturerId, int id, int facing, int rotation, int w, int h, int fps);
    private static native int camdrvStop(int id);
    static native int camdrvRotateAngle(int id, int angle);

    /**
     * Slots for ids 0 to 15, each holding the open session's name or null; ids from 16 up are
     * always refused.
     */
    private String [] sessions = new String[16];

    CamDrv(Context context) {
        super(context);
    }

    @Override
    int configure(String name, int facing, int rotation, int landscape) {
        int id = getCaptureId(name);
        // A second configure for an id already in use fails with -1, so one id never gets two
        // native sessions.
        if (id < 0 || id >= sessions.length || sessions[id] != null) {
            ZmfVideo.logError("video capture alread start!");
            return -1;
        }

        int [] info = new int[3];
        getCaptureInfo(name, info);

        // info[0] equal to 1 becomes 1, and any other value becomes -1; info[1], facing, rotation
        // and landscape follow in that order.
        int result = camdrvOpen(name, id, info[0] == 1 ? 1 : -1, info[1], facing, rotation, landscape);
        if (result < 0) {
            ZmfVideo.logError("camdrvOpen failed!");
            return result;
        }
        // The slot is filled only after a successful native open, so a failed open leaves it free
        // for a retry.
        sessions[id] = name;
        return 0;
    }

    @Override
    int openCamera(String name) {
        int id = getCaptureId(name);
        if (id < 0 || id >= sessions.length || sessions[id] == null) {
            ZmfVideo.logError("video capture alread stop!");
            return -1;
        }
        // The slot is cleared and the stop callback fires even if camdrvStop returns a negative
        // value, which is then returned.
        int ret = camdrvStop(id);
        sessions[id] = null;
        ZmfVideo.onCaptureDidStop(name);
        return ret;
    }

    @Override
    int release() {
        // Native stop results are ignored here, and 0 is always returned.
        for (int i = 0; i < sessions.length; i++) {
            if (sessions[i] != null) {
                camdrvStop(i);
                ZmfVideo.onCaptureDidStop(sessions[i]);
                sessions[i] = null;
            }
        }
        return 0;
    }

    @Override
    int startCapture(String name, int options) {
        int id = getCaptureId(name);
        // Only the id range is checked, not whether a session is open.
        if (id < 0 || id >= sessions.length) {
            return -1;
        }
        return camdrvRotateAngle(id, options);
    }

    @Override
    int handleCommand(int command, JSONObject object, Object[] out) {
        // A null object becomes an empty string, and out is left untouched.
        return Zmf.onCaptureEnhance(command, object != null ? object.toString() : "");
    }
}
