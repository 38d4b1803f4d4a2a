/*
 * Captures camera preview frames in NV21 and hands each to a video source and an optional local
 * render callback on a single background thread. Preview runs either on a TextureView's surface,
 * attached through initGLSurfaceView, or on an offscreen SurfaceTexture when no view is attached.
 * openCamera sets focus, orientation and a 16:9 preview size, then primes the camera with a fixed
 * set of reusable buffers. onPreviewFrame queues each filled buffer, and the executor task hands
 * that buffer back to the camera. releaseCamera and the encode task share mCameraLock, so a buffer
 * is never handed back to a camera that is being released.
 */
package com.qihoo.livecloud.interact.sdk.recorder.general;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalVideoRenderCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class QHVideoRecorder implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    private QHCameraType mCurrCameraType;

    private Camera mCamera;
    private ExecutorService mVideoEncodeExecutor;
    private SurfaceTexture mCurrentSurfaceTexture;
    /**
     * Set by preview() and cleared by destroy(); while false, frames go straight back to the
     * camera and pending encode tasks skip their work.
     */
    private boolean isEncoding;
    private Context context;
    /**
     * Holds filled preview buffers waiting for the encode thread; its capacity is
     * FRAME_BUFFER_NUM, but onPreviewFrame only queues while fewer than 3 are waiting.
     */
    private LinkedBlockingQueue<byte[]> mDataQueue;

    private int mCameraPreviewWidth;
    private int mCameraPreviewHeight;
    private QHVCInteractiveVideoSourceEvent mVideoSource;
    //录制width16，height9
    private int m_camera_preview_width1 = 720;
    private int m_camera_preview_height1 = 1280;

    private int m_camera_preview_width2 = 720;
    private int m_camera_preview_height2 = 1280;

    private int rotation = 0;
    /**
     * Orientation sent with each delivered frame: the display rotation for the back camera, and
     * that rotation plus 180 degrees for the front one.
     */
    private int mCodeOrientation = 0;
    private TextureView mTextureView;
    private boolean hasTextureView;
    private QHVCInteractiveLocalVideoRenderCallback mLocalVideoRenderCallback;
    /**
     * Number of preview buffers the camera cycles through; each one is reused after delivery
     * rather than allocated again.
     */
    private static final int FRAME_BUFFER_NUM = 4;
    /**
     * Guards mCamera between releaseCamera and the encode thread that adds buffers back.
     */
    private final Object mCameraLock = new Object();


    public QHVideoRecorder(Context context) {
        this.context = context;
        this.isEncoding = false;
        mCurrCameraType = QHCameraType.FRONT;
        this.hasTextureView = false;
    }

    /**
     * The view must be a TextureView; until its surface is available, preview() does nothing.
     */
    public void initGLSurfaceView(View view) {
        mTextureView = (TextureView) view;
        mTextureView.setSurfaceTextureListener(this);
        this.hasTextureView = true;
    }

    public void setVideoSource(QHVCInteractiveVideoSourceEvent source) {
        mVideoSource = source;
    }

    public void setLocalVideoCallback(QHVCInteractiveLocalVideoRenderCallback callback) {
        mLocalVideoRenderCallback = callback;
    }


    private void openCamera() {
        // Releasing first also waits for pending encode tasks and empties the queue before buffers
        // are sized for the new camera.
        releaseCamera();
        if (QHCameraUtil.isFroyo()) {
            mCamera = Camera.open();
        } else {
            mCamera = Camera.open(mCurrCameraType.getCameraId());
        }
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }

        //获取摄像头参数
        Camera.Parameters parameters = mCamera.getParameters();
        if (mCurrCameraType == QHCameraType.BACK) {
            setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else {
            setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
        }
        //设置摄像头 图像传感器的角度、方向
        if (QHCameraUtil.is2016Nexus6P() && mCurrCameraType == QHCameraType.FRONT) {
            // On this device the front camera's display orientation is turned a further 180
            // degrees.
            setCameraDisplayOrientation(QHCameraUtil.addDegreesToRotation(QHCameraUtil.getDisplayRotationValue(this.context), 180));
        } else {
            rotation = QHCameraUtil.getDisplayRotationValue(this.context);
            setCameraDisplayOrientation(rotation);
        }
        if (mCurrCameraType == QHCameraType.FRONT) {
            // Example: a display rotation of 90 gives 270 for the front camera and 90 for the back
            // camera.
            mCodeOrientation = (rotation + 180) % 360;
        } else {
            mCodeOrientation = rotation;
        }
        //设置摄像头的预览参数
        setCameraPreviewSize(parameters);
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        //check
        int[] fpsRange = new int[2];
        Camera.Size mCameraPreviewSize = parameters.getPreviewSize();
        parameters.getPreviewFpsRange(fpsRange);

        String previewFacts = mCameraPreviewSize.width + "x" + mCameraPreviewSize.height;
        if (fpsRange[0] == fpsRange[1]) {
            previewFacts += " @" + (fpsRange[0] / 1000.0) + "fps";
        } else {
            previewFacts += " @[" + (fpsRange[0] / 1000.0) + " - " + (fpsRange[1] / 1000.0) + "] fps";
        }
        if(mDataQueue != null){
            mDataQueue.clear();
        }else{
            mDataQueue = new LinkedBlockingQueue<>(FRAME_BUFFER_NUM);
        }
        //摄像头添加缓冲区，存放录制数据
        for (int i = 0; i < FRAME_BUFFER_NUM; i++) {
            // NV21 uses 12 bits per pixel, so 1280x720 needs 1280*720*3/2 = 1,382,400 bytes per
            // buffer.
            byte[] mCameraBuffer = new byte[mCameraPreviewSize.width * mCameraPreviewSize.height * 3 / 2];
            mCamera.addCallbackBuffer(mCameraBuffer);
        }
        mCameraPreviewWidth = mCameraPreviewSize.width;
        mCameraPreviewHeight = mCameraPreviewSize.height;

        if(Logger.LOG_ENABLE){
            Logger.d("LiveCloudInteract",  "LiveCloudInteract, camera previewSize: (" + mCameraPreviewWidth + "," + mCameraPreviewHeight + ")");
        }
    }

    //宽高比9：16
    private void setCameraPreviewSize(Camera.Parameters parameters) {
        // Picks an exact 1280x720 size if the camera offers one; otherwise the largest exact 16:9
        // size; otherwise the largest size of any ratio.
        List<Camera.Size> allSizeList = parameters.getSupportedPreviewSizes();

        Double radio = 16d;
        Double zhengF = 9d;
        List<Camera.Size> sizeList = new ArrayList<>();
        for (Camera.Size size : allSizeList) {
            // An exact match discards any 16:9 sizes collected so far and ends the scan.
            if(size.width == m_camera_preview_height1 && size.height == m_camera_preview_width1){
                sizeList.clear();
                sizeList.add(size);
                break;
            }
            if(size.width == m_camera_preview_height2 && size.height == m_camera_preview_width2){
                sizeList.clear();
                sizeList.add(size);
                break;
            }

            // Exact 16:9 test: 1920x1080 gives 1920*9/(1080*16) = 17280/17280 = 1; sizes that are
            // only close to 16:9 are not kept.
            if(size.width * zhengF/(size.height *radio) == 1d){
                sizeList.add(size);
            }
        }

        if(sizeList.size() > 0){
            if(sizeList.size() > 1){
                // Sorts ascending by pixel area, so the last element is the largest.
                Collections.sort(sizeList,new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size o1, Camera.Size o2) {
                        return o1.width * o1.height>o2.width * o2.height?1:
                                o1.width * o1.height==o2.width * o2.height?0:-1;
                    }
                });
            }

            parameters.setPreviewSize(sizeList.get(sizeList.size() - 1).width, sizeList.get(sizeList.size() - 1).height);
        }else{
            if(allSizeList.size() > 1){
                Collections.sort(allSizeList,new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size o1, Camera.Size o2) {
                        return o1.width * o1.height>o2.width * o2.height?1:
                                o1.width * o1.height==o2.width * o2.height?0:-1;
                    }
                });
            }

            parameters.setPreviewSize(allSizeList.get(allSizeList.size()-1).width,allSizeList.get(allSizeList.size()-1).height);
        }

    }

    /**
     * When the requested focus mode is unsupported, the camera's current focus mode is kept.
     */
    private void setFocusMode(Camera.Parameters parameters, String mode) {
        if (null == parameters) {
            return;
        }
        List<String> sFocusModes = parameters.getSupportedFocusModes();
        if (sFocusModes.contains(mode)) {
            parameters.setFocusMode(mode);
        }
    }

    private void setCameraDisplayOrientation(int result) {
        if (null != mCamera) {
            mCamera.setDisplayOrientation(result);
        }
    }

    public void releaseCamera() {
        // Holding the lock means an encode task either returns its buffer before the release or
        // sees mCamera as null and skips it.
        synchronized (mCameraLock) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }

        if (null != mVideoEncodeExecutor) {
            // Waits with no practical time limit for queued encode tasks to finish, and only then
            // clears the queue.
            mVideoEncodeExecutor.shutdown();
            try {
                mVideoEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoEncodeExecutor = null;
        }

        if(mDataQueue != null){
            mDataQueue.clear();
        }
    }

    public void destroy(){
        // Cleared first, so encode tasks still in the queue skip delivery while releaseCamera
        // waits for them.
        isEncoding = false;
        releaseCamera();
        // Only the offscreen texture created by preview() is released here; a TextureView's
        // surface belongs to the view.
        if(!hasTextureView && mCurrentSurfaceTexture != null){
            mCurrentSurfaceTexture.release();
            mCurrentSurfaceTexture = null;
        }
        if(mTextureView != null){
            mTextureView.setSurfaceTextureListener(null);
            mTextureView = null;
        }

        if(Logger.LOG_ENABLE){
            Logger.d("LiveCloudInteract",  "LiveCloudInteract: QHVideoRecorder destroy()..");
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        if (mCurrCameraType == QHCameraType.FRONT) {
            mCurrCameraType = QHCameraType.BACK;
        } else {
            mCurrCameraType = QHCameraType.FRONT;
        }
        // openCamera applies the new facing; preview() then reopens and starts the camera only if
        // a surface is ready, otherwise the camera stays open without preview.
        openCamera();
        preview();
    }

    /**
     * 开始预览画面
     */

    public synchronized void preview(){
        // Runs when no TextureView is attached, or when one is and its surface is available;
        // otherwise onSurfaceTextureAvailable calls back here later.
        if(!hasTextureView || mCurrentSurfaceTexture != null){

            isEncoding = true;
            openCamera();
            if (mCamera == null) {
                return;
            }
            if (mCurrentSurfaceTexture == null) {
                // Offscreen texture for the case with no view; the camera needs a preview target
                // before startPreview.
                mCurrentSurfaceTexture = new SurfaceTexture(10);
            }
            try {
                if(mCurrentSurfaceTexture != null){
                    mCamera.setPreviewTexture(mCurrentSurfaceTexture);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                // With buffers, frames arrive only in buffers added through addCallbackBuffer; a
                // single-thread executor keeps delivery in frame order.
                mCamera.setPreviewCallbackWithBuffer(this);
                if(mVideoEncodeExecutor == null){
                    mVideoEncodeExecutor = Executors.newSingleThreadExecutor();
                }
            } catch (Throwable throwable) {
                mCamera.release();
                mCamera = null;
                throwable.printStackTrace();
            }
            if(mCamera != null){
                mCamera.startPreview();
            }else{
                Logger.e("LiveCloudInteract",  "LiveCloudInteract, Camera start preview failed! ");
            }
        }

    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // After releaseCamera, mCamera is null and the frame is dropped.
        if(data == null || mCamera == null){
            return;
        }

        if(isEncoding &&  mDataQueue != null){
            // At most 3 frames wait at once; with 4 buffers, any later frame is dropped and its
            // buffer goes straight back so the camera keeps capturing.
            if(mDataQueue.size() < 3 ){
                mDataQueue.offer(data);
                if(mVideoEncodeExecutor != null && !mVideoEncodeExecutor.isShutdown()){
                    mVideoEncodeExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(isEncoding){
                                // Each task polls one buffer; delivery uses the preview size and
                                // orientation that are current when the task runs.
                                byte[] buffer = mDataQueue.poll();
                                if (mVideoSource != null) {
                                    mVideoSource.deliverFrame(buffer, mCameraPreviewWidth, mCameraPreviewHeight, 0, 0, 0, 0,
                                            mCodeOrientation, System.currentTimeMillis(), 3);
                                }
                                if (null != mLocalVideoRenderCallback) {
                                    mLocalVideoRenderCallback.onFrameAvailable(buffer, mCameraPreviewWidth, mCameraPreviewHeight);
                                }
                                // Hands the buffer back to the camera for reuse, unless the camera
                                // was released in the meantime.
                                synchronized (mCameraLock) {
                                    if(mCamera != null && buffer != null){
                                        mCamera.addCallbackBuffer(buffer);
                                    }
                                }
                            }

                        }
                    });
                }
            }else{
                mCamera.addCallbackBuffer(data);
            }
        }else{
            mCamera.addCallbackBuffer(data);
        }

    }


    private void handleSetSurfaceTexture(SurfaceTexture st) {
        // With a TextureView, a new surface starts preview on it.
        mCurrentSurfaceTexture = st;
        if(hasTextureView){
            preview();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        handleSetSurfaceTexture(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera stops using the SurfaceTexture before returning true lets the view release
        // it; preview starts again when a new surface becomes available.
        releaseCamera();
        mCurrentSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
