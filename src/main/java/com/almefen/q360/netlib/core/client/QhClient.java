/*
 * Abstract client that loads the native-lib library when the class is first initialised and
 * declares native calls for setup, recognition, parameter updates and barge-in or voice-print
 * state. Subclasses supply initialize and setParams2Jni and implement the connection-event,
 * media-player and recognition-store interfaces.
 */
package com.almefen.q360.netlib.core.client;

import com.almefen.q360.netlib.core.H2ConnectManager.ConnectEventListener;
import com.almefen.q360.netlib.core.QSRConfig;
import com.almefen.q360.netlib.core.ifaces.MediaPlayerService;
import com.almefen.q360.netlib.core.ifaces.RecognizeStore;

public abstract class QhClient implements ConnectEventListener, MediaPlayerService, RecognizeStore {

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * 初始化client
     */
    public abstract void initialize();

    /**
     * 设置相关参数给JNI
     */
    public abstract void setParams2Jni(QSRConfig config);

    public native void synchronizeState();

    public native void init(String json);

    public native void recognize();

    public native void updateParameters(String json);

    public native void setState(int bargeIn, int voicePrint);
}
