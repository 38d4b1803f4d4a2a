/*
 * A RelativeLayout that inflates the loading layout into itself and then serves as the content
 * view of its own Dialog, so callers call show and dismiss on this view instead of handling a
 * Dialog. show opens the dialog and starts the rotation animation on the image. dismiss closes it
 * and resets the tip to the default loading string, so text set with setTipsText lasts only until
 * the next dismiss.
 */
package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;

public class LoadingDialog extends RelativeLayout {
    private ImageView mLoadingGif;
    private TextView mTipTextView;
    private Animation mAnimation;
    private Context mContext;
    private Dialog mLoadingDialog;

    public LoadingDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LoadingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingDialog(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Every constructor runs this. inflate must come first, because the image and text views only
     * exist once the layout is inflated into this view.
     */
    private void initViews(Context ctx) {
        inflate(ctx, R.layout.dialog_loading, this);

        this.mContext = ctx;
        mLoadingGif = (ImageView) findViewById(R.id.loading_gif);
        mTipTextView = (TextView) findViewById(R.id.loading_text);
        mLoadingDialog = new Dialog(mContext, R.style.QihooDialog);
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);

        // Being cancelable, the back key closes the Dialog directly without going through this
        // class's dismiss, so the tip text is not reset in that case.
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setContentView(this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearInterpolator lir = new LinearInterpolator();
        // The linear interpolator keeps the rotation at a steady speed.
        mAnimation.setInterpolator(lir);
    }

    public void show() {
        mLoadingDialog.show();
        mLoadingGif.startAnimation(mAnimation);
    }

    public void dismiss() {
        mLoadingDialog.dismiss();
        mTipTextView.setText(R.string.loading);
    }

    public void setTipsText(String text) {
        mTipTextView.setText(text);
    }

    public void setTipsText(int text) {
        mTipTextView.setText(text);
    }

}
