/*
 * An AbstractNaviDialog whose initView does nothing with the root view.
 */
package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.view.View;

public class NaviSettingPolicyDialog extends AbstractNaviDialog {
    @Override
    protected void initView(View root) {

    }
    
}
