package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.QihooAccountLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ILoginWayView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;
import com.qihoo360.accounts.ui.widget.QihooLoginWayView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Login with an account name (user name, e-mail or mobile number) and password. The names signed
 * in before on this device are offered as the user types.
 */
@ViewPresenter({QihooAccountLoginPresenter.class,
        AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class})
public class QihooAccountLoginViewFragment extends ViewFragment implements IAccountLoginView,
        IAuthLoginView, ILoginWayView {
    private View mRootView;
    private Bundle mArgsBundle;
    private QihooAccountInputView mAccountInputView;
    private PasswordInputView mPasswordInputView;
    private CaptchaInputView mCaptchaInputView;
    private AuthLoginInputView mAuthLoginInputView;
    private QihooLoginWayView mLoginWayView;
    private View mLoginBtn;
    private List<String> mSavedNames = new ArrayList<String>();

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mArgsBundle = args;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_qihoo_account_login, container, false);
            initViews(args);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle args) {
        SpecialTitleBar titleBar = new SpecialTitleBar(this, mRootView, args);
        titleBar.updateSpecialTitle(mArgsBundle, "qihoo_accounts_account_login_title",
                R.string.qihoo_accounts_login_top_title);
        titleBar.updateSpecialSubTitle(mArgsBundle, "qihoo_accounts_account_login_sub_title");
        titleBar.updateLogo(args);
        mAccountInputView = new QihooAccountInputView(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        mLoginBtn = mRootView.findViewById(R.id.login_btn);
        mRootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_find_pwd", mArgsBundle);
            }
        });
        mRootView.findViewById(R.id.qihoo_accounts_register_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView("qihoo_account_mobile_register", mArgsBundle);
            }
        });
        mAuthLoginInputView = new AuthLoginInputView(this, mRootView);
        mAuthLoginInputView.updateView("qihoo_account_login_view");
        mLoginWayView = new QihooLoginWayView(this, mRootView, mArgsBundle);
        mLoginWayView.updateView("qihoo_account_login_view");
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mAccountInputView, mPasswordInputView, mCaptchaInputView);
    }

    @Override
    public String getAccount() {
        return mAccountInputView.getInputValue();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void showCaptcha(Bitmap captcha, UserActionCallback reCaptchaAction) {
        mCaptchaInputView.showCaptcha(captcha);
        mCaptchaInputView.setReCaptchAction(reCaptchaAction);
    }

    @Override
    public void setLoginBtnOnClickListener(final UserActionCallback action) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    @Override
    public void setAccount(String account) {
        mAccountInputView.setInputValue(account);
        mAccountInputView.inputSelectionEnd();
    }

    @Override
    public void setPassword(String password) {
        mPasswordInputView.setInputValue(password);
    }

    /** Fills in the name signed in with last, when asked to. */
    @Override
    public void showLastLoggedAccount(boolean show) {
        if (show && !mSavedNames.isEmpty()) {
            setAccount(mSavedNames.get(mSavedNames.size() - 1));
            EditTextUtil.setViewFocus(mPasswordInputView.getInputEditText());
        }
    }

    /** The names signed in before become the suggestions of the account field. */
    @Override
    public void updateSavedAccounts(QihooAccount[] accounts) {
        mSavedNames.clear();
        if (accounts != null) {
            for (QihooAccount account : accounts) {
                mSavedNames.add(account.mQID);
            }
        }
        EditText input = mAccountInputView.getInputEditText();
        if (input instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) input).setAdapter(new ArrayAdapter<String>(mActivity,
                    android.R.layout.simple_dropdown_item_1line, mSavedNames));
        }
    }

    @Override
    public void onLoginSuccess() {
        KeyboardUtil.hideSoftInput(mActivity);
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mAuthLoginInputView.setAuthClickListener(listener);
    }

    @Override
    public void setClickListener(ILoginWayClickListener listener) {
        mLoginWayView.setClickListener(listener);
    }
}
