/*
 * Adapts a BaseVideoRenderer, which draws onto the given Surface, to Agora's IVideoSink so the
 * engine can deliver remote video frames to it. Every lifecycle and consume call is forwarded to
 * the renderer. Before the engine initialises the sink, init must supply the shared EGL context,
 * and the buffer type and pixel format must be set. Otherwise onInitialize passes a null context,
 * and the getters throw.
 */
package com.qihoo.livecloud.interact.sdk.agora.mediaio;

import android.content.Context;
import android.view.Surface;

import com.qihoo.livecloud.interact.utils.InteractLogger;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.mediaio.BaseVideoRenderer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;

public class QHVCRemoteVideoHelper implements IVideoSink {
    private BaseVideoRenderer mRender ;
    private EglBase.Context mEglContext;
    private static final String TAG = "QHVCRemoteVideoHelper";
    /**
     * Only the surface is used here; the Context argument is not stored.
     */
    public QHVCRemoteVideoHelper( Context context, Surface surface) {
         mRender = new BaseVideoRenderer(TAG);
        mRender.setRenderSurface(surface);
    }
    /**
     * Stores the context only. It reaches the renderer when onInitialize runs, so init must come
     * first.
     */
    public void init(EglBase.Context sharedContext){
        mEglContext = sharedContext;
    }
    public void setBufferType(MediaIO.BufferType type){
        mRender.setBufferType(type);
    }
    public void setPixelFormat(MediaIO.PixelFormat texture){
        mRender.setPixelFormat(texture);
    }
    public void setMirror(boolean isMirror){
        // Mirroring goes through the renderer's EGL render object.
        mRender.getEglRender().setMirror(isMirror);
    }

    @Override
    public boolean onInitialize() {
        mRender.init(mEglContext);
        return true;
    }

    @Override
    public boolean onStart() {
        InteractLogger.i("LiveCloudInteract","LiveCloudInteract, onStart()...");
        // Reports to the engine whether the renderer actually started.
        return mRender.start();
    }

    @Override
    public void onStop() {

        InteractLogger.i("LiveCloudInteract","LiveCloudInteract, onStop()...");
        mRender.stop();
    }

    @Override
    public void onDispose() {
        InteractLogger.i("LiveCloudInteract","LiveCloudInteract, onDispose()...");
        mRender.release();
    }

    @Override
    public long getEGLContextHandle() {
        return mRender.getEGLContextHandle();
    }

    @Override
    public int getBufferType() {
        int type =  mRender.getBufferType();
        // A value of -1 from the renderer means setBufferType was never called, and this method
        // throws instead of returning it.
        if (type == -1) {
            throw new IllegalArgumentException("Buffer type is not set");
        }
        return type;
    }

    @Override
    public int getPixelFormat() {
        // Same rule as the buffer type: -1 means setPixelFormat was not called.
        int texture = mRender.getPixelFormat();
        if (texture == -1) {
            throw new IllegalArgumentException("Pixel format is not set");
        }
        return texture;
    }

    @Override
    public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long ts) {
        // The three consume methods pass frames through unchanged, differing only in whether the
        // pixels arrive as a ByteBuffer, a byte array or a texture id with its transform matrix.
        mRender.consume(buffer, format, width, height, rotation, ts);
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long ts) {
        mRender.consume(data, format, width, height, rotation, ts);
    }

    @Override
    public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long ts, float[] matrix) {
        mRender.consume(textureId, format, width, height, rotation, ts, matrix);
    }
}
