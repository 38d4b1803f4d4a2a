/*
 * Image view that starts a frame animation as soon as it is constructed, so a loading spinner
 * declared in a layout animates without extra calls. Every constructor runs initialize(), which is
 * guarded by a flag and then calls startAnimation(). That method uses the background if one is
 * set, otherwise the image drawable, and starts it when it is not already running.
 */
package com.syvodor.aitraffic.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

@SuppressLint("AppCompatCustomView")
public class AnimationLoading extends AppCompatImageView {

    /**
     * Always true here; when false, initialize() skips starting the animation.
     */
    private boolean autoStart = true;
    /**
     * Guards initialize() so the start logic runs at most once per view.
     */
    private boolean initialized = false;

    public AnimationLoading(Context context) {
        super(context);
        initialize();
    }

    public AnimationLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AnimationLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public AnimationLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        if (initialized)
            return;
        initialized = true;

          // Skipped in the layout editor preview, where isInEditMode() is true, so the preview
          // does not run the animation.
          if (autoStart && !isInEditMode()){
        this.startAnimation();
          }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void startAnimation() {
        AnimationDrawable animationDrawable;
        Drawable background = this.getBackground();
        // The background takes priority over the image drawable. Both come from layout attributes
        // already applied by the super constructor, and whichever is used must be an
        // AnimationDrawable or null, otherwise the cast throws ClassCastException.
        if (background == null) {
            animationDrawable = (AnimationDrawable) getDrawable();
        } else {
            animationDrawable = (AnimationDrawable) background;
        }

        if (animationDrawable == null) {
            return;
        }
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }
}
