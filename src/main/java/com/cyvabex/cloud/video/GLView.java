/*
 * Renders named video streams as textured quads on an OpenGL ES surface. Producers deliver frames
 * through each Layer's onFrame, which copies the pixels into the layer's own buffer, marks it
 * dirty and asks for a render. drawFrame then runs on the GL thread: it passes dirty layers to the
 * subclass's drawLayer, then for each textured layer builds a vertex quad, a placement matrix and
 * cropped or fitted texture coordinates before calling uploadLayer. Layers sit both in a name map
 * and in a zOrder-sorted list guarded by its own lock. Nothing draws unless started and the
 * surface is ready.
 */
package com.cyvabex.cloud.video;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

abstract class GLView extends GLSurfaceView implements Render {
    protected float[] matrix;
    /**
     * Looked up by name in every public call; updated without a lock, unlike layers.
     */
    protected Map<String, Layer> layersByName = new HashMap<>();
    /**
     * Draw order, ascending zOrder, kept by insertLayerSorted; the API methods and drawFrame
     * synchronize on this list because drawFrame walks it on the GL thread.
     */
    private ArrayList<Layer> layers = new ArrayList<>();
    /**
     * Set by videoRenderStart and cleared by videoRenderStop; together with surfaceReady it gates
     * both requestRender and drawFrame.
     */
    protected boolean running = false;
    // -2: automatic rotation
    private int rotation = -2;
    protected boolean surfaceReady = false;

    private final int bufferSize;
    /**
     * Name of the single vertex buffer object, 0 while none exists; drawFrame creates it lazily
     * and releaseGlResources deletes it.
     */
    private int[] bufferIds = new int[1];
    /**
     * Staging copy of one quad, 8 position floats followed by 8 texture floats, rewritten for each
     * layer before glBufferSubData.
     */
    private FloatBuffer vertexBuffer;

    /**
     * Used to mirror the quad by exchanging texture coordinates between two vertices.
     */
    private void swapCoords(float[] coords, int index0, int index1) {
        float temp = coords[index0];
        coords[index0] = coords[index1];
        coords[index1] = temp;
    }

    /**
     * Called in drawFrame's second pass, after the vertex buffer holds this layer's quad and while
     * it is still bound.
     */
    abstract void uploadLayer(Layer layer);
    /**
     * newFrame is true when a fresh frame waits in frameBuffer, newTexture when the texture size
     * has just grown; check is false only for the redraw of a layer with no new frame.
     */
    abstract void drawLayer(Layer layer, boolean newFrame, boolean newTexture, boolean check);

    /**
     * One named stream: frame state written by onFrame on the delivering thread and geometry
     * computed by drawFrame on the GL thread, with dirty as the handoff between them.
     */
    protected class Layer implements ZmfVideo.RenderCallback {
        GLView view = null;
        String name = null;
        int zOrder;
        int fillMode;
        int actualFillMode;
        int sourceWidth = 0;
        int sourceHeight = 0;
        /**
         * Size of the last frame consumed by drawFrame; 0 means none since add or start, which
         * makes the next drawn frame report onRenderDidStart.
         */
        int lastWidth = 0;
        int lastHeight = 0;
        /**
         * Power-of-two texture size, never smaller than lastWidth/lastHeight once drawn; reset to
         * 0 when GL resources are released so the next draw sets newTexture.
         */
        int textureWidth = 0;
        int textureHeight = 0;
        /**
         * translateX/Y and frameScaleX/Y are the quad's centre and half-size in normalized device
         * coordinates, set by videoRenderMove; the defaults 0 and 1 fill the whole view.
         */
        float translateX = 0;
        float translateY = 0;
        float frameScaleX = 1;
        float frameScaleY = 1;
        int frameRotation;
        /**
         * Only the low two bits are read: 1 or 2 pick the flip, 3 follows the frame's mirror flag;
         * videoRenderAdd sets 7.
         */
        int mirrorMode;
        /**
         * Last mirror value seen; -1 makes onFrame recompute flipFlags on the next frame.
         */
        int mirrorState;
        int flipFlags;
        /**
         * Crop offsets, texture limits and fit scales saved by the last drawFrame; offsets and
         * scales are read back by videoRenderRectPara.
         */
        float offsetX;
        float offsetY;
        float ratioX;
        float ratioY;
        float scaleX;
        float scaleY;
        long lastFrameTime = 0;
        int callbackId = -1;
        int[] textures;
        /**
         * Private copy of the latest frame, reallocated only when a larger size arrives, so it may
         * be bigger than the current frame.
         */
        ByteBuffer frameBuffer = null;
        ByteBuffer scratchBuffer = null;
        /**
         * Set by onFrame after copying and cleared by drawFrame after drawLayer; volatile because
         * the two run on different threads, and while it is set new frames are dropped.
         */
        volatile boolean dirty = false;
        boolean frozen = false;

        int sourceType = -1;
        int reserved = 0;
        EffectGroup effects = null;
        IntPair transition = null;
        /**
         * Per-axis scale and offset that map cropped texture coordinates back to 0..1: {1/scaleX,
         * clipX/scaleX, 1/scaleY, clipY/scaleY}.
         */
        float[] uvRect = new float[4];
        int lastFrameFlag;

        @Override
        public boolean onFrame(String name, int sourceType, int rotation, int mirror, int width, int height, ByteBuffer buffer, int flag) {
            if (this.name.equals(name) == false) {
                return false;
            }
            // An empty or sizeless frame is reported through ZmfVideo.onRenderRequestRemove and
            // not copied.
            if (buffer == null || width <= 0 || height <= 0) {
                ZmfVideo.onRenderRequestRemove(view, sourceType, name);
                return true;
            }
            // The previous frame has not been drawn yet; dropping this one keeps frameBuffer from
            // being overwritten before drawFrame consumes it.
            if (dirty == true) {
                return true;
            }
            // A frozen layer keeps showing its last frame once one has been drawn; before that,
            // frames still come through.
            if (frozen == true && lastWidth > 0 && lastHeight > 0) {
                return true;
            }
            lastFrameFlag = flag;
            if (this.frameRotation != rotation) {
                this.frameRotation = rotation;
                lastFrameTime = SystemClock.elapsedRealtime() + 1000;
            }
            // A changed mirror flag recomputes flipFlags: with mirrorMode 7 (low bits 3), a type-1
            // frame with mirror 1 gets flipFlags 1, a horizontal swap, while other source types
            // get 0.
            if (this.mirrorState != mirror) {
                this.mirrorState = mirror;
                int flipX = this.mirrorMode & 0x3; // 3 - use the frame's mirror flag for source type 1
                if (flipX == 3) {
                    flipX = sourceType == 1 ? mirror : 0;
                }
                this.flipFlags = flipX;
                if (this.sourceType == sourceType) {
                    lastFrameTime = SystemClock.elapsedRealtime() + 1000;
                }
            }
            if (this.sourceWidth != width || this.sourceHeight != height) {
                // Sized as width*height*3/2 bytes, e.g. 640x480 needs 460800; a smaller frame
                // reuses the existing buffer.
                int bufferSize = width * height * 3 / 2;
                if (frameBuffer == null || frameBuffer.capacity() < bufferSize) {
                    // On allocation failure the frame is dropped and the size fields stay
                    // unchanged, so the next frame retries.
                    try {
                        frameBuffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
                    } catch (Throwable e) {
                        ZmfVideo.logError("Failed to allocateDirect()");
                        return true;
                    }
                }
                // Only the first frame after videoRenderAdd reports its size, swapped for a
                // rotated type-1 source: 640x480 at 90 degrees is reported as 480x640.
                if (this.sourceWidth == 0 && this.sourceHeight == 0) {
                    boolean resized = sourceType == 1 && (rotation == 90 || rotation == 270);
                    int didReceiveWidth = resized ? height : width;
                    int didReceiveHeight = resized ? width : height;
                    ZmfVideo.onRenderDidReceive(view, sourceType, name, didReceiveWidth, didReceiveHeight);
                }
                this.sourceWidth = width;
                this.sourceHeight = height;
            }
            if (this.sourceType != sourceType) {
                this.sourceType = sourceType;
            }
            // Copies the incoming buffer from position 0 up to its limit; it must fit in
            // frameBuffer's capacity, or put throws BufferOverflowException.
            frameBuffer.position(0);
            frameBuffer.put((ByteBuffer)buffer.position(0));
            // Hands the frame to the GL thread; requestRender does nothing unless rendering is
            // running and the surface is ready.
            dirty = true;
            view.requestRender();
            return true;
        }
    }

    public GLView(Context context) {
        super(context);

        bufferSize = 8 * 8; // 16 floats of 4 bytes: 8 vertex and 8 texture coordinates
        vertexBuffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Identity to start; drawFrame rebuilds it for each layer.
        matrix = new float[] {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1,
        };
    }

    /**
     * Skips the request while stopped or before the surface is ready, so frames arriving then do
     * not wake the GL thread.
     */
    @Override
    public void requestRender() {
        if (running == true && surfaceReady == true) {
            super.requestRender();
        }
    }

    /**
     * Zeroing lastWidth/lastHeight makes each layer's next drawn frame report onRenderDidStart
     * again and keeps updateTextureSizes from redrawing layers before that; calling it while
     * running does nothing.
     */
    @Override
    public int videoRenderStart() {
        if (running == false) {
            running = true;
            synchronized (layers) {
                for (Layer layer : layers) {
                    layer.lastWidth = 0;
                    layer.lastHeight = 0;
                }
            }
            onResume();
            requestRender();
        }
        return 0;
    }

    /**
     * Redraws layers that already show a frame and have none pending, growing the texture first if
     * the frame outgrew it; after releaseGlResources zeroes texture sizes, every such layer gets
     * newTexture.
     */
    protected void updateTextureSizes() {
        synchronized (layers) {
            for (Layer layer : layers) {
                if (layer.dirty == false && layer.lastWidth > 0 && layer.lastHeight > 0) {
                    boolean newTexture = false;
                    if (layer.lastWidth > layer.textureWidth || layer.lastHeight > layer.textureHeight) {
                        layer.textureWidth = nextPowerOfTwo(layer.lastWidth);
                        layer.textureHeight = nextPowerOfTwo(layer.lastHeight);
                        newTexture = true;
                    }
                    drawLayer(layer, false, newTexture, true);
                }
            }
        }
    }

    /**
     * Calls GL, so callers queue it onto the GL thread with queueEvent; zeroing texture sizes
     * makes the next draw of each layer request a new texture, and the reset id makes drawFrame
     * create a new buffer.
     */
    protected void releaseGlResources() {
        if (bufferIds[0] != 0) {
            GLES11.glDeleteBuffers(1, bufferIds, 0);
            bufferIds[0] = 0;
            checkGlError("glDeleteBuffers");
        }
        synchronized (layers) {
            for (Layer layer : layers) {
                if (layer.textures != null) {
                    GLES10.glDeleteTextures(layer.textures.length, layer.textures, 0);
                    layer.textures = null;
                    checkGlError("glDeleteTextures");
                }
                layer.textureHeight = 0;
                layer.textureWidth = 0;
            }
        }
    }

    /**
     * Clears running first so requestRender and drawFrame stop, queues the GL cleanup, then pauses
     * the GLSurfaceView; calling it when not running does nothing.
     */
    @Override
    public int videoRenderStop() {
        if (running == true) {
            running = false;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseGlResources();
                }
            });
            onPause();
        }
        return 0;
    }

    /**
     * Queues the GL cleanup before the superclass tears the surface down.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseGlResources();
            }
        });
        super.surfaceDestroyed(holder);
    }

    /**
     * Any layer still registered at collection has its callback removed and its effects released,
     * and is logged as an error.
     */
    @Override
    protected void finalize() throws Throwable {
        layers.clear();
        for (Layer layer : layersByName.values()) {
            ZmfVideo.renderRemoveCallback(layer.callbackId);
            if (layer.effects != null && layer.effects.effects != null) {
                for (ShaderEffect effect : layer.effects.effects) {
                    if (effect != null) {
                        effect.release();
                    }
                }
            }
            ZmfVideo.logError(String.format(Locale.US, "renderStop() missing. remove[%d]:%s", layer.callbackId, layer.name));
        }
        layersByName.clear();
        super.finalize();
    }

    @Override
    public boolean has(String name) {
        Layer layer = layersByName.get(name);
        return layer != null;
    }

    @Override
    public boolean isActive() {
        // Also true while stopped if any layer remains registered.
        return running == true || layersByName.size() > 0;
    }

    /**
     * Adds a layer or, for a known name, resets its sizes so the next frame reports
     * onRenderDidReceive and the next draw onRenderDidStart again; always returns 0.
     */
    @Override
    public int videoRenderAdd(String name, int zOrder, int fillMode) {
        Layer layer = layersByName.get(name);
        if (layer == null) {
            layer = new Layer();
            layer.view = this;
            layer.name = name;
            layer.zOrder = zOrder;
            layer.fillMode = fillMode;
            layer.sourceWidth = 0;
            layer.sourceHeight = 0;
            layer.lastWidth = 0;
            layer.lastHeight = 0;
            layer.scaleX = 1;
            layer.scaleY = 1;
            // mirrorMode 7 follows the frame's mirror flag for source type 1; mirrorState -1 makes
            // the first frame compute flipFlags.
            layer.mirrorMode = 7;
            layer.mirrorState = -1;
            layersByName.put(name, layer);
            layer.callbackId = ZmfVideo.renderAddCallback(layer);
            synchronized (layers) {
                insertLayerSorted(layer);
            }
        } else {
            synchronized (layers) {
                layer.fillMode = fillMode;
                layer.sourceWidth = 0;
                layer.sourceHeight = 0;
                layer.lastWidth = 0;
                layer.lastHeight = 0;
                if (layer.zOrder != zOrder) {
                    layer.zOrder = zOrder;
                    // A changed zOrder needs removal and reinsertion to keep the list sorted.
                    layers.remove(layer);
                    insertLayerSorted(layer);
                }
            }
        }
        ZmfVideo.logInfo(String.format(Locale.US, "add[%d]:%s", layer.callbackId, layer.name));
        return 0;
    }

    /**
     * Renames without touching the draw list; onFrame matches the new name from then on, and
     * mirrorState -1 makes the next frame recompute flipFlags.
     */
    @Override
    public int videoRenderReplace(String frame, String newFrame) {
        Layer layer = layersByName.get(frame);
        if (layer == null) {
            return -1;
        }
        layer.name = newFrame;
        layer.mirrorState = -1;
        layersByName.remove(frame);
        layersByName.put(newFrame, layer);
        return 0;
    }

    @Override
    public int videoRenderFillMode(String frame, int fillMode) {
        Layer layer = layersByName.get(frame);
        if (layer == null) {
            return -1;
        }
        layer.fillMode = fillMode;
        requestRender();
        return 0;
    }

    /**
     * Removes the layer from map and list, unregisters its frame callback and releases its shader
     * effects; -1 for an unknown name.
     */
    @Override
    public int videoRenderRemove(String frame) {
        Layer layer = layersByName.get(frame);
        if (layer == null) {
            return -1;
        }
        layersByName.remove(frame);
        synchronized (layers) {
            layers.remove(layer);
        }
        ZmfVideo.renderRemoveCallback(layer.callbackId);
        if (layer.effects != null) {
            if (layer.effects.effects != null) {
                for (ShaderEffect effect : layer.effects.effects) {
                    if (effect != null) {
                        effect.release();
                    }
                }
            }
        }
        ZmfVideo.logInfo(String.format(Locale.US, "remove[%d]:%s", layer.callbackId, layer.name));
        return 0;
    }

    /**
     * The same cleanup as videoRenderRemove for every layer, with the list cleared first under its
     * lock.
     */
    @Override
    public int videoRenderRemoveAll() {
        synchronized (layers) {
            layers.clear();
        }
        for (Layer layer : layersByName.values()) {
            ZmfVideo.renderRemoveCallback(layer.callbackId);
            if (layer.effects != null) {
                if (layer.effects.effects != null) {
                    for (ShaderEffect effect : layer.effects.effects) {
                        if (effect != null) {
                            effect.release();
                        }
                    }
                }
            }
            ZmfVideo.logInfo(String.format(Locale.US, "remove[%d]:%s", layer.callbackId, layer.name));
        }
        layersByName.clear();
        return 0;
    }

    /**
     * left, top, right and bottom are fractions of the view with y growing downward, turned into a
     * centre and half-size in device coordinates: left 0.5, top 0, right 1, bottom 0.5 gives
     * translate (0.5, 0.5) and scale (0.5, 0.5), the upper-right quarter.
     */
    @Override
    public int videoRenderMove(String frame, float left, float top, float right, float bottom) {
        Layer layer = layersByName.get(frame);
        if (layer == null) {
            return -1;
        }
        layer.translateX = left + right - 1;
        layer.translateY = 1 - (top + bottom);
        layer.frameScaleX = right - left;
        layer.frameScaleY = bottom - top;
        requestRender();
        return 0;
    }

    /**
     * Negative angles make drawFrame pick the rotation per layer: -2 follows ZmfVideo's device and
     * view angles, any other negative value the screen rotation or none, depending on source type.
     */
    @Override
    public int videoRenderRotate(int angle) {
        rotation = angle;
        requestRender();
        return 0;
    }

    /**
     * Only resets mirrorState; the new flip takes effect when onFrame handles the next frame, not
     * at this render.
     */
    @Override
    public int videoRenderMirror(String frame, int mirrorMode) {
        Layer layer = layersByName.get(frame);
        if (layer == null) {
            return -1;
        }
        if (layer.mirrorMode != mirrorMode) {
            layer.mirrorMode = mirrorMode;
            layer.mirrorState = -1;
            requestRender();
        }
        return 0;
    }

    /**
     * Takes effect in onFrame: once a frame has been drawn, later frames are ignored until
     * unfrozen.
     */
    @Override
    public int videoRenderFreeze(String frame, boolean freezed) {
        Layer layer = layersByName.get(frame);
        if (layer == null) {
            return -1;
        }
        layer.frozen = freezed;
        return 0;
    }

    /**
     * Caller holds the layers lock. Walks from the end to keep ascending zOrder: with [0, 2, 5],
     * inserting 3 gives [0, 2, 3, 5], and a value below all goes to index 0. An equal zOrder
     * replaces the layer found, which then stays only in layersByName.
     */
    private void insertLayerSorted(Layer layer) {
        int index = layers.size() - 1;
        while (index >= 0) {
            Layer item = layers.get(index);
            if (item.zOrder > layer.zOrder) {
                --index;
            } else if (item.zOrder == layer.zOrder) {
                layers.set(index, layer);
                break;
            } else if (item.zOrder < layer.zOrder) {
                layers.add(index + 1, layer);
                break;
            }
        }
        if (index < 0) {
            layers.add(0, layer);
        }
    }

    /**
     * Catches exceptions so a failing frame is printed to stderr instead of escaping onto the GL
     * thread.
     */
    public void onDrawFrame(GL10 gl) {
        try {
            drawFrame(gl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two passes under the layers lock: first each dirty layer's new frame goes to drawLayer and
     * size events fire; then the screen is cleared and each textured layer gets its quad and
     * matrix before uploadLayer.
     */
    public void drawFrame(GL10 gl) {
        if (surfaceReady == false || running == false) {
            return;
        }
        int surfaceWidth = getWidth();
        int surfaceHeight = getHeight();
        synchronized (layers) {
            boolean swapWidthHeight;
            for (Layer layer : layers) {
                if (layer.dirty == true) {
                    // Reported sizes are swapped for frames rotated by 90 or 270.
                    swapWidthHeight = (layer.frameRotation == 90 || layer.frameRotation == 270);
                    // A pending transition ends once the frame flag reaches its threshold:
                    // renderEffect is called with type 0 and first reset to 0, so it fires once.
                    if (layer.transition != null && layer.transition.first == 1 && layer.transition.second <= layer.lastFrameFlag) {
                        ZmfVideo.renderEffect(this, layer.name, 0, null, null);
                        layer.transition.first = 0;
                    }
                    // lastWidth 0 means no frame drawn since add or start, so start is reported;
                    // otherwise a resize is reported only when the size changed.
                    if (layer.lastWidth == 0 || layer.lastHeight == 0) {
                        ZmfVideo.onRenderDidStart(this, layer.sourceType, layer.name,
                            swapWidthHeight ? layer.sourceHeight : layer.sourceWidth,
                            swapWidthHeight ? layer.sourceWidth : layer.sourceHeight);
                    } else if (layer.lastWidth != layer.sourceWidth || layer.lastHeight != layer.sourceHeight) {
                        ZmfVideo.onRenderDidResize(this, layer.sourceType, layer.name,
                            swapWidthHeight ? layer.sourceHeight : layer.sourceWidth,
                            swapWidthHeight ? layer.sourceWidth : layer.sourceHeight);
                    }
                    layer.lastWidth = layer.sourceWidth;
                    layer.lastHeight = layer.sourceHeight;
                    boolean newTexture = false;
                    // Textures only grow, to the next power of two: a 640x480 frame needs
                    // 1024x512, and a later 320x240 frame reuses it.
                    if (layer.lastWidth > layer.textureWidth || layer.lastHeight > layer.textureHeight) {
                        layer.textureWidth = nextPowerOfTwo(layer.lastWidth);
                        layer.textureHeight = nextPowerOfTwo(layer.lastHeight);
                        newTexture = true;
                    }
                    drawLayer(layer, true, newTexture, true);
                    // Cleared after drawLayer, which lets onFrame accept the next frame.
                    layer.dirty = false;
                } else if (layer.textureWidth > 0 && layer.textureHeight > 0) {
                    drawLayer(layer, false, false, false);
                }
            }
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // Created on the GL thread, and again after releaseGlResources reset the id; the initial
        // upload only sizes the buffer to 64 bytes.
        if (bufferIds[0] == 0) {
            GLES11.glGenBuffers(1, bufferIds, 0);
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferIds[0]);
            GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, bufferSize, vertexBuffer.position(0), GLES11.GL_DYNAMIC_DRAW);
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
            checkGlError("glBufferData");
        }

        synchronized (layers) {
            for (Layer layer : layers) {
                // Layers without a live texture are skipped, e.g. before their first frame or
                // after resources were released.
                if (layer.textures != null && layer.textures[0] != 0) {
                    vertexBuffer.position(0);
                    // upper-left, upper-right, lower-left, lower-right
                    vertexBuffer.put(-layer.frameScaleX); vertexBuffer.put(layer.frameScaleY);
                    vertexBuffer.put(layer.frameScaleX); vertexBuffer.put(layer.frameScaleY);
                    vertexBuffer.put(-layer.frameScaleX); vertexBuffer.put(-layer.frameScaleY);
                    vertexBuffer.put(layer.frameScaleX); vertexBuffer.put(-layer.frameScaleY);

                    boolean swapWidthHeight;
                    // With -2, a type-1 source uses deviceToScreenDegree and other sources add the
                    // view-to-screen angle, mod 360; with another negative value, type 1 uses the
                    // screen rotation counted backward (90 becomes 270) and other sources none.
                    int rotation = this.rotation;
                    if (rotation < 0) {
                        if (layer.sourceType == 1) {
                            if (rotation == -2) {
                                rotation = ZmfVideo.deviceToScreenDegree;
                            } else {
                                rotation = (360 - ZmfVideo.getScreenRotationDegree()) % 360;
                            }
                        } else {
                            if (rotation == -2) {
                                rotation = (ZmfVideo.getViewToScreenDegree() + ZmfVideo.deviceToScreenDegree) % 360;
                            } else {
                                rotation = 0;
                            }
                        }
                    }
                    Matrix.setIdentityM(matrix, 0);
                    // The product is rotate, translate, scale, so each vertex is scaled, moved
                    // into place, then rotated with the whole quad about the view centre.
                    Matrix.rotateM(matrix, 0, rotation, 0, 0, -1);
                    Matrix.translateM(matrix, 0, layer.translateX, layer.translateY, 0);

                    swapWidthHeight = ((rotation == 90 || rotation == 270) ? true : false);
                    int frameRotation = layer.frameRotation;

                    // 坐标范围 0.0 - 1.0
                    float rightLimit = (float)(layer.lastWidth - 1) / layer.textureWidth;
                    // Both limits stop one texel short of the frame's edge: 640 wide in a 1024
                    // texture gives 639/1024, about 0.624.
                    float bottomLimit = (float)(layer.lastHeight - 1) / layer.textureHeight;
                    // 源调整到显示尺寸：等比缩放，宽或高填满屏幕，剪切另一个尺寸
                    float displayWidth = layer.frameScaleX * (swapWidthHeight ? surfaceHeight : surfaceWidth);
                    // View axes are swapped for a 90 or 270 view rotation and again for a rotated
                    // frame, so the display is compared in the frame's own orientation.
                    float displayHeight = layer.frameScaleY * (swapWidthHeight ? surfaceWidth : surfaceHeight);
                    if (frameRotation == 90 || frameRotation == 270) {
                        float sw = displayWidth;
                        displayWidth = displayHeight;
                        displayHeight = sw;
                    }
                    // scaleRatio is the smaller source-to-display ratio and clipRatio the share of
                    // the source a crop would cut: a 640x480 frame on a 1000x500 display gives
                    // ratios 0.64 and 0.96, scaleRatio 0.64, clipRatio (480 - 320) / 480 = 0.33.
                    float scaleX = layer.lastWidth / displayWidth;
                    float scaleY = layer.lastHeight / displayHeight;
                    float scaleRatio, clipRatio;
                    if (scaleX > scaleY) {
                        scaleRatio = scaleY;
                        clipRatio = (layer.lastWidth - scaleRatio * displayWidth) / layer.lastWidth;
                    } else {
                        scaleRatio = scaleX;
                        clipRatio = (layer.lastHeight - scaleRatio * displayHeight) / layer.lastHeight;
                    }
                    layer.actualFillMode = layer.fillMode;
                    // -1: crop when less than 30% would be cut off, otherwise fit
                    if (layer.actualFillMode == -1) {
                        // In that example 0.33 is not below 0.3, so automatic mode picks fit.
                        layer.actualFillMode = (clipRatio < 0.3) ? 0 : 1;
                    }
                    float clipX, clipY;
                    if (layer.actualFillMode == 1) {
                        // fit: keep the whole frame and shrink one axis of the quad
                        clipX = 0;
                        clipY = 0;
                        scaleX = layer.lastWidth / displayWidth;
                        scaleY = layer.lastHeight / displayHeight;
                        if (frameRotation == 90 || frameRotation == 270) {
                            float sw = scaleX;
                            scaleX = scaleY;
                            scaleY = sw;
                        }
                        // The narrower axis shrinks relative to the other: in the example 0.64 /
                        // 0.96 makes the quad two thirds as wide, so 1000x500 becomes about
                        // 667x500, the frame's 4:3 shape.
                        if (scaleX <= scaleY) {
                            // 沿x方向单位化
                            Matrix.scaleM(matrix, 0, scaleX / scaleY, 1, 1);
                            layer.scaleX = scaleX / scaleY;
                            layer.scaleY = 1;
                        } else {
                            // 沿y方向单位化
                            Matrix.scaleM(matrix, 0, 1, scaleY / scaleX, 1);
                            layer.scaleX = 1;
                            layer.scaleY = scaleY / scaleX;
                        }
                        if (frameRotation == 90 || frameRotation == 270) {
                            float sw = layer.scaleY;
                            layer.scaleY = layer.scaleX;
                            layer.scaleX = sw;
                        }
                    } else {
                        // crop: cut the texture coordinates to the display aspect ratio
                        clipX = (layer.lastWidth - scaleRatio * displayWidth) / 2 / layer.textureWidth;
                        clipY = (layer.lastHeight - scaleRatio * displayHeight) / 2 / layer.textureHeight;
                        layer.scaleX = 1;
                        layer.scaleY = 1;
                    }
                    // texture uv(x, y) => 1 / (rightLimit - 2 * clipX) * (x - clipX)
                    float scale = rightLimit - 2 * clipX;
                    // With no x crop and 640 columns in a 1024 texture, uvRect[0] is 1024/639 and
                    // uvRect[1] is 0.
                    layer.uvRect[0] = 1 / scale;
                    layer.uvRect[1] = layer.uvRect[0] * clipX;
                    scale = bottomLimit - 2 * clipY;
                    layer.uvRect[2] = 1 / scale;
                    layer.uvRect[3] = layer.uvRect[2] * clipY;

                    float[] uv = new float[8];
                    // one texture coordinate per vertex, in the same order
                    switch (frameRotation) {
                        case 90:
                            uv[0] = clipX; uv[1] = bottomLimit - clipY;
                            uv[2] = clipX; uv[3] = clipY;
                            uv[4] = rightLimit - clipX; uv[5] = bottomLimit - clipY;
                            uv[6] = rightLimit - clipX; uv[7] = clipY;
                            break;
                        case 270:
                            uv[0] = rightLimit - clipX; uv[1] = clipY;
                            uv[2] = rightLimit - clipX; uv[3] = bottomLimit - clipY;
                            uv[4] = clipX; uv[5] = clipY;
                            uv[6] = clipX; uv[7] = bottomLimit - clipY;
                            break;
                        case 180:
                            uv[0] = rightLimit - clipX; uv[1] = bottomLimit - clipY;
                            uv[2] = clipX; uv[3] = bottomLimit - clipY;
                            uv[4] = rightLimit - clipX; uv[5] = clipY;
                            uv[6] = clipX; uv[7] = clipY;
                            break;
                        default:
                            uv[0] = clipX; uv[1] = clipY;
                            uv[2] = rightLimit - clipX; uv[3] = clipY;
                            uv[4] = clipX; uv[5] = bottomLimit - clipY;
                            uv[6] = rightLimit - clipX; uv[7] = bottomLimit - clipY;
                            break;
                    }
                    // Flip 1 swaps the coordinates of left and right vertices, mirroring
                    // horizontally; flip 2 swaps top and bottom, mirroring vertically; other
                    // values leave the quad as is.
                    switch (layer.flipFlags & 3) {
                        case 1:
                            swapCoords(uv, 0, 2); swapCoords(uv, 1, 3);
                            swapCoords(uv, 4, 6); swapCoords(uv, 5, 7);
                            break;
                        case 2:
                            swapCoords(uv, 0, 4); swapCoords(uv, 1, 5);
                            swapCoords(uv, 2, 6); swapCoords(uv, 3, 7);
                            break;
                        default:
                            break;
                    }
                    // Saved for later readers such as videoRenderRectPara.
                    layer.offsetX = clipX;
                    layer.offsetY = clipY;
                    layer.ratioX = rightLimit;
                    layer.ratioY = bottomLimit;
                    // vertexBuffer sits at float 8 after the four vertices, so the texture
                    // coordinates fill floats 8 to 15 and all 64 bytes are sent.
                    vertexBuffer.put(uv);
                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferIds[0]);
                    GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, bufferSize, vertexBuffer.position(0));

                    // Called with the array buffer still bound; it is unbound only afterward.
                    uploadLayer(layer);

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
                }
            }
        }
    }

    /**
     * Loops because GL can hold several error flags, each returned by one glGetError call.
     */
    protected void checkGlError(String op) {
        int error;
        while ((error = GLES10.glGetError()) != GL10.GL_NO_ERROR) {
            ZmfVideo.logError(op + ": glError " + error);
        }
    }

    /**
     * Returns the crop offset in texels and the fit scales from the last drawFrame: the cropped
     * example gives {0, 80, 1, 1}; null for an unknown name.
     */
    @Override
    public float[] videoRenderRectPara(String frame) {
        Layer layer = layersByName.get(frame);
        if (layer == null) {
            return null;
        }
        float[] para = new float[4];
        float left = layer.offsetX * layer.textureWidth;
        float top = layer.offsetY * layer.textureHeight;
        para[0] = left;
        para[1] = top;
        para[2] = layer.scaleX;
        para[3] = layer.scaleY;
        return para;
    }

    /**
     * Holds the mode resolved by the last drawFrame, so automatic -1 shows as 0 or 1, and 0 before
     * the first draw; -1 means an unknown name.
     */
    @Override
    public int videoRenderActualFillMode(String frame) {
        Layer layer = layersByName.get(frame);
        if (layer == null) {
            return -1;
        }
        return layer.actualFillMode;
    }

    /**
     * Smallest power of two not below value: 640 gives 1024, 512 stays 512, 0 or less gives 1;
     * value must not exceed 2^30, or the shift overflows.
     */
    private static int nextPowerOfTwo(int value) {
        int result = 1;
        while (result < value) {
            result <<= 1;
        }
        return result;
    }
}
