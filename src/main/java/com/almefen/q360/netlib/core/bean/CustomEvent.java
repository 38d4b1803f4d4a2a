/*
 * Holds a space, name and payload; check() reports whether all three strings are set.
 */
package com.almefen.q360.netlib.core.bean;

import android.text.TextUtils;

public class CustomEvent {
    public String space;
    public String name;
    public String payload;

    /**
     * Null and empty strings both fail, because TextUtils.isEmpty treats them alike, so any one
     * missing field makes this false.
     */
    public boolean check() {
        if(!TextUtils.isEmpty(space) && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(payload)) {
            return true;
        }

        return false;
    }
}
