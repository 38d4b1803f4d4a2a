/*
 * A spinner view that places itself inside its own Dialog: initViews inflates the loading layout
 * into this RelativeLayout, then makes the view the content of a Dialog with the LoadingDialog
 * style. show displays the dialog and starts the rotation on the image. dismiss hides it and
 * resets the tip text to the default loading string, so text set with setTipsText lasts only until
 * the next dismiss.
 */
package com.syvodor.aitraffic.util;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvodor.aitraffic.R;

public class LoadingDialog extends RelativeLayout {

    private ImageView gifView;
    private Context context;
    private Dialog dialog;
    private Animation rotateAnimation;
    private TextView tipsView;

    public LoadingDialog(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.dialog_loading, this);
        this.context = context;
        gifView = (ImageView) findViewById(R.id.loading_gif);
        tipsView = (TextView)findViewById(R.id.loading_text);
        dialog = new Dialog(context, R.style.LoadingDialog);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        dialog.setCancelable(true);
        dialog.setContentView(this, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // A linear interpolator keeps the spin at a constant speed instead of easing at the start
        // and end of each turn.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }
    
    public void  show(){
    	dialog.show();
    	gifView.startAnimation(rotateAnimation);
    }
    
    public void dismiss(){
    	dialog.dismiss();
    	tipsView.setText(R.string.loading);
    }

    public void setTipsText(String text){
        tipsView.setText(text);
    }

    public void setTipsText(int stringId){
        tipsView.setText(stringId);
    }

   
}
