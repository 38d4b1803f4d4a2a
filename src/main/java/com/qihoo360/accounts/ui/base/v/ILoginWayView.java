package com.qihoo360.accounts.ui.base.v;

import android.os.Bundle;

/**
 * A page that lists the other login ways.
 */
public interface ILoginWayView {

    interface ILoginWayClickListener {
        void call(String pageKey, Bundle args);
    }

    void setClickListener(ILoginWayClickListener listener);
}
