/*
 * Builds a password field on top of InputLayout, with a clear button and an eye toggle that
 * switches masking. initView applies the current showPassword state and then flips it on each
 * toggle tap; setIsShowPsw sets the state from outside. updatePasswordVisibility is the one place
 * that keeps the transformation method and the toggle image in step. It then calls the base
 * class's inputSelectionEnd.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class PasswordInputView extends InputLayout {
    private View delView;
    private ImageView toggleImage;
    /**
     * Defaults to false, so the field starts masked.
     */
    private boolean showPassword = false;

    public PasswordInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        delView = mRootView.findViewById(R.id.qihoo_accounts_password_del);
        toggleImage = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_password_img);

        // Runs before any tap, so the first render already matches showPassword.
        updatePasswordVisibility();

        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, delView);
        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword = !showPassword;
                updatePasswordVisibility();
            }
        });

    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_password;
    }

    private void updatePasswordVisibility() {
        if (showPassword) {
            // HideReturnsTransformationMethod shows the typed characters as they are, unlike
            // PasswordTransformationMethod, which masks them.
            mInputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            int seeId = ResourceReadUtils.getImageResId(mViewFragment.getAppViewActivity(),
                    R.drawable.qihoo_accounts_password_show);
            toggleImage.setImageResource(seeId);
        } else {
            mInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            int hideId = ResourceReadUtils.getImageResId(mViewFragment.getAppViewActivity(),
                    R.drawable.qihoo_accounts_password_hide);
            toggleImage.setImageResource(hideId);
        }
        inputSelectionEnd();
    }

    @Override
    public String getInputValue() {
        // Returns the text untrimmed, so leading and trailing spaces count as part of the
        // password.
        return mInputEditText.getText().toString();
    }

    public void setIsShowPsw(boolean status) {
        showPassword = status;
        updatePasswordVisibility();
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_layout_password;
    }
}
