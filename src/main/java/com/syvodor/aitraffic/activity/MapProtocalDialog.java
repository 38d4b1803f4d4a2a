/*
 * Shows the consent dialog used on first launch, with agree and disagree buttons, an
 * experience-plan opt-in row and tappable links in the protocol text. onCreate loads the text,
 * then wraps each occurrence of detailLinkPattern in a colour span; the first occurrence also
 * links to the service terms page and the second to the privacy page, both opened in
 * ProtocolActivity with a local asset URL and a title. The buttons dismiss the dialog before
 * calling the callbacks passed to the constructor, which are invoked without null checks, so both
 * must be supplied. Toggling the experience row flips a checkbox image and stores the choice in
 * shared preferences.
 */
package com.syvodor.aitraffic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.settingActivity.ProtocolActivity;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapProtocalDialog extends Dialog implements View.OnClickListener {
    /**
     * The owner activity supplies resources and preferences and is the context from which
     * ProtocolActivity is started.
     */
    private Activity ownerActivity;
    private OnCallback agreeCallback;
    private OnCancelBack cancelCallback;

    public MapProtocalDialog(Activity sc, OnCallback callback, OnCancelBack btnCallback) {
        super(sc, R.style.shortcutDialog);
        this.ownerActivity = sc;
        this.agreeCallback = callback;
        this.cancelCallback = btnCallback;
    }

    private Button agreeButton;
    private Button disagreeButton;
    private ImageView agreeImage;
    private TextView contentView;
    LinearLayout experienceLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map_protocol);

        agreeButton = (Button) findViewById(R.id.btn_agree);
        disagreeButton = (Button) findViewById(R.id.btn_disagree);
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        agreeImage = (ImageView) findViewById(R.id.iv_user_agree);
        experienceLayout = (LinearLayout) findViewById(R.id.ll_user_experience);
        experienceLayout.setOnClickListener(this);
        // Preferences are created here, so the experience toggle in onClick works only after
        // onCreate has run.
        prefs = new SharedPreferenceUtils(ownerActivity);

        String content = ownerActivity.getResources().getString(R.string.user_protocol_content_new);
        contentView = (TextView) findViewById(R.id.tv_content);
        // Plain text is shown first and later replaced by the spannable version carrying the
        // links.
        contentView.setText(content);

        TextView textView = (TextView) findViewById(R.id.tv_uset_hint);
        // The hint text opens the local experience-plan page in ProtocolActivity with a fixed
        // title.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ownerActivity, ProtocolActivity.class);
                intent.putExtra("url", "file:///android_asset/protocol/user_improvement_plan.html");
                intent.putExtra("title", "用户体验计划");
                intent.putExtra("alwaysUseMyTitle", true);
                intent.putExtra("forceUseMyTitle", true);
                ownerActivity.startActivity(intent);
            }
        });

        // the first match links to the service terms, the second to the privacy policy
        int i = 0;
        SpannableString spannableString = new SpannableString(content);
        Pattern pattern = Pattern.compile(detailLinkPattern);
        Matcher matcher = pattern.matcher(spannableString);

        while (matcher.find()) {
                i++;
                int start = matcher.start();
                int end = matcher.end();

                // Every match is coloured, but only the first two get a click target; a third or
                // later match is coloured yet not clickable.
                spannableString.setSpan(new ForegroundColorSpan(ownerActivity.getResources().getColor(R.color.default_map_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (i == 1) {
                    spannableString.setSpan(new LinkSpan(serviceLinkListener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (i == 2) {
                    spannableString.setSpan(new LinkSpan(privacyLinkListener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            contentView.setText(spannableString);
            // LinkMovementMethod is what routes taps to the ClickableSpan instances; without it
            // the links do not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }



    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_agree) {
            // The dialog is dismissed before the callback runs; in LaunchActivity agreeing opens
            // the main page and disagreeing finishes the activity.
            dismiss();
            agreeCallback.onClick();
        } else if (vId == R.id.btn_disagree) {
            dismiss();
            cancelCallback.onCancelClick();
        }else if (vId == R.id.ll_user_experience){
            // experienceChecked starts false on each creation and is not read back from
            // preferences, so the row always opens unchecked and writes the stored flag only when
            // toggled.
            if (experienceChecked){
                experienceChecked = false;
                agreeImage.setImageResource(R.drawable.protocal_unchecked);
                prefs.putBoolean("USER_JOIN_TIYANJIHUA", false);
            }else{
                experienceChecked = true;
                agreeImage.setImageResource(R.drawable.protocal_checked);
                prefs.putBoolean("USER_JOIN_TIYANJIHUA", true);
            }
        }
    }

    public interface OnCallback {
        public void onClick();
    }

    public interface OnCancelBack {
        public void onCancelClick();
    }

    SharedPreferenceUtils prefs;
    boolean experienceChecked = false;
    /**
     * Passed to Pattern.compile in onCreate; it contains no regex metacharacters, so it matches
     * only as literal text.
     */
    private String detailLinkPattern = "查看详情";


    View.OnClickListener serviceLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                Intent intent = new Intent(ownerActivity, ProtocolActivity.class);
                intent.putExtra("url", "file:///android_asset/protocol/software_statement.html");
                intent.putExtra("title", "快路况服务条款");
                intent.putExtra("alwaysUseMyTitle", true);
                intent.putExtra("forceUseMyTitle", true);
                ownerActivity.startActivity(intent);
                // A transparent highlight colour hides the tap highlight left on the link after it
                // is pressed.
                contentView.setHighlightColor(v.getContext().getResources().getColor(R.color.transparent));
        }
    };

    View.OnClickListener privacyLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                Intent intent = new Intent(ownerActivity, ProtocolActivity.class);
                intent.putExtra("url", "file:///android_asset/protocol/privacy_statement.html");
                intent.putExtra("title", "快路况隐私协议");
                intent.putExtra("alwaysUseMyTitle", true);
                intent.putExtra("forceUseMyTitle", true);
                ownerActivity.startActivity(intent);
            contentView.setHighlightColor(v.getContext().getResources().getColor(R.color.transparent));
        }
    };


    /**
     * Adapts a View.OnClickListener to ClickableSpan by forwarding onClick, and overrides the
     * drawing so the link keeps the map colour with no underline.
     */
    class LinkSpan extends ClickableSpan implements View.OnClickListener{
        private final View.OnClickListener listener;
        public LinkSpan(View.OnClickListener listener){
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(v);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ownerActivity.getResources().getColor(R.color.default_map_color));
            ds.setUnderlineText(false);
        }
    }

}
