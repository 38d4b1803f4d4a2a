/*
 * A full-screen loading screen whose spinner starts rotating as soon as it is constructed, with
 * the refresh icon and hint text hidden. The back and search keys dismiss it, and back also
 * notifies the OnBackListener first. Tapping the refresh icon only recomputes currentRouteType
 * from the saved route setting. No code shown here makes that icon visible.
 */
package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.control.FullScreenDialog;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;

public class RoutineLoadingDialog extends FullScreenDialog {
    Animation rotate;
    private ImageView iv_loading_icon;
    private ImageView iv_refresh_icon;
    private TextView tv_hint_text;
    Context mContext;

    public interface OnBackListener {
        void onBack();
    }

    private OnBackListener onBackListener;

    public OnBackListener getOnBackListener() {
        return onBackListener;
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    /**
     * This stays -1 until the refresh icon is tapped.
     */
    private int currentRouteType = -1;

    public RoutineLoadingDialog(Activity context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_navi_loading);
        iv_loading_icon = (ImageView) findViewById(R.id.iv_loading_icon);
        rotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_loading);
        // setAnimation and startAnimation together start the rotation right away at construction,
        // before show.
        iv_loading_icon.setAnimation(rotate);
        iv_loading_icon.startAnimation(rotate);

        iv_refresh_icon = (ImageView) findViewById(R.id.iv_refresh_icon);
        iv_refresh_icon.setVisibility(View.GONE);
        tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
        tv_hint_text.setVisibility(View.GONE);
        iv_refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read from "routetype", defaults to 1 when unset, and is mapped
                // through MapUtil.getRouteUIID.
                int routeType = SettingManager.getInstance().getInt("routetype", 1);
                currentRouteType = MapUtil.getRouteUIID(routeType);
            }
        });


        // A cancel here can come from an outside touch, not from back, because the key listener
        // below consumes back first.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back and search, so the dialog's default cancel path
                // never runs for them. Search dismisses without notifying the listener.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && onBackListener != null) {
                        onBackListener.onBack();
                    }
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * This restarts the rotation, for example when the dialog is shown again after the animation
     * has stopped.
     */
    public void startAnim() {
        iv_loading_icon.startAnimation(rotate);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

}
