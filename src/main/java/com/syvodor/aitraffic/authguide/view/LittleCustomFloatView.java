/*
 * Shows a small overlay window in the bottom-right corner with an action label and a close icon,
 * attached straight to the WindowManager. The constructor prepares one set of window parameters
 * that is shared by show, hide and both update methods. rootView records whether the window is
 * attached: show acts only when it is null, hide clears it, and the update methods act only while
 * it is set. The action label hides the window and then calls the registered listener. The close
 * icon only hides the window and does not notify anyone.
 */
package com.syvodor.aitraffic.authguide.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvodor.aitraffic.authguide.R;

public class LittleCustomFloatView extends FrameLayout {

    /* 全局上下文对象 */
    private Context context;
    /* 中央系统 浮动提示窗口管理对象（WMS） */
    private WindowManager windowManager;
    /* 浮动提示窗口 布局参数 */
    private WindowManager.LayoutParams layoutParams;
    /* 浮动提示控件 尺寸 */
    private int sizeDp = 72;
    /* 浮动提示框是否已经显示 */
    private boolean shown = false;
    /* 浮动提示的内容控件 */
    private View rootView = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView subtitleView = null;


    /**
     * Called only from the action label's click handler. The close icon never calls it.
     */
    private IFloatViewClick clickListener;
    public interface IFloatViewClick {
        void onFloatViewClick();
    }
    public void setFloatViewClickListener(IFloatViewClick clickListener) {
        this.clickListener = clickListener;
    }

    public LittleCustomFloatView(Context context) {
        super(context);


        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // BOTTOM and RIGHT together make x an offset from the right edge and y an offset from the
        // bottom edge. Here that is 0 and 100 pixels.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.x = 0;
        layoutParams.y = 100;
        // Picks the window type by API level: toast below 23, phone from 23 to 25, and application
        // overlay from 26 on.
        layoutParams.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? WindowManager.LayoutParams.TYPE_TOAST : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window never gets key focus, touches outside it reach the windows behind, and it may
        // show over the lock screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
        //设置根据内容自动适配宽度和高度
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
    }

    /**
     * Swallows only the first BACK press and returns false for all other keys. As a dialog
     * listener, it affects only a dialog it is set on.
     */
    private static DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false; //默认返回 false
            }
        }
    };

    /**
     * 显示浮动提示
     *
     * @return 是否成功
     */
    public boolean show() {
        try {
            // Runs only when no window is attached, so calling it again while shown returns false
            // without changing anything.
            if (rootView == null) {
                ViewGroup rootLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.little_toast_window_view, null);
                rootView = rootLayout;
                iconView = rootLayout.findViewById(R.id.iv_float_icon);
                titleView = rootLayout.findViewById(R.id.tv_float_title);
                subtitleView = rootLayout.findViewById(R.id.tv_float_time);
                TextView tvCaozuo = rootLayout.findViewById(R.id.tv_caozuo);

                tvCaozuo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding before notifying lets the listener call show again and get a
                        // newly inflated window.
                        hide();
                        clickListener.onFloatViewClick();
                    }
                });

                rootView.findViewById(R.id.iv_close_view).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses without calling the listener, so the caller cannot tell this
                        // apart from the window just staying hidden.
                        hide();
                    }
                });


                // If this throws, the catch sets rootView back to null so the next show starts
                // over.
                windowManager.addView(rootView, layoutParams);

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            rootView = null;
        }

        return false;
    }

    /**
     * 隐藏浮动提示
     *
     * @return 是否成功
     */
    public boolean hide() {
        try {
            if (rootView != null) {
                windowManager.removeView(rootView);
                // Cleared only once removeView succeeds. After a failure rootView stays set and
                // show will keep refusing.
                rootView = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 更新浮动提示
     *
     * @return 是否成功
     */
    public boolean update() {
        try {
            if (rootView != null) {
                // Re-sends the unchanged shared parameters to the window manager. It is a no-op
                // returning false when nothing is attached.
                windowManager.updateViewLayout(rootView, layoutParams);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 更新浮动提示
     *
     * @return 是否成功
     */
    public boolean update(int iconId, String title, String time) {
        try {
            if (rootView != null) {

                // Zero, null or empty inputs are skipped, so a call like update(R.drawable.x,
                // null, null) swaps only the icon.
                if (iconId != 0) {
                    iconView.setBackgroundResource(iconId);
                }

                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                if (!TextUtils.isEmpty(time)) {
                    subtitleView.setText(time);
                }

                windowManager.updateViewLayout(rootView, layoutParams);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
