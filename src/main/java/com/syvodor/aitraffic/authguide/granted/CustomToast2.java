/*
 * Shows a text message in a floating toast-type window built from R.layout.custom_toast, either
 * through WindowManager directly (API 24 and below) or through a system Toast on newer versions.
 * The static show and makeText helpers call setText, setDuration and setGravity in that order,
 * because setGravity reads the view that setText sets. On the direct path, instances wait in a
 * static queue whose head is the toast on screen. Every add, remove and show-next step runs as a
 * runnable on one shared handler, so the steps execute in posting order. Each new show removes the
 * current head first, so a new message replaces the visible one instead of waiting for it to
 * expire.
 */
package com.syvodor.aitraffic.authguide.granted;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.aitraffic.authguide.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomToast2 {
    /**
     * Bound to the looper of the thread that first initializes this class; every queue step is
     * posted here, so the steps run one at a time in posting order.
     */
    private static Handler handler = new Handler();
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    private long duration;
    String tag = "CustomToast2";
    /**
     * Default distance in pixels from the bottom edge, used by the static helpers and by the
     * system-toast path.
     */
    static int yOffset = 100;

    /**
     * Cache for isMIUI(): whether detection has already been tried, and the result it gave.
     */
    public static boolean mIsJudgementBefore = false;
    public static boolean mIsMIUIOS = false;
    //缓存需要显示的Toast
    private static BlockingQueue<CustomToast2> toastQueue = new LinkedBlockingQueue<CustomToast2>();
    protected static AtomicInteger mAtomicInteger = new AtomicInteger(0);
    //显示队列中的下一个toast
    private static final Runnable showNextRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    /**
     * Reads build.prop from the system root directory once and reports MIUI if any of three MIUI
     * properties is present. The judged flag is set before the read, so if the file cannot be
     * opened or parsed the exception is swallowed. That call and every later one then return false
     * without trying again.
     */
    public static boolean isMIUI() {
        try {
            if (!mIsJudgementBefore) {
                mIsJudgementBefore = true;
                Properties prop = new Properties();
                FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                try {
                    prop.load(in);
                } finally {
                    in.close();
                }
                mIsMIUIOS = prop.getProperty("ro.miui.ui.version.code", null) != null
                        || prop.getProperty("ro.miui.ui.version.name", null) != null
                        || prop.getProperty("ro.miui.internal.storage", null) != null;
            }
        } catch (Exception e) {
        }
        return mIsMIUIOS;
    }

    public static void show(Context context, String tipText) {
        show(context, tipText, 1000);
    }

    /**
     * Builds and queues a toast in one call; the duration goes through setDuration, so 0 and 1
     * become 2000 and 3500 ms.
     */
    public static void show(Context context, String tipText, int duration) {
        new CustomToast2(context).setText(tipText).setDuration(duration).setGravity(Gravity.BOTTOM, 0, yOffset).show();
    }

    /**
     * Same build as show(), but returns the instance unshown so the caller can adjust it before
     * calling show().
     */
    public static CustomToast2 makeText(Context context, String tipText, long duration) {
        return new CustomToast2(context).setText(tipText).setDuration(duration).setGravity(Gravity.BOTTOM, 0, yOffset);
    }


    /**
     * Prepares a wrap-content, translucent toast-type window that neither takes focus nor receives
     * touches, so input passes to whatever lies below it; the gravity set here is a default that
     * setGravity overwrites.
     */
    public CustomToast2(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.setTitle("Toast");
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }

    /**
     * 设置显示位置和偏移量
     *
     * @param gravity
     * @param xOffset
     * @param yOffset
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public CustomToast2 setGravity(int gravity, int xOffset, int yOffset) {
        if (layoutParams != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // A view must already be set through setText or setView, because the layout
                // direction is read from its context; START and END gravity are then resolved to
                // LEFT and RIGHT for that direction.
                gravity = Gravity.getAbsoluteGravity(gravity, view.getContext().getResources().getConfiguration().getLayoutDirection());
            }
            layoutParams.gravity = gravity;
            // A FILL gravity on an axis gives that axis weight 1, so the window stretches across
            // it.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                layoutParams.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                layoutParams.verticalWeight = 1.0f;
            }
            layoutParams.y = yOffset;
            layoutParams.x = xOffset;
        }
        return this;
    }

    /**
     * Treats 0 and 1 like Toast.LENGTH_SHORT and Toast.LENGTH_LONG, mapping them to 2000 and 3500
     * ms; any other value is taken as milliseconds. For example, show(context, text) passes 1000,
     * so the view is removed 1000 ms after showNext schedules it.
     */
    public CustomToast2 setDuration(long duration) {
        if (duration < 0L) {
            this.duration = 0L;
        }
        if (duration == 0L) {
            this.duration = 2000L;
        }else if(duration == 1L){
            this.duration = 3500L;
        } else {
            this.duration = duration;
        }
        return this;
    }

    public CustomToast2 setView(View view) {
        this.view = view;
        return this;
    }

    /**
     * Set the margins of the view.
     *
     * @param horizontalMargin The horizontal margin, in percentage of the container width, between the container's edges and the notification
     * @param verticalMargin   The vertical margin, in percentage of the container height, between the container's edges and the notification
     */
    public CustomToast2 setMargin(float horizontalMargin, float verticalMargin) {
        layoutParams.horizontalMargin = horizontalMargin;
        layoutParams.verticalMargin = verticalMargin;
        return this;
    }

    /**
     * Set the text shown.
     */
    @SuppressLint("ShowToast")
    public CustomToast2 setText(String tipText) {
        Toast.makeText(context, tipText, Toast.LENGTH_SHORT).getView();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates a fresh view on each call and replaces any earlier one; if inflation returns
        // null, the old view stays.
        View view = layoutInflater.inflate(R.layout.custom_toast, null);
        if (view != null) {
            TextView textView1 = (TextView)view.findViewById(R.id.tv_toastcontent);
            textView1.setText(tipText);
            setView(view);
        }
        return this;
    }

    public void show() {
        // Up to API 24 the window is managed directly; later versions hand the view to a system
        // Toast, which bypasses the queue and this instance's duration.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
            // The old head's removal is posted before showNextRunnable, so it runs first and polls
            // that head from the queue, and showNext then finds this instance at the head. The old
            // head's own delayed removal later finds its view null and does nothing.
            CustomToast2 customToast2 = toastQueue.peek();
            if (customToast2 != null) {
                handler.post(customToast2.removeViewRunnable);
            }
            toastQueue.offer(this);
            handler.post(showNextRunnable);
        } else {
            showWithSystemToast();
        }
    }

    /**
     * Removes the toast now on screen by posting its removal; nothing posts showNext here, so an
     * instance still queued behind it is not shown by this call.
     */
    public static void cancel() {
        CustomToast2 customToast2 = toastQueue.peek();
        if (customToast2 != null) {
            handler.post(customToast2.removeViewRunnable);
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showWithSystemToast() {
        // Posted to the main looper so the Toast is built on a thread with a looper whatever the
        // caller's thread; the duration is always LENGTH_LONG, and the offset comes from the
        // static yOffset, not from setGravity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.BOTTOM, 0, yOffset);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(view);
                toast.show();
            }
        });
    }

    private void addView() {
        try {
            if (view != null && windowManager != null) {
                // A view that is still attached is removed first, since adding a view that already
                // has a parent makes WindowManager throw.
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }
                windowManager.addView(view, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final Runnable addViewRunnable = new Runnable() {
        @Override
        public void run() {
            addView();
        }
    };

    /**
     * The queue head is polled whenever this instance still holds its view, attached or not. Clearing view afterwards
     * makes a later add or remove of this instance a no-op.
     */
    private void removeView() {
        try {
            if (view != null && windowManager != null) {
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }
                toastQueue.poll();
                view = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final Runnable removeViewRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    /**
     * Peeks rather than polls: the head stays in the queue while visible so show() and cancel()
     * can find and remove it, and removeView polls it once its duration has passed.
     */
    private static void showNext() {
        CustomToast2 value = toastQueue.peek();
        if (value != null) {
            handler.post(value.addViewRunnable);
            handler.postDelayed(value.removeViewRunnable, value.duration);
        }
    }

    private void replaceView() {
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeViewImmediate(view);
            }
            windowManager.addView(view, layoutParams);
        }
    }

    private final Runnable replaceViewRunnable = new Runnable() {
        @Override
        public void run() {
            replaceView();
        }
    };

}
