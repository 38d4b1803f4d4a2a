/*
 * A floating overlay near the top of the screen with answer and hang-up controls for a phone call,
 * driven by a small local state machine. The window is not touch-modal, so touches outside it
 * reach the app behind. On API levels above P, both buttons check ANSWER_PHONE_CALLS. If it is
 * missing they request it; if it is held they call TelecomManager. On older levels the buttons do
 * nothing. The answer button accepts the call only while ringing. After that, it only toggles
 * between two states and swaps the icon.
 */
package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.IOUtils;

public class PhoneHandleDialog extends Dialog implements View.OnClickListener {
    String Tag = "PhoneHandleDialog";
    LinearLayout ll_phone_jieting;
    LinearLayout ll_phone_guaduan;

    TextView tv_phone_name;
    ImageView iv_phone_jieting;

    Activity mActivity;

    /**
     * Phone_Ringging is the starting state and Phone_Jietong is set after a call is accepted. The
     * answer button then toggles between Phone_Jietong and Phone_Waifang.
     */
    enum phoneStatus {
        Phone_Ringging, Phone_Jietong, Phone_Waifang
    }

    phoneStatus mPhoneStatus;

    public PhoneHandleDialog(Activity activity) {
        super(activity, R.style.phonedialog);
        mActivity = activity;
        setCanceledOnTouchOutside(false);
        // From API 26, an app overlay must use TYPE_APPLICATION_OVERLAY. Older levels use
        // TYPE_SYSTEM_ALERT. Both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = 150;//设置Dialog距离顶部的距离
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);

        // Each new dialog starts in the ringing state. No code shown here resets it on dismiss.
        mPhoneStatus = phoneStatus.Phone_Ringging;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_handle_dialog);
        // The views are bound here, so onClick and acceptPhoneCall depend on the dialog having
        // been created first.
        ll_phone_jieting = findViewById(R.id.ll_phone_jieting);
        ll_phone_jieting.setOnClickListener(this);
        ll_phone_guaduan = findViewById(R.id.ll_phone_guaduan);
        ll_phone_guaduan.setOnClickListener(this);
        tv_phone_name = findViewById(R.id.tv_phone_name);
        iv_phone_jieting = findViewById(R.id.iv_phone_jieting);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_phone_jieting) {
            // In the later states, taps change only the state and the icon. Nothing is sent to the
            // telephony service.
            if (mPhoneStatus == phoneStatus.Phone_Ringging) {
                acceptPhoneCall();
            } else if (mPhoneStatus == phoneStatus.Phone_Jietong) {
                mPhoneStatus = phoneStatus.Phone_Waifang;
                iv_phone_jieting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phone_waifang));
            } else if (mPhoneStatus == phoneStatus.Phone_Waifang) {
                mPhoneStatus = phoneStatus.Phone_Jietong;
                iv_phone_jieting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phone_jietong));
            }

        } else if (id == R.id.ll_phone_guaduan) {

            // If the permission has to be requested, the call is not ended on this tap, and the
            // user must tap again. Request code 0x1 is shared with the answer path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                IOUtils.log(Tag, "ll_phone_guaduan");
                int backgroundReq = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ANSWER_PHONE_CALLS);
                if (backgroundReq != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, 0x1);
                } else {

                    TelecomManager tm = ((TelecomManager) mActivity.getSystemService(Context.TELECOM_SERVICE));
                    if (tm != null) {
                        //挂断电话
                        tm.endCall();
                    }

                }
            }

        }
    }

    /**
     * The state moves to Phone_Jietong only when the permission is held and TelecomManager is
     * available. Otherwise it stays ringing, so the next tap tries again.
     */
    void acceptPhoneCall() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            IOUtils.log(Tag, "ll_phone_jieting");
            int backgroundReq = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ANSWER_PHONE_CALLS);
            if (backgroundReq != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, 0x1);
            } else {
                TelecomManager tm = ((TelecomManager) mActivity.getSystemService(Context.TELECOM_SERVICE));
                if (tm != null) {
                    //接听电话
                    tm.acceptRingingCall();

                    mPhoneStatus = phoneStatus.Phone_Jietong;
                    iv_phone_jieting.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phone_jietong));

                }
            }
        }
    }

}
