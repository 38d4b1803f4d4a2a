package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.v.ILoginWayView;

/**
 * Switches to the login page the user picks among the other login ways; the picked page
 * replaces the page stack.
 */
public class LoginWayPresenter extends AbsBasePresenter<ILoginWayView> {

    @Override
    public void onResume() {
        super.onResume();
        mView.setClickListener(new ILoginWayView.ILoginWayClickListener() {
            @Override
            public void call(String pageKey, Bundle args) {
                showView(pageKey, args, true);
            }
        });
    }
}
