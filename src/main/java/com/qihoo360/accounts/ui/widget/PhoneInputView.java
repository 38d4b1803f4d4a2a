/*
 * Builds a phone-number field on InputLayout with an optional country-code prefix. initView wires
 * the clear button, limits typing to digits, and sends taps on the country-code area to the action
 * from setCountryCodeClickAction. showCountryCode switches between a plain phone icon and the code
 * area. getCountryCode reads the shown code only while that area is visible.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class PhoneInputView extends InputLayout {

    private View delView;

    private ImageView phoneLabel;

    private View countryCodeLayout;

    private TextView countryCodeText;

    private UserActionCallback countryCodeAction;

    public PhoneInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView);
    }

    @Override
    protected void initView() {
        super.initView();

        delView = mRootView.findViewById(R.id.qihoo_accounts_phone_del);
        phoneLabel = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_phone_label);
        countryCodeLayout = mRootView.findViewById(R.id.country_code_layout);
        countryCodeText = (TextView) mRootView.findViewById(R.id.qihoo_accounts_country_code);
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (countryCodeAction != null) {
                    countryCodeAction.call();
                }
            }
        });
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, delView);
        // DigitsKeyListener(false, false) accepts only 0-9, with no sign or decimal point.
        getInputEditText().setKeyListener(new DigitsKeyListener(false, false));
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_phone_et;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_phone_input_layout;
    }

    public void setCountryCodeClickAction(UserActionCallback countryCodeClicked) {
        countryCodeAction = countryCodeClicked;
    }

    public void showCountryCode(boolean isShow) {
        if (isShow) {
            phoneLabel.setVisibility(View.GONE);
            countryCodeLayout.setVisibility(View.VISIBLE);
            // Showing the area resets it to the default code from resources, replacing any code
            // set earlier.
            setCountryCode("");
        } else {
            phoneLabel.setVisibility(View.VISIBLE);
            countryCodeLayout.setVisibility(View.GONE);
        }
    }

    public String getCountryCode() {
        if (countryCodeLayout.getVisibility() == View.VISIBLE) {
            // trim removes the padding added by padCountryCode, so "+1" shown as "+1  " reads back
            // as "+1".
            return countryCodeText.getText().toString().trim();
        }
        // While the area is hidden, the fixed "+86" is returned whatever the text view holds.
        return "+86";
    }

    public void setCountryCode(String code) {
        if (TextUtils.isEmpty(code)) {
            // A null or empty code falls back to the default country-code string resource.
            code = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), R.string.qihoo_accounts_default_country_code);
            countryCodeText.setText(padCountryCode(code));
        } else {
            countryCodeText.setText(padCountryCode(code));
        }
    }

    /**
     * Pads the code with trailing spaces to at least four characters.
     */
    private String padCountryCode(String text) {
        int textSize = text.length();

        StringBuilder sbCode = new StringBuilder(text);

        // Example: "+1" has 2 characters, so two spaces are added to give "+1  ". "+852" has 4 and
        // is left as it is.
        if (textSize < 4) {
            for (int i = textSize; i < 4; i++) {
                sbCode.append(" ");
            }
        }
        return sbCode.toString();
    }

}
