/*
 * Short-lived activity that asks for screen-capture permission as soon as it is created, hands the
 * resulting MediaProjection, or null, to `ZmfVideo.createScreenCapture`, then finishes.
 */
package com.cyvabex.cloud.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;

@SuppressLint("NewApi")
public class ZmfActivity extends Activity {
	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createMediaProjection();
    }

	private static final int SCREEN_CAPTURE_REQUEST = 100;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SCREEN_CAPTURE_REQUEST) {
			// On refusal the field is left unchanged, so `createScreenCapture` receives whatever
			// it held, which is null for a fresh activity.
			if (resultCode != RESULT_OK) {
				Log.e("ZMF", "failed to request mediaprojection");
			}
			else {
				mediaProjection = projectionManager.getMediaProjection(resultCode, data);
			}
			ZmfVideo.createScreenCapture(mediaProjection);
			finish();
		}
	}

	public void createMediaProjection()
	{
		// Below API 21 the activity finishes without calling `createScreenCapture` at all. If the
		// service is missing, `createScreenCapture` gets null before finishing.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			if (projectionManager != null) {
				startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
				return;
			}
			ZmfVideo.createScreenCapture(null);
		}
		finish();
	}
}
