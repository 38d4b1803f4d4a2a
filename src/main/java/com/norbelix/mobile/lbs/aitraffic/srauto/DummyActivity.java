package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.utils.IOUtils;

/**
 * 1 像素透明 activity，用于拉起服务
 */
public class DummyActivity extends Activity {
    static final String Tag = "QDaemonActivity";

    /**
     * Window setup is best effort: any failure is swallowed so that the registration with
     * DummyHelper at the end still runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        try {
            Window window = getWindow();
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();

            // 1 像素透明窗口
            window.setFormat(PixelFormat.TRANSPARENT);
            // Offsets are measured from the top-left gravity set above, so the 1x1 window sits 35
            // px from the left edge.
            params.x = 35;
            params.y = 0;
            params.height = 1;
            params.width = 1;
            window.setAttributes(params);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        } catch (Throwable th) {

        }

        // Registered so DummyHelper.finish() can close this instance later; the helper holds it
        // only weakly.
        DummyHelper.setInstance(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch closes the activity, but the event still goes through normal dispatch.
        if (!isFinishing()) {
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        try {
            if (!isFinishing()) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations, so closing shows no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        // The service start is attempted first. The activity stays only while keepShow reports
        // true; otherwise it closes at once.
        super.onStart();

        //start 的时候尝试拉起服务
        DummyHelper.ensureServiceAlive(this);


        //准备关闭
        if (!DummyHelper.keepShow(this) && !isFinishing()) {
            IOUtils.log(Tag, "onStart   -> finish");
            finish();
        } else {
            IOUtils.log(Tag, "onStart   -> show " + this);
        }
    }

    /**
     * 销毁 activity 的时候拉服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // On destroy the service start is attempted again. The helper reference is dropped only if
        // it still points to this instance.
        DummyHelper.ensureServiceAlive(this);
        DummyHelper.clear(this);
        IOUtils.log(Tag, "onDestroy   -> destroy");
    }
}
