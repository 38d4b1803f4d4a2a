/*
 * Builds the security-check screen where the user requests a code sent to an email address and
 * enters it before continuing. The presenter supplies the tips text and the address through
 * setVerifyEmailTips and setVerifyEmail. It hooks up sending and the next step through
 * setSendSmsListener and setNextActoin, and reads the entered code with getSmsCode. The root view
 * is inflated once and reused, so text and listeners set on it stay in place across later
 * onCreateView calls.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.p.VerifySecWayEmailPresenter;
import com.qihoo360.accounts.ui.base.v.IVerifySecWayEmailView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.EmailSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(VerifySecWayEmailPresenter.class)
public class VerifySecWayEmailFragment extends ViewFragment implements IVerifySecWayEmailView {
    private View mRootView;
    private EmailSmsCodeInputView mEmailCodeInputView;
    private Button mNextBtn;
    private TextView mTipsTV;
    private TextView mEmailTV;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Unlike the SMS screens, no argument bundle is stored here; the bundle is only handed to
        // the TitleBar on first inflation. On reuse the cached root is detached from its old
        // parent first.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_verify_sec_way_email, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent vParent = mRootView.getParent();
            if (vParent != null) {
                ((ViewGroup) vParent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this, mRootView, savedInstanceState);
        titleBar.updateTitle(R.string.qihoo_accounts_sec_way_verify_title);
        mTipsTV = (TextView) mRootView.findViewById(R.id.verify_tips);
        mEmailTV = (TextView) mRootView.findViewById(R.id.selected_sec_way_email);
        mEmailCodeInputView = new EmailSmsCodeInputView(this, mRootView);
        // The input hint is replaced with the email-specific string after the widget is built.
        mEmailCodeInputView.setInputEditTextHint(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_email_input_hint));
        mNextBtn = (Button) mRootView.findViewById(R.id.next_btn);
        // Pressing Enter in the code field taps the next button, so it follows whatever
        // setNextActoin installed.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mNextBtn.performClick();
            }
        }, mEmailCodeInputView);
    }

    @Override
    public void setVerifyEmailTips(String tips) {
        mTipsTV.setText(tips);
    }

    @Override
    public void setVerifyEmail(String verifyEmail) {
        mEmailTV.setText(verifyEmail);
    }

    @Override
    public String getSmsCode() {
        return mEmailCodeInputView.getInputValue();
    }

    @Override
    public void setSendSmsListener(UserActionCallback sendSmsActoin) {
        // The send action is handed to the code input widget instead of a button owned by this
        // fragment.
        mEmailCodeInputView.setSendSmsCodeAction(sendSmsActoin);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mEmailCodeInputView.showSmsCountdown120s();
    }

    @Override
    public void setNextActoin(final UserActionCallback nextAction) {
        // Each call replaces the previous listener, and a null action turns taps into no-ops.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextAction != null) {
                    nextAction.call();
                }
            }
        });
    }
}
