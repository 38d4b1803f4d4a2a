/*
 * Account-name input row built on InputLayout: the base class locates its container and edit text
 * through the two id getters, and initView then hooks the delete icon to that edit text through
 * EditTextUtil. setLabelImage can swap the leading icon at any time after setup.
 */
package com.qihoo360.accounts.ui.widget;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

/**
 * <pre>
 *     desc   : 账号输入
 * </pre>
 */
public class QihooAccountInputView extends InputLayout {
    private View clearButton;

    public QihooAccountInputView(ViewFragment fragment, View layout) {
        super(fragment, layout);
    }

    @Override
    protected void initView() {
        super.initView();
        clearButton = mRootView.findViewById(R.id.qihoo_accounts_auto_complete_delete);
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, clearButton);
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_auto_complete_input;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_input_view_layout;
    }

    /**
     * 设置图标资源
     *
     * @param resId 图片资源ID
     */
    public void setLabelImage(@DrawableRes int resId) {
        ImageView labelView = mRootView.findViewById(R.id.qihoo_accounts_zhang_hao_label);
        // Sets the label's background rather than its image source, and looks the view up again on
        // each call instead of caching it.
        labelView.setBackgroundResource(resId);
    }
}
