/*
 * Resizes an activity's content view to fit the area left visible when the soft keyboard opens.
 * assistActivity creates an instance that registers a global-layout listener on the first child of
 * the content frame. On each layout pass the listener measures the visible window frame, and when
 * its height has changed it sets that child's height and requests layout. The activity's content
 * view must already be set, and its child must use FrameLayout.LayoutParams.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 键盘弹出时按可见区域调整内容视图的高度。
 * To use this class, simply invoke assistActivity() on an Activity that
 * already has its content view set.
 */
@Deprecated
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View contentView;
    private int previousHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        AndroidBug5497Workaround.this.resizeContentForKeyboard();
                    }
                });

        contentLayoutParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
    }

    /**
     * 可见高度变化时，按键盘是否弹出把内容视图高度设为可见高度或根视图高度
     */
    private void resizeContentForKeyboard() {
        int currentHeight = computeUsableHeight();
        // previousHeight starts at 0, so the first layout always resizes. Later passes with an
        // unchanged height do nothing, which keeps the listener from requesting layout on every
        // pass.
        if (currentHeight != previousHeight) {
            int height = contentView.getRootView().getHeight();
            int diff = height - currentHeight;
            // For example, with a root of 2000 px and a visible height of 1200, diff is 800, which
            // is more than 500, so the height becomes 1200. With a visible height of 1950, diff is
            // 50, so the height goes back to 2000.
            if (diff > height / 4) { // keyboard probably just became visible
                contentLayoutParams.height = height - diff;
            } else { // keyboard probably just became hidden
                contentLayoutParams.height = height;
            }
            contentView.requestLayout();
            previousHeight = currentHeight;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
