/*
 * Creates a render view for whichever real-time vendor is stored in the shared QHLiveCloudConfig.
 * For "agora" it uses the vendor's GLES20 view, or a SurfaceView when that view is unsupported.
 * For "zego" it uses a TextureView, and for "juphoon" the ZmfVideo render view. "Qlive" and
 * unknown vendors produce no view, and the vendor must be set before calling or the method throws.
 */
package com.qihoo.livecloud.interact.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.cyvabex.cloud.zmf.ZmfVideo;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.utils.InteractLogger;

import io.agora.rtc.video.ViEAndroidGLES20;

/**
 * 按当前厂商创建渲染视图的静态工具方法
 */
public class QHVCInteractiveUtils {


    /**
     * 创建 videoview
     */
    public static View CreateRendererView(Activity activity) {
        // A null activity returns null before the vendor is read, so this case never throws.
        if (null == activity) {
            return null;
        }

        View view = null;

        String vendor = QHLiveCloudConfig.getInstance().getVendor();
        InteractLogger.i("LiveCloudInteract", "QHVCInteractiveUtils..CreateRendererView..vendor: " + vendor);

        // An empty or missing vendor is an error here rather than a null result, because without
        // it no view type can be chosen.
        if (TextUtils.isEmpty(vendor)) {
            throw new NullPointerException("vendor is null, please first to schedule!");
        }

        // All vendor names are matched case-sensitively except Qlive, which ignores case. Any name
        // not listed falls through and returns null.
        if (vendor.equals("agora")) {
            if (ViEAndroidGLES20.IsSupported(activity)) {
                view = new ViEAndroidGLES20(activity);
            } else {
                view = new SurfaceView(activity);
            }
        } else if (vendor.equals("zego")) {
            view = new TextureView(activity);
        } else if (vendor.equalsIgnoreCase("Qlive")) {
            // Qlive 不创建渲染视图
        } else if (vendor.equals("juphoon")) {
            view = ZmfVideo.renderNew(activity);
        }

        // Only a view that was actually created is made visible, so the null result for Qlive or
        // an unknown vendor passes through untouched.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * 检查GL surface view 是否支持
     *
     * @param context activity
     * @return 结果
     */
    private static boolean IsSupportedGLSurface(final Context context) {
        // reqGlEsVersion packs the major version into the high 16 bits and the minor version into
        // the low 16 bits, so 0x20000 means OpenGL ES 2.0 or later.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo cfgInfo = am.getDeviceConfigurationInfo();
        return cfgInfo.reqGlEsVersion >= 0x20000;
    }
}
