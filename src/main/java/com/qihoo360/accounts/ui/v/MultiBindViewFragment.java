/*
 * Shows the bind-mobile prompt with a protocol checkbox and a continue button, serving as the view
 * for MultiBindPresenter. The presenter pushes the prompt text, asks whether the checkbox is
 * ticked and installs the continue callback. A question button opens a help page in the web view
 * screen. The layout is inflated and wired only once and is then reused on later onCreateView
 * calls.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.MultiBindPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.v.IMultiBindView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

/**
 * IMultiBindView 的实现类
 *
 * @see IMultiBindView
 */
@ViewPresenter({MultiBindPresenter.class})
public class MultiBindViewFragment extends ViewFragment implements IMultiBindView {

    private Bundle mArgsBundle;
    private Button mContinueBtn;
    private TextView mPromptContentView;
    private CheckBox mCheckView;
    private View mRootView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Stored on every call, but initViews reads it only on the first inflation, so the title
        // bar keeps the title chosen from that first bundle.
        mArgsBundle = args;

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_multi_bind, container, false);
            initViews();
        } else {
            // Detaches the reused root from its old container, since Android will not attach a
            // view that already has a parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    private void initViews() {
        SpecialTitleBar specialTitleBar = new SpecialTitleBar(this, mRootView, mArgsBundle);
        specialTitleBar.updateSpecialTitle(mArgsBundle, "qihoo_account_bind_mobile_page_title",
                R.string.qihoo_accounts_bind_phone_title);
        mPromptContentView = ((TextView) mRootView.findViewById(R.id.prompt_content_view));
        mCheckView = (CheckBox) mRootView.findViewById(R.id.protocol_checkbox);
        mContinueBtn = (Button) mRootView.findViewById(R.id.continue_btn);
        mRootView.findViewById(R.id.question_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the page bundle from a localized title and the help page address, then
                // opens it through the view registered under qihoo_account_web_view.
                Bundle bundle = WebViewPageHelper.generateBundle(
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_multi_bind_web_title),
                        "https://accounts.example/findpwdwap/customerhelper?client=app");
                showView("qihoo_account_web_view", bundle);
            }
        });
    }

    @Override
    public void showPrompt(String prompt) {
        mPromptContentView.setText(prompt);
    }

    @Override
    public boolean isProtocolChecked() {
        return mCheckView.isChecked();
    }

    // Only installs the listener; the callback runs on later clicks, and a null callback makes
    // those clicks do nothing.
    @Override
    public void onContinueButtonClick(final UserActionCallback callback) {
        mContinueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }
}
