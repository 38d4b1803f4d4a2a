package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

/**
 * One input row of a page: its layout and its text field, found in the page's view by the ids
 * the subclass names.
 */
public abstract class InputLayout {
    protected final ViewFragment mViewFragment;
    protected final View mRootView;
    protected View mInputLayout;
    protected EditText mInputEditText;

    public InputLayout(ViewFragment viewFragment, View rootView) {
        this.mViewFragment = viewFragment;
        this.mRootView = rootView;
        initView();
    }

    protected void initView() {
        mInputLayout = mRootView.findViewById(getInputLayoutResId());
        mInputEditText = (EditText) mRootView.findViewById(getInputEditTextResId());
    }

    protected abstract int getInputEditTextResId();

    protected abstract int getInputLayoutResId();

    public EditText getInputEditText() {
        return mInputEditText;
    }

    /** The typed text without surrounding spaces. */
    public String getInputValue() {
        return mInputEditText.getText().toString().trim();
    }

    public void setInputValue(String value) {
        mInputEditText.setText(value);
    }

    /** Moves the cursor behind the text. */
    public void inputSelectionEnd() {
        EditTextUtil.selectionEnd(mInputEditText);
    }

    public boolean isVisible() {
        return mInputLayout.getVisibility() == View.VISIBLE;
    }

    public void setVisibility(int visibility) {
        mInputLayout.setVisibility(visibility);
    }

    /** Focuses the field and opens the keyboard for it. */
    public void showKeyBoard() {
        EditTextUtil.setViewFocus(mInputEditText);
        KeyboardUtil.displaySoftInput(mViewFragment.getAppViewActivity(), mInputEditText);
        inputSelectionEnd();
    }
}
