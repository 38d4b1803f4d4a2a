/*
 * Shows an image captcha screen with a single captcha input and a send button. The presenter reads
 * the typed captcha, supplies the bitmap together with a refresh action, and installs what the
 * button does. The root view is inflated and wired only on the first onCreateView. Later calls
 * detach the kept view from its previous parent and return it, so the widgets and the listeners on
 * them carry over.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.CaptchaVerifyPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICaptchaVerifyView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(CaptchaVerifyPresenter.class)
public class CaptchaVerifyViewFragment extends ViewFragment implements ICaptchaVerifyView {

    //控件
    private CaptchaInputView mCaptchaInputView;//图片验证码输入框
    private Button mSendMsgBtn;//发送短信按钮

    private View mRootView;//根view

    private Bundle mArgsBundle;//数据集合
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        this.mArgsBundle = savedInstanceState;
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.view_fragment_captcha_verify, container, false);
            initViews(savedInstanceState);
        } else {
            // A View can have one parent, so the reused root is removed from its old container
            // before it is returned for the new one.
            ViewParent vp = mRootView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }


    /**
     * The title and subtitle are each looked up in the bundle by key, with the given string
     * resources as fallbacks. Pressing Enter in the captcha input clicks the send button, so a
     * keyboard submit runs the same callback as a tap.
     */
    private void initViews(Bundle mSavedInstanceState) {

        final SpecialTitleBar specialTitleBar = new SpecialTitleBar(this, mRootView , mSavedInstanceState);
        //特殊文案的示例
        specialTitleBar
                .updateSpecialTitle(mArgsBundle, "qihoo_account_sms_captcha_verify_page_title", R.string.qihoo_accounts_sms_captcha_verify_login_item);
        specialTitleBar
                .updateSpecialSubTitle(mArgsBundle,
                        "qihoo_account_sms_captcha_verify_page_sub_title",
                        R.string.qihoo_accounts_sms_captcha_verify_login_sub_item);

        // 验证码输入框
        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        //发送短信按钮
        mSendMsgBtn = (Button) mRootView.findViewById(R.id.login_btn);

        // 快捷键处理
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mSendMsgBtn.performClick();
            }
        },mCaptchaInputView);

        EditTextUtil.setKeyBoardVisiable(getAppViewActivity(),mCaptchaInputView.getInputEditText());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, UserActionCallback callback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setReCaptchAction(callback);
    }

    @Override
    public void setSendSmsListener(final UserActionCallback callback) {
        // Replaces any earlier listener. With a null callback the button does nothing when
        // clicked.
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.call();
                }
            }
        });
    }

}
