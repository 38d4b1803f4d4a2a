package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The account screens' layout inflater factory: views registered with addHelper are created by
 * their helper, everything else by the factory that was there before, or by the inflater itself.
 */
public class QihooAccountFactory implements LayoutInflater.Factory {

    /** Creates the view for one tag name. */
    public interface ViewHelper {
        View createView(Context context, AttributeSet attrs);
    }

    private final LayoutInflater.Factory delegate;
    private final Map<String, ViewHelper> helpers = new HashMap<String, ViewHelper>();

    public QihooAccountFactory(LayoutInflater.Factory delegate) {
        this.delegate = delegate;
    }

    public void addHelper(String viewName, ViewHelper helper) {
        helpers.put(viewName, helper);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        ViewHelper helper = helpers.get(name);
        if (helper != null) {
            View view = helper.createView(context, attrs);
            if (view != null) {
                return view;
            }
        }
        return delegate != null ? delegate.onCreateView(name, context, attrs) : null;
    }
}
