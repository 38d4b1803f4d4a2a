/*
 * Provides the common base for the app's fragments. onCreateView stores the inflater and container
 * so that setContentView can inflate the page later. ViewControllers added through
 * addViewController or createViewController receive the current theme flags, attach to this
 * fragment and join a ControllerHost. The fragment's onResume and onPause calls are passed on to
 * every controller in that host, and onDestroyView detaches all of them. A main-thread Handler
 * sends messages to onReceivedMessage, the back key goes through onBackKey to Host.goback, and
 * small helpers read the arguments Bundle under the KEY_* names.
 */
package com.norbelix.mobile.lbs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseFragment extends Fragment
{
    public static final String Tag= "BaseFragment";

    /**
     * These are keys for values stored in the fragment's arguments Bundle, read with the getArg
     * helpers below.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_WORD = "keyword";
    public static final String KEY_AUTO = "auto";
    public static final String KEY_ARG = "arg";
    public static final String KEY_ARG_1 = "arg_1";
    public static final String KEY_FROM = "fromTag";
    public static final String KEY_JSON = "arg_json";
    public static final String KEY_SAVE = "arg_save";
    public static final String KEY_ID = "arg_id";

    protected Activity mAttachActivity;
    private LayoutInflater inflater;
    private ViewGroup container;
    private View contentView; // 由 setContentView 设置的 fragment 完整页面

    protected boolean mCheckNetwork = true;
    /**
     * The theme flags are copied into a controller only when it is added, so later changes do not
     * reach controllers that are already registered.
     */
    protected boolean mAutoAdjustTheme = true; // 是否允许自动跟随夜间模式，默认true
    protected boolean mThemeDark = false; // 夜间模式

    protected boolean mReentrantMode = false; // 是否可重复实例模式。默认false

    protected ControllerHost mViewControllerHost = new ControllerHost();

    protected Dialog mAlertDialog;

    public void setReentrant(boolean canReentrant)
    {
        mReentrantMode = canReentrant;
    }

    public boolean getReentrant()
    {
        return mReentrantMode;
    }

    /**
     * Call only after onCreateView has stored the inflater and container. The view is inflated
     * with attachToRoot false, so it is not added to the container here.
     */
    public View setContentView(int fragment)
    {
        contentView = inflater.inflate(fragment, container, false);
        return contentView;
    }

    public View getContentView(){
        return contentView;
    }

    /**
     * As an inner class, each host keeps a reference to its fragment.
     */
    public class ControllerHost
    {
        // key 为 controller.hashCode()
        protected Map<Integer, ViewController> viewControllers = new ConcurrentHashMap<Integer, ViewController>();

        public void add(ViewController controller)
        {
            if (controller != null)
            {
                viewControllers.put(controller.hashCode(), controller);
            }
        }

        private void removeAll()
        {
            Iterator<Map.Entry<Integer, ViewController>> it = viewControllers
                    .entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Integer, ViewController> entry = it.next();
                entry.getValue().detachMainView();
            }
        }

        public void onResume()
        {
            Iterator<Map.Entry<Integer, ViewController>> it = viewControllers
                    .entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Integer, ViewController> entry = it.next();
                entry.getValue().onViewResume();
            }
        }

        public void onPause()
        {
            Iterator<Map.Entry<Integer, ViewController>> it = viewControllers
                    .entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Integer, ViewController> entry = it.next();
                entry.getValue().onViewPause();
            }
        }

        public Iterator<Map.Entry<Integer, ViewController>> getIterator()
        {
            return viewControllers.entrySet().iterator();
        }

    }

    @SuppressLint("HandlerLeak")
    protected Handler mInnerHandler = new Handler()
    {
        @Override
        @RequiresApi(api = 11)
        public void handleMessage(Message msg)
        {
            try
            {
                onReceivedMessage(msg);
            } catch (Exception e)
            {
                IOUtils.log(Tag,e.getMessage());
            }
        }
    };

    protected void onReceivedMessage(Message msg)
    {
        // 由子类实现
    }

    // 所有pagetag，都经过该接口
    public abstract String getPageTag();

    public String getFragmentTag()
    {
        String tag = "";

        try
        {
            tag = this.getClass().getName();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return tag;
    }

    public <T extends ViewController> T addViewController(Class<T> clz)
    {
        ViewController controller = ViewControllerManager.getInstance()
                .findOrCreateViewController(clz.getName());
        if (controller != null)
        {
            controller.setAutoAdjustTheme(mAutoAdjustTheme);
            controller.setApperanceDark(mThemeDark);
            controller.attachHostFragment(this);
            mViewControllerHost.add(controller);
        }
        return (T) controller;
    }

    public ViewController createViewController(Class clz)
    {
        ViewController controller = ViewControllerManager.getInstance()
                .createViewController(clz.getName());
        if (controller != null)
        {
            controller.setAutoAdjustTheme(mAutoAdjustTheme);
            controller.setApperanceDark(mThemeDark);
            controller.attachHostFragment(this);
            mViewControllerHost.add(controller);
        }
        return controller;
    }

    public void verifyReentranViewController(Set<String> needUnloadController)
    {
        Iterator<Map.Entry<Integer, ViewController>> it = mViewControllerHost
                .getIterator();
        if (needUnloadController == null)
        {
            while (it.hasNext())
            {
                Map.Entry<Integer, ViewController> entry = it.next();
                entry.getValue().setReentrant(false);
            }
        } else
        {
            while (it.hasNext())
            {
                ViewController controller = it.next().getValue();
                controller.setReentrant(needUnloadController.contains(controller
                        .getClass().getName()));
            }
        }
    }

    // 是否在锁屏时显示
    public boolean isShowWhenLocked()
    {
        return false;
    }

    public void setAutoAdjustTheme(boolean adjust)
    {
        mAutoAdjustTheme = adjust;
    }

    public boolean isAutoAdjustTheme()
    {
        return mAutoAdjustTheme;
    }

    protected boolean isApperanceDark()
    {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                try
                {
                    onBackKey();
                    return true;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
        }
        return false;
    }

    public void onBackKey()
    {
        Host.goback(this);
    }

    public void onNewIntent(Intent intent)
    {
        // 由子类自己实现
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity.
     */
    public interface OnFragmentInteractionListener
    {
        public void onFragmentInteraction(Uri uri);
    }

    protected OnFragmentInteractionListener mListener;

    /**
     * With no arguments Bundle this returns false; with a Bundle but a missing key, Bundle's
     * default is also false.
     */
    protected boolean getArgBoolean(String key){
        if(getArguments() == null){
            return false;
        }
        return getArguments().getBoolean(key);
    }

    /**
     * This returns -1 only when there is no Bundle; a Bundle without the key gives 0.
     */
    protected int getArgInt(String key){
        if(getArguments() == null){
            return -1;
        }
        return getArguments().getInt(key);
    }

    protected String getArgStr(String key){
        if(getArguments() == null){
            return null;
        }
        return getArguments().getString(key);
    }

    public BaseFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mAttachActivity = (Activity) context;
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        // These are stored for setContentView; the value returned is whatever the superclass
        // produces.
        this.inflater = inflater;
        this.container = container;

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A null token removes every pending message and callback, so none reaches
        // onReceivedMessage after the view is gone; the controllers are then detached.
        mInnerHandler.removeCallbacksAndMessages(null);
        mViewControllerHost.removeAll();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        IOUtils.log(Tag,"-------onDetach: "+getClass().getSimpleName());
        // Clearing the listener here ends the hold on the activity that onAttach set up.
        mListener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Controllers are resumed after the fragment itself.
        mViewControllerHost.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Controllers are paused after the fragment's own pause.
        mViewControllerHost.onPause();
    }

    /**
     * "day" and "night" fix the theme and turn off auto-adjust. "auto" turns auto-adjust on and
     * takes darkness from isApperanceDark, which is false unless a subclass overrides it. Null or
     * any other value leaves both flags unchanged. Only controllers added afterwards see the
     * result.
     */
    protected void setupTheme(String themeValue){
        if ("day".equals(themeValue)){
            mAutoAdjustTheme = false;
            mThemeDark = false;
        }else if ("night".equals(themeValue)){
            mAutoAdjustTheme = false;
            mThemeDark = true;
        }else if ("auto".equals(themeValue)){
            mAutoAdjustTheme = true;
            mThemeDark = isApperanceDark();
        }
    }
}
