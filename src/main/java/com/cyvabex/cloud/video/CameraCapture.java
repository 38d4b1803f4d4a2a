/*
 * Runs capture on the legacy android.hardware.Camera API with one CameraSession slot per camera
 * index. configure reserves a slot, then starts a looper thread that opens the camera, chooses the
 * preview format, size, frame rate, focus and stabilization, and starts the preview. Each preview
 * frame goes to onPreviewFrame, which throttles it, copies it, converts a cropped region to I420
 * with Zmf.convertToI420 and passes it to ZmfVideo.onCapture. Each session is also a Runnable
 * posted to the main handler 10 s after configure, as a disconnect/timeout check. close quits the
 * looper, releases the camera and clears cameraId so the slot can be configured again.
 */
package com.cyvabex.cloud.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)

class CameraCapture extends CameraCapture2 {

	/**
	 * Indexed by the value findCameraIndex returns; the constructor fills all 16 entries, so the
	 * loops below synchronize on every entry without null checks.
	 */
	private CameraSession[] slots = new CameraSession[16];
	/**
	 * Preview target used when previewHolder is null, so the preview can run without a visible
	 * view.
	 */
	private SurfaceTexture surfaceTexture;

	CameraCapture(Context context) {
		super(context);
		surfaceTexture = new SurfaceTexture(0);
		for (int i = 0; i < slots.length; ++i) {
			slots[i]= new CameraSession();
		}
	}
	
	@Override
	int configure(final String cameraId, final int width, final int height, int fps) {
		final int index = findCameraIndex(cameraId);
		if (index < 0 || index >= slots.length || slots[index] == null) {
			return -1;
		}
		
		final CameraSession session = slots[index];
		// Setting cameraId under the lock reserves the slot before the thread exists: a second
		// configure for the same id fails, and a close issued meanwhile clears cameraId so the
		// thread exits without opening anything.
		synchronized (session) {
			if (session.camera != null || session.looper != null || session.cameraId != null) {
				ZmfVideo.logError(cameraId + " already started");
				return -1;
			}
			session.cameraId = cameraId;
		}
			
		final int frameRate = fps;
		Thread cameraThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The looper is prepared before Camera.open, so the camera's callbacks are
				// delivered on this thread rather than the caller's.
				Looper.prepare();
				synchronized (session) {
					if (session.cameraId == null) {
						return;
					}
					session.looper = Looper.myLooper();
					
					Camera camera = null;
					try {
						camera = Camera.open(index);
						session.configure(camera, width, height, frameRate);
						
					} catch (Throwable e) {
						// Cancels the pending timeout check so the failure is reported only
						// through dispatchVideoError; cameraId and the looper stay set, so the
						// slot stays reserved until openCamera or stopAllCameras closes it.
						Zmf.mainHandler.removeCallbacks(session);
						Zmf.dispatchVideoError("camera " + cameraId + ":" + e.getLocalizedMessage());
						if (camera != null) {
							camera.release();
						}
					} 
				}
				// Blocks until close calls looper.quit().
				Looper.loop();
			}
		});
		cameraThread.setPriority(Thread.NORM_PRIORITY - 2);
		cameraThread.start();
		// After 10 s the session's run() executes on the main thread and reports a missing camera
		// or missing first frame.
		Zmf.mainHandler.postDelayed(session, 10000L);
		// Returns 0 once the thread has started; failures to open or configure arrive later
		// through the error callbacks.
		return 0;
	}
	
	@Override
	int openCamera(String cameraId) {
		// Closes the slot if it is reserved; it returns 0 even when the id is unknown.
		int index = findCameraIndex(cameraId);
		if (index < 0 || index >= slots.length || slots[index] == null) {
			return 0;
		}
		
		CameraSession session = slots[index];
		synchronized (session) {
			if (session.cameraId != null) {
				session.close(index, cameraId);
			}
		}
		return 0;
	}

	@Override
	int stopAllCameras() {
		for (int i = 0; i < slots.length; ++i) {
			synchronized (slots[i]) {
				if (slots[i].cameraId != null) {
					slots[i].close(i, slots[i].cameraId);
				}
			}
		}
		return 0;
	}
	
	@Override
	int startCapture(String cameraId, int rotation) {
		int index = findCameraIndex(cameraId);
		if (index < 0 || index >= slots.length || slots[index] == null) {
			return 0;
		}
		
		CameraSession session = slots[index];
		// These fields are written without the session lock; the new rotation applies from the
		// next frame that is delivered.
		session.captureRotation = rotation;
		session.frameReceived = false;
		return 0;
	}
	
	@Override
	int handleCommand(int command, JSONObject jsonInfo, Object[] arg) {
		int ret = 0;
		// captureEnhance uses neither the slot's state nor arg, so the same command is forwarded
		// once per slot until one returns -1; the last return value is the result.
		for (int i = 0; i < slots.length; ++i) {
			ret = slots[i].captureEnhance(command, jsonInfo, arg);
			if (ret == -1) break;
		}
		return ret;
	}
	
	@Override
	int applyEffect(String cameraId, float[] params, int effectType, float xInRenderRegion, float yInRenderRegion) {
		int index = findCameraIndex(cameraId);
		if (index < 0 || index >= slots.length || slots[index] == null) {
			return -1;
		}
		
		int ret = 0;
		CameraSession session = slots[index];
		synchronized (session) {
			ret = session.focusAt(params, effectType, xInRenderRegion, yInRenderRegion);
        }
		
		return ret;
	}

	/**
	 * Holds the per-camera state. It is the camera's error and preview callback and the
	 * main-handler timeout check.
	 */
	class CameraSession implements Camera.ErrorCallback,
									Camera.PreviewCallback,
									Runnable {
		
		String cameraId;
		int previewWidth;
		int previewHeight;
		/**
		 * Code passed to Zmf.convertToI420, picked by the format switch in configure.
		 */
		int colorFormat;
		
		int captureRotation;
		long lastFrameTime;
		int frameIntervalMs;
		
		/**
		 * Sensor orientation from getCameraOrientation; facing is 1 for front and -1 for back, and
		 * it multiplies the display rotation in onPreviewFrame.
		 */
		int rotation;
		int facing;
		
		Looper looper;
		
		Camera camera;
		/**
		 * True when frames arrive in buffers that must be handed back with addCallbackBuffer, or
		 * the camera runs out of them.
		 */
		boolean useBufferCallback;
		
		ByteBuffer i420Buffer;
		ByteBuffer frameBuffer;
		/**
		 * Crop width and height; 0 means recompute from the preview size on the next frame.
		 */
		private int[] cropSize = new int[2];
		
		boolean frameReceived;
		
		int captureEnhance(int command, JSONObject jsonInfo, Object[] arg) {
			String str = "";
			if (jsonInfo != null) {
				str = jsonInfo.toString();
			}
			
			return Zmf.onCaptureEnhance(command, str);
		}

		@Override
		public synchronized void run() {
			if (cameraId != null) {
				if (camera == null) {
					ZmfVideo.onErrorOccurred("camera " + cameraId + ":disconnect");
				} else if (!frameReceived) {
					ZmfVideo.onErrorOccurred("camera " + cameraId + ":timeout");
				}
			}
		}

		@Override
		public synchronized void onError(int error, Camera camera) {
			if (cameraId != null) {
				if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
					ZmfVideo.onErrorOccurred("camera " + cameraId + ":server died");
				} else {
					ZmfVideo.onErrorOccurred("camera " + cameraId + ":unknown");
				}
			}
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {			
			if (data == null) {
				return;
			}
			
			// Drop frames that arrive faster than the requested frame rate
			long time = SystemClock.elapsedRealtime();
			if (time - lastFrameTime < frameIntervalMs) {
				if (time < lastFrameTime) {
					lastFrameTime = time;
				}
				// Dropped frames still return their buffer; only three are queued in configure.
				if (useBufferCallback) {
					camera.addCallbackBuffer(data);
				}
				return;
			} else {
				// Advances lastFrameTime to the latest interval slot not after now, so a long gap
				// does not cause a burst. Example: interval 66, last 1000, frame at 1070 gives
				// last 1066, and the next frame is accepted from 1132.
				do {
					lastFrameTime += frameIntervalMs;
				} while (lastFrameTime + frameIntervalMs <= time);
			}
			
			final int finalRotation = captureRotation;
			frameReceived = true;
			// Reallocates when the frame size changes and resets the crop, so it is recomputed for
			// the new size.
			if (frameBuffer == null || data.length != frameBuffer.capacity()) {
				try {
					frameBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
					cropSize[0] = 0;
					cropSize[1] = 0;
				} catch (Throwable e) {
					if (useBufferCallback) {
						camera.addCallbackBuffer(data);
					}
					ZmfVideo.logError("Failed to allocateDirect()");
					return;
				}
			}
			
			frameBuffer.position(0);
			frameBuffer.put(data);
			// The buffer goes back to the camera right after the copy, since conversion reads only
			// frameBuffer.
			if (useBufferCallback) {
				camera.addCallbackBuffer(data);
			}
						
			// Rounds the crop down to multiples of 8, and offsets centre it on multiples of 4.
			// Example: 1270x722 gives crop 1264x720, offsets (6>>1)&~3=0 and (2>>1)&~3=0.
			if (cropSize[0] == 0) {
				cropSize[0] = previewWidth & 0xfffffff8;
	        }
	        if (cropSize[1] == 0) {
	        	cropSize[1] = previewHeight & 0xfffffff8;
	        }
	        
	        int offsetX = (((previewWidth - cropSize[0]) >> 1) & 0xfffffffc);
	        int offsetY = (((previewHeight - cropSize[1]) >> 1) & 0xfffffffc);
			
			int ret = Zmf.convertToI420(i420Buffer, colorFormat, frameBuffer, previewWidth, previewHeight, finalRotation, 
					offsetX, offsetY, cropSize);
			if (ret != 0) {
				ZmfVideo.logError("Zmf_ConvertToI420 failed");
				return;
			}
			
			// Example: back camera with sensor 90, captureRotation 90 and display rotation 90
			// gives frameRotation 0 and angle (90+360-90)%360=0.
			int frameRotation = (rotation + 360 - finalRotation) % 360;
	        int angle = (rotation + 360 + facing * ZmfVideo.getDisplayRotation()) % 360;
	        ZmfVideo.onCapture(cameraId, 
	        		facing == 1 ? 1 : 2, 
	        		angle, frameRotation, cropSize, i420Buffer);
	        
	        // For quarter turns, width and height are swapped after delivery; the next frame's
	        // offsets and focusAt read cropSize in this swapped order.
	        if (finalRotation == 90 || finalRotation == 270) {
				int tmp = cropSize[0];
				cropSize[0] = cropSize[1];
				cropSize[1] = tmp;
			}
		}
		
		@SuppressLint("NewApi")
		void configure(Camera camera, int width, int height, int fps) throws Exception {
			// Example: 30 fps gives 33 ms. fps 0 throws ArithmeticException, which the caller's
			// Throwable handler reports. The cap at 60 below affects only frame-rate selection.
			frameIntervalMs = 1000/fps;
			lastFrameTime = SystemClock.elapsedRealtime();
			if (fps > 60) fps = 60;
			cropSize[0] = 0;
			cropSize[1] = 0;
			frameReceived = false;
			
			Camera.Parameters parameters = camera.getParameters();
			// Large requests such as 1280x720 (921600 pixels) try JPEG preview; 640x480 (307200)
			// keeps the default.
			if (width * height >= 524288) {
				List<Integer> formats = parameters.getSupportedPreviewFormats();
				if (formats.contains(ImageFormat.JPEG)) {
					parameters.setPreviewFormat(ImageFormat.JPEG);
				} else {
					ZmfVideo.logWarn("video can't support mjpeg, FPS maybe slowly");
				}
			}
			
			int format = parameters.getPreviewFormat();
			// 0 means no preview format is set; NV21 is preferred, otherwise the first supported
			// format is used. If the list is empty, the format stays 0 and the switch throws.
			if (format == 0) {
				List<Integer> formats = parameters.getSupportedPreviewFormats();
				if (formats.size() > 0) {
					format = ImageFormat.NV21;
					if (!formats.contains(format)) {
						format = formats.get(0);
					}
					parameters.setPreviewFormat(format);
				}
				
				ZmfVideo.logInfo("unset preview format: change to " + format);
			}
			
			switch (format) {
			case ImageFormat.RGB_565:
    			colorFormat = 7;
    			break;
				
    		case ImageFormat.YUY2:
    			colorFormat = 9;
    			break;
    			
    		case ImageFormat.YUV_420_888:
    			colorFormat = 1;
    			break;
    			
    		case ImageFormat.JPEG:
    			colorFormat = 12;
    			break;
    			
    		case ImageFormat.YV12:
    			colorFormat = 10;
    			break;
    			
    		case ImageFormat.NV21:
    			colorFormat = 13;
    		    break;
    		
    		case 0:
    		case ImageFormat.NV16:
    			throw new Exception("invalid format");
    		    
    		default:
    			// other formats keep the previously selected color format
    			break;
    		}
			
			ZmfVideo.logInfo("CamView enable preview format " + colorFormat);
			
			
			List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			supportedPreviewSizes = DeviceFilter.filterPreviewSizes(supportedPreviewSizes);
			
            // Error is |dw|·h + |dh|·w, and undershoot counts double. Example for 640x480: 800x600
            // scores 153600 and 320x240 scores 614400, so larger sizes win. Ties keep the first.
            // An empty list leaves the previous size.
            int best = Integer.MAX_VALUE;
            for (Camera.Size size : supportedPreviewSizes) {

            	int wErr = (size.width - width) * height;
            	int hErr = (size.height - height) * width;
            	if (wErr < 0) wErr *= -2;
            	if (hErr < 0) hErr *= -2;
            	
            	int err = wErr + hErr;
            	if (err < best) {
            		best = err;
            		previewWidth = size.width;
            		previewHeight = size.height;
            	}
            }
            parameters.setPreviewSize(previewWidth, previewHeight);
            ZmfVideo.logInfo("CamView enable preview size " + previewWidth + " x " + previewHeight);
            
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            // Fallback: the smallest listed rate at or above fps, else the highest. Example: fps
            // 60 with {15,30} gives 30.
            if (ranges == null) {
            	List<Integer> rates = parameters.getSupportedPreviewFrameRates();
            	Integer rate = 999;
            	Integer maxRate = 0;
            	for (Integer r : rates) {
            		if (r >= fps) {
            			rate = Math.min(r, rate);
            		}
            		maxRate = Math.max(r, maxRate);
            	}
            	if (rate == 999) rate = maxRate;
            	parameters.setPreviewFrameRate(rate);
                ZmfVideo.logInfo("CamView enable preview FPS " + rate);
            } else {
            	// Ranges are in thousandths of a frame per second. The loop prefers the smallest
            	// maximum at or above the target, else the largest maximum; equal maxima keep the
            	// lower minimum. Example for 30: [15000,15000], [15000,30000], [30000,30000],
            	// [7000,60000] yields 15000–30000.
            	fps *= 1000;
            	int minFps = 0, maxFps = 0;
            	for (int[] range : ranges) {
            		if (minFps == 0 || maxFps == 0) {
            			minFps = range[0];
            			maxFps = range[1];
            		} else {
            			int maxdiff = maxFps - fps;
						int inddiff = range[1] - fps;
						if (maxdiff == inddiff) {
							minFps = Math.min(minFps, range[0]);
						} else if (maxdiff >= 0 && inddiff >= 0) {
							if (maxdiff > inddiff) {
								minFps =  range[0];
								maxFps =  range[1];
							}
						} else if (maxdiff <= 0 && inddiff <= 0) {
							if (maxdiff < inddiff) {
								minFps =  range[0];
								maxFps =  range[1];
							}
						} else if (maxdiff < 0) {
							minFps =  range[0];
							maxFps =  range[1];
						}
            		}
            	}

            	ZmfVideo.logInfo("CamView enable preview FPS " + minFps + " , " + maxFps);
            	parameters.setPreviewFpsRange(minFps, maxFps);
            }
            
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            	ZmfVideo.logInfo("CamView use continuous video focus mode");
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            	if (parameters.isVideoStabilizationSupported()) {
            		ZmfVideo.logDebug("video stabilization default value " + parameters.getVideoStabilization());
            		parameters.setVideoStabilization(true);
            		ZmfVideo.logInfo("CamView enable video stabilization");
            	} else {
            		ZmfVideo.logInfo("CamView video stabilization is not supported");
            	}
            }
            
            // From its use here: info[0] is the facing, info[1] the sensor rotation, info[2] the
            // display orientation.
            int[] info = new int[3];
            getCameraOrientation(cameraId, info);
            rotation = info[1];            
            if (info[0] == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            	facing = 1;
            } else {
            	facing = -1;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            	PixelFormat pixelinfo = new PixelFormat();
            	PixelFormat.getPixelFormatInfo(format, pixelinfo);
            	// Each of the three callback buffers holds one frame. Example: NV21 at 12 bits per
            	// pixel and 640x480 gives 460800 bytes.
            	int bufferSize = previewWidth * previewHeight * pixelinfo.bitsPerPixel / 8;
            	for (int i = 0; i < 3; ++i) {
            		camera.addCallbackBuffer(new byte[bufferSize]);
            	}
            	camera.setPreviewCallbackWithBuffer(this);
            	useBufferCallback = true;
            	
            	if (previewHolder != null) {
            		camera.setDisplayOrientation(info[2]);
            	}

            } else {

            	if (previewHolder != null) {
            		parameters.setRotation(info[2]);
            	}
            	camera.setPreviewCallback(this);
            	useBufferCallback = false;
            }
            
            // The I420 buffer only grows. Example: 1280x720 needs 1382400 bytes.
            int bufferSize = previewWidth * previewHeight * 3 / 2;
            if (i420Buffer == null || bufferSize > i420Buffer.capacity()) {
            	i420Buffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
            }
            
            camera.setParameters(parameters);
            if (previewHolder != null) {
            	camera.setPreviewDisplay(previewHolder);
            } else {
            	camera.setPreviewTexture(surfaceTexture);
            }
			camera.startPreview();
			ZmfVideo.logInfo("CamView camera startPreview");
		
			this.camera = camera;
            this.camera.setErrorCallback(this);
		}

		/**
		 * Called with the session lock held. The timeout check is removed first, so it cannot
		 * report on a closed slot, and onCaptureDidStop fires only if a camera was open.
		 * i420Buffer is kept for reuse.
		 */
		void close(int index, String cameraId) {
			Zmf.mainHandler.removeCallbacks(this);
			if (looper != null) {
				looper.quit();
				looper = null;
			}
			
			if (camera != null) {
				try {
					camera.stopPreview();
					camera.setPreviewDisplay(null);
					if (useBufferCallback) {
						camera.setPreviewCallbackWithBuffer(null);
					} else {
						camera.setPreviewCallback(null);
					}
				} catch (Throwable e) {
					ZmfVideo.logError("Failed to setPreviewDisplay(null)");
				}
				camera.release();
				camera = null;
				ZmfVideo.onCaptureDidStop(cameraId);
			}
			
			frameBuffer = null;
			this.cameraId = null;
		}
		
		/**
		 * Converts a normalized point in the render region to the sensor's orientation, then to a
		 * position in the crop, then to focus and metering areas. The point maps, for example,
		 * from (x,y) to (y,1-x) for a back camera at 90.
		 */
		int focusAt(float[] params, int effectType, float xInRenderRegion, float yInRenderRegion) {
			float fx = xInRenderRegion;
			float fy = yInRenderRegion;
			if (facing == -1) {
				if (rotation == 0) {
				} else if (rotation == 90) {
					fx = fy;
					fy = 1.0f - xInRenderRegion;
				} else if (rotation == 180) { 
					fx = 1.0f - xInRenderRegion;
					fy = 1.0f - yInRenderRegion;
				} else {
					fx = 1.0f - yInRenderRegion;
					fy = xInRenderRegion;
				}
			} else {
				if (rotation == 0) {
					fx = 1.0f - xInRenderRegion;
				} else if (rotation == 90) {
					fx = yInRenderRegion;
					fy = xInRenderRegion;
				} else if (rotation == 180) {
					fx = xInRenderRegion;
					fy = 1.0f - yInRenderRegion;
				} else {
					fx = 1.0f -  yInRenderRegion;
					fy = 1.0f - xInRenderRegion;
				}
			}
			
			float x, y;
			if (effectType == 0) {
				// Insets the point by params[0] and params[1] pixels per side.
				x = params[0] + fx * (cropSize[0] - 2.0f * params[0]);
				y = params[1] + fy * (cropSize[1] - 2.0f * params[1]);
				
			} else {

				// params[2] and params[3] are the centred fractions of the frame shown. Example:
				// with 0.5, fx 0.75 maps to x=(0.75-0.25)/0.5·crop=crop. Points outside the region
				// focus on the centre.
				if (Math.abs(0.5 - fx) <= params[2] / 2 && Math.abs(0.5 - fy) <= params[3] / 2) {
					
					x = (fx - (1 - params[2]) / 2) / params[2] * cropSize[0];
					y = (fy - (1 - params[3]) / 2) / params[3] * cropSize[1];
					
				} else {
					x = cropSize[0] / 2;
					y = cropSize[1] / 2;
					ZmfVideo.logInfo("focus at screen center");
				}
			}
			
	        Rect focusRect = toFocusRect(x, y, 1.0f, previewWidth, previewHeight, cropSize[0], cropSize[1]);
	        Rect meteringRect = toFocusRect(x, y, 1.5f, previewWidth, previewHeight, cropSize[0], cropSize[1]);
	        	
	        if (camera == null) {
	        	return -1;
	        }
	        Camera.Parameters parameters = camera.getParameters();
	        	
	        if (parameters.getMaxNumFocusAreas() > 0) {
	            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
	            // One area of weight 700; auto mode makes the following autoFocus honor it.
	            focusAreas.add(new Camera.Area(focusRect, 700));
	            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	            parameters.setFocusAreas(focusAreas);
	        } else {
	            ZmfVideo.logInfo("focus areas not supported");
	        }

	        if (parameters.getMaxNumMeteringAreas() > 0) {
	            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
	            meteringAreas.add(new Camera.Area(meteringRect, 700));
	            parameters.setMeteringAreas(meteringAreas);
	        } else {
	            ZmfVideo.logInfo("metering areas not supported");
	        }
	            
	        // Cancels any running focus pass before the new areas take effect.
	        camera.cancelAutoFocus();
	        camera.setParameters(parameters);
	        camera.autoFocus(new Camera.AutoFocusCallback() {
	            	
                @Override
	            public void onAutoFocus(boolean success, Camera camera) {
	                if (success) {
	                   	ZmfVideo.logInfo("success focus");
	                } else {
	                   	ZmfVideo.logInfo("focus failse");
	                }
	            }
	        });
	        
	        // Returns before focusing finishes; the result is only logged.
	        return 0;
		}
		
		// Maps a point in the cropped frame to the camera's -1000..1000 area coordinates
		Rect toFocusRect(float focus_x, float focus_y, float focusSize, 
								int viewWidth, int viewHeight, int cropWidth, int cropHeight) {
			double basePoint = 2000.0;
			float unit = 200.0f;
			
	        float focusAreaSize = unit * focusSize;
	        
	        int centerY = (int)((focus_y - 0.5 * cropHeight) / viewHeight * basePoint);
	        int centerX = (int)((focus_x - 0.5 * cropWidth) / viewWidth * basePoint);
	        
	        int left = centerX - (int)focusAreaSize / 2;
	        int right = centerX + (int)focusAreaSize / 2;
	        int top = centerY - (int)focusAreaSize / 2;
	        int bottom = centerY + (int)focusAreaSize / 2;

	        return new Rect(clamp(left, (int)-basePoint / 2, (int)basePoint / 2), 
	        		clamp(top, (int)-basePoint / 2, (int)basePoint / 2),
	        		clamp(right, (int)-basePoint / 2, (int)basePoint / 2), 
	        		clamp(bottom, (int)-basePoint / 2, (int)basePoint / 2));
	    }
		
		/**
		 * If min exceeds max, max is returned.
		 */
		int clamp(int x, int min, int max) {
	        if (x > max) {
	        	return max;
	        }
	        if (x < min) {
	        	return min;
	        }
	        return x;
	    }
	}
}
