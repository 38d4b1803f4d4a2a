/*
 * Focus listener that relays every focus change to each listener added to it, so several listeners
 * can share one view.
 */
package com.qihoo360.accounts.ui.tools;

import android.view.View;

import java.util.HashSet;

public class QucOnFocusChangeListener implements View.OnFocusChangeListener {

    /**
     * Being a set, it runs the same listener instance only once, and the order in which listeners
     * run is not fixed.
     */
    private HashSet<View.OnFocusChangeListener> listeners = new HashSet<View.OnFocusChangeListener>();

    public void addListener(View.OnFocusChangeListener l) {
        listeners.add(l);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        for (View.OnFocusChangeListener l : listeners) {
            l.onFocusChange(v, hasFocus);
        }
    }

}
