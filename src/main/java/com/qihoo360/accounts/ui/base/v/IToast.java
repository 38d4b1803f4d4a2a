package com.qihoo360.accounts.ui.base.v;

import android.content.Context;

/**
 * An app-supplied toast; returning false falls back to the system toast.
 */
public interface IToast {
    boolean showToast(Context context, CharSequence message);
}
