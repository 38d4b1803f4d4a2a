/*
 * Base for controllers that bind to one view of type T and manage its life cycle. attachMainView
 * stores the view, then calls onBeginLayout, then onAttachObj. detachMainView runs these steps in
 * reverse order: onDetachObj, then onEndLayout, then it strips drawables from the view tree and
 * clears both the view and the host fragment. In reentrant mode the attach and detach hooks are
 * skipped. Because detaching clears the host fragment, attachHostFragment has to be called again
 * before the next use. The visibility helpers do nothing while no view is attached.
 */
package com.norbelix.mobile.lbs.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbelix.mobile.lbs.fragment.BaseFragment;

public abstract class ViewController<T extends View> {
    private final String Tag = "ViewController";
    protected T mainView;
    protected boolean mThemeDark = false;
    /**
     * Written by gone, hide and show, but isVisible() reads the view's isShown instead of this
     * flag.
     */
    private boolean isVisible = true;

    protected BaseFragment mHostFragment;
    protected String mMapViewTag = "qmapview_main";
    // 是否根据onLightChanged改变视图的样式
    protected boolean mAutoAdjustTheme = false;
    // 为true时attachMainView、detachMainView不调用onAttachObj、onDetachObj
    protected boolean mReentrantMode = false;

    public void setAutoAdjustTheme(boolean mAutoAdjustTheme) {
        this.mAutoAdjustTheme = mAutoAdjustTheme;
    }

    public boolean isAutoAdjustTheme() {
        return mAutoAdjustTheme;
    }

    public void setReentrant(boolean mReentrantMode) {
        this.mReentrantMode = mReentrantMode;
    }

    public boolean isReentrant() {
        return this.mReentrantMode;
    }

    public void setMapViewTag(String mapViewTag) {
        this.mMapViewTag = mapViewTag;
    }

    public T getMainView() {
        return mainView;
    }

    public void attachMainView(T view) {
        this.mainView = view;
        // mainView is set before onBeginLayout, so subclasses can look up child views there.
        onBeginLayout();

        if (!mReentrantMode)
            onAttachObj();
    }

    public void detachMainView() {
        if (!mReentrantMode)
            onDetachObj();

        onEndLayout();

        if (mainView != null)
            unbindDrawables(mainView);

        mainView = null;
        // Subclasses must not use mHostFragment after detach until attachHostFragment is called
        // again.
        mHostFragment = null;
    }

    public void attachHostFragment(BaseFragment hostActivity) {
        this.mHostFragment = hostActivity;
    }

    public void onLightChanged(boolean isDark) {
        this.mThemeDark = isDark;
    }

    public boolean isApperanceDark() {
        return mThemeDark;
    }

    public void setApperanceDark(boolean isDark) {
        this.mThemeDark = isDark;
    }

    /**
     * Walks the view tree recursively, removing background callbacks and clearing ImageView
     * content; an ImageView is a leaf, so only ViewGroups are descended into.
     */
    private void unbindDrawables(View view) {
        if (view == null)
            return;

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));
        }
    }

    public void gone() {
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
            isVisible = false;
        }
    }

    public void hide() {
        if (mainView != null) {
            mainView.setVisibility(View.INVISIBLE);
            isVisible = false;
        }
    }

    public void show() {
        // isShown is also false when an ancestor is hidden, so this can set VISIBLE while the view
        // still stays off screen.
        if (mainView != null && !mainView.isShown()) {
            mainView.setVisibility(View.VISIBLE);
            isVisible = true;
        }
    }

    public boolean isVisible() {
        return mainView != null && mainView.isShown();
    }

    protected abstract void onBeginLayout();

    protected abstract void onEndLayout();

    protected void onAttachObj() {

    }

    protected void onDetachObj() {

    }

    public void onViewResume() {

    }

    public void onViewPause() {

    }
}
