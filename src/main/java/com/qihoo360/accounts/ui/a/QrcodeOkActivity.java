/*
 * Screen shown after a QR code is scanned, driven by a QrcodeOkPresenter that it both creates and
 * serves as view. onCreate installs a custom inflater factory, applies the UI style and language,
 * then builds the presenter, feeds it the intent extras, wires the views and reports the scan. The
 * presenter then calls the show* methods to switch between a progress bar and the content area.
 * Each state method rewrites the avatar mask, the reminder text and the login button's label and
 * click action. toLoginPage and toBindPhonePage start other flows whose results come back through
 * onActivityResult to the presenter, and the span helpers at the end build the styled reminder
 * text.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.QrcodeOkPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IQrcodeOKView;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;
import com.qihoo360.accounts.ui.tools.StatusBarUtils;

/**
 * 扫码登录确认界面
 */
public class QrcodeOkActivity extends Activity implements OnClickListener, IQrcodeOKView {

    /**
     * Created in onCreate. onDestroy uses it without a null check, while onActivityResult checks
     * it first.
     */
    private QrcodeOkPresenter presenter;
    private ProgressBar progressBar;

    private View optLayout;
    private View contentLayout;
    private TextView remindText;

    private ImageView avatarImage;
    private ImageView avatarMaskImage;

    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        LayoutInflater.Factory factory = inflater.getFactory();

        // The wrapping factory must be in place before setContentView, because inflation happens
        // inside that call. It keeps the inflater's existing factory and passes it to the new one.
        inflater.setFactory(new QihooAccountFactory(factory));
        setContentView(R.layout.activity_qrcode_ok);
        // 初始化界面风格
        AlertUiVersion.setAlertUiVersion(getIntent().getExtras().getBundle(
                "qihoo_account_custome_request_params"));
        // The language is set before the presenter is created, so every presenter call made later
        // in onCreate runs with it already in place.
        initAuthLanguage();

        presenter = new QrcodeOkPresenter(this, this);
        // initData runs before initViews, because initViews already asks the presenter to show the
        // user name.
        presenter.initData(getIntent().getExtras());
        initViews();

        // 通知已扫码
        presenter.notifyQrcodeScaned();

        // 设置状态栏
        StatusBarUtils.setStatusBarBackground(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.qihoo_accounts_top_title)).setText(ResourceReadUtils.getString(
                this, R.string.qihoo_accounts_scan_login));

        findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(this);
        findViewById(R.id.qihoo_accounts_top_right).setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.qihoo_accounts_horizonal_progressbar);

        contentLayout = findViewById(R.id.qihoo_accounts_qrcode_content_layout);
        avatarImage = (ImageView) findViewById(R.id.qihoo_accounts_qrcode_avatar);
        avatarMaskImage = (ImageView) findViewById(R.id.qihoo_accounts_qrcode_avatar_mask);

        optLayout = findViewById(R.id.qihoo_accounts_qrcode_opt_layout);
        remindText = (TextView) findViewById(R.id.qihoo_accounts_remind_txt);
        // avatarImage, avatarMaskImage and remindText are assigned above this call, so a
        // showUserInfo callback it triggers can update them.
        presenter.showUserNameStr();

        loginButton = (Button) findViewById(R.id.qihoo_accounts_qrcode_login_btn);
        // At first the button routes to this activity's onClick, which only handles the back
        // arrow, so tapping it does nothing until a show* state method replaces the listener.
        loginButton.setOnClickListener(this);

    }

    private void initAuthLanguage() {
        // Used when the resource read throws. Any Exception is swallowed and this value is passed
        // on.
        String language = "zh_CN";
        try {
            language = ResourceReadUtils.getString(this, com.qihoo360.accounts.ui.base.R.string.quc_lang);
        } catch (Exception e) {
            // 读取失败时使用默认语言
        }
        ClientAuthKey.setQucLanguage(language);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Any other view routed here, such as the login button before a state method rewires it,
        // is ignored.
        if (v.getId() == R.id.qihoo_accounts_top_back) {
            presenter.cancelLogin();
        }
    }

    @Override
    public void showUserInfo(String remindMsg, QihooAccount user) {
        // A null user leaves the avatar, mask and reminder text unchanged.
        if (user != null) {
            new QucImageLoader.Builder(this).setUrl(user.getAvatorUrl()).toCircleImage(true)
                    .setImageView(avatarImage).create().loadImage();

            remindText.setText(buildUserInfoText(remindMsg, user));
            ResourceReadUtils.setBackground(this, avatarMaskImage,
                    R.drawable.icon_user_head_default);
        }
    }

    @Override
    public void showLoading() {
        // showLoading and showContentView are exact opposites: one shows the progress bar only,
        // the other shows both content layouts only.
        optLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContentView() {
        optLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showOathView(String remindMsg, QihooAccount user) {
        // Content is shown and filled before the button is rewired, so the confirm action replaces
        // whatever listener an earlier state set.
        showContentView();
        showUserInfo(remindMsg, user);
        loginButton.setText(ResourceReadUtils.getString(this,
                R.string.qihoo_accounts_scan_confirm_login));
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.doQrcodeLogin();
            }
        });
    }

    /**
     * Not-logged-in state: default head mask, error-colored message, and a button that runs the
     * presenter's callback.
     */
    @Override
    public void showNotLoginView(final UserActionCallback callback) {
        showContentView();
        setAvatarMaskBackground(R.drawable.icon_user_default_head);
        remindText.setText(buildErrorTextFromRes(R.string.qihoo_accounts_not_login));
        loginButton.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_goto_login));
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback leaves the button visible but makes it do nothing. The same
                // holds in every state method below.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    private void setAvatarMaskBackground(int resId) {
        ResourceReadUtils.setBackground(this, avatarMaskImage, resId);
    }

    @Override
    public void showQrcodeExpire(final UserActionCallback callback) {
        showContentView();
        // The expired state and showOtherErrorPage share the failure mask and the re-scan label.
        // They differ only in where the message comes from: a string resource here, the
        // presenter's text there.
        setAvatarMaskBackground(R.drawable.icon_user_code_failure);
        remindText.setText(buildErrorTextFromRes(R.string.qihoo_accounts_qrcode_expire));
        loginButton.setText(ResourceReadUtils.getString(this,R.string.qihoo_accounts_qrcode_re_scan));
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showLackUserInfoView(String errorMsg, final UserActionCallback callback) {
        showContentView();
        setAvatarMaskBackground(R.drawable.icon_user_complete_data);
        // The presenter's raw message is shown in the error color. The next line sets the button
        // label from a fixed resource.
        remindText.setText(buildErrorText(errorMsg));
        loginButton.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_qrcode_lack_user_info));
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showOtherErrorPage(String errorMsg, final UserActionCallback callback) {
        showContentView();
        setAvatarMaskBackground(R.drawable.icon_user_code_failure);
        remindText.setText(buildErrorText(errorMsg));
        loginButton.setText(ResourceReadUtils.getString(this,R.string.qihoo_accounts_qrcode_re_scan));
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void toLoginPage(IAccountListener callback, int requestCode) {
        // The original intent extras are passed through unchanged, and the login result returns
        // via onActivityResult under requestCode.
        AddAccountsUtils.startLogin(this, getIntent().getExtras(), callback, requestCode);
    }

    @Override
    public void toBindPhonePage(QihooAccount user, BindMobileActionCallback callback, int requestCode) {
        Bundle bundle = getIntent().getExtras();
        // user is dereferenced without a check, so the presenter must pass a non-null account. Its
        // mQ and mT fields go to the bind flow together with the extras.
        AddAccountsUtils.accountBindMobile(this, bundle, callback, requestCode, user.mQ,
                user.mT);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // Results for the request codes passed to toLoginPage and toBindPhonePage go to the
            // presenter so it can carry on after those flows.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Line one is remindMsg, or the account name when remindMsg is null or empty, in the username
     * color. A plain newline follows, then the hint in the tips color at 12dp. For example,
     * remindMsg "" and account "ab" give "ab\n" + hint, with spans [0,2) and [3, 3+hint length).
     */
    private SpannableStringBuilder buildUserInfoText(String remindMsg, QihooAccount userInfo) {
        SpannableStringBuilder result = new SpannableStringBuilder("");
        appendColoredText(result,
                TextUtils.isEmpty(remindMsg) ? userInfo.getAccount() : remindMsg,
                R.color.qihoo_accounts_qr_code_username);
        result.append("\n");
        appendStyledText(result,
                ResourceReadUtils.getString(this, R.string.qihoo_accounts_confirm_info_hint),
                R.color.qihoo_accounts_qr_code_tips_color,
                new AbsoluteSizeSpan(12, true));
        return result;
    }

    private SpannableStringBuilder buildErrorText(String errorMsg) {
        SpannableStringBuilder result = new SpannableStringBuilder("");
        appendColoredText(result, errorMsg, R.color.qihoo_accounts_qr_code_error);
        return result;
    }

    private SpannableStringBuilder buildErrorTextFromRes(int stringResId) {
        SpannableStringBuilder result = new SpannableStringBuilder("");
        appendColoredText(result,
                ResourceReadUtils.getString(this, stringResId),
                R.color.qihoo_accounts_qr_code_error);
        return result;
    }

    /**
     * The span covers only the newly appended characters, from the old length to the new one. For
     * example, builder "ab" plus "cde" gets a span over [2,5). EXCLUSIVE_EXCLUSIVE keeps text
     * added later at either edge from taking on this color.
     */
    private void appendColoredText(SpannableStringBuilder builder, String text, int colorResId) {
        int length = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(ResourceReadUtils.getColor(this, colorResId)),
                length, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void appendStyledText(SpannableStringBuilder builder, String text, int colorResId,
                                  AbsoluteSizeSpan sizeSpan) {
        int length = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(ResourceReadUtils.getColor(this, colorResId)),
                length, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The passed-in size span is attached as is, and setting one span object twice on a
        // builder moves it instead of copying it. So callers must pass a new AbsoluteSizeSpan each
        // time, as buildUserInfoText does.
        builder.setSpan(sizeSpan,
                length, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
