/*
 * Hosts a single fragment class, named in the launch data, inside a full-screen FrameLayout that
 * reuses the id android.R.id.content, and navigates between fragments on the support back stack.
 * The plugin name, target class and args are read from the intent extras on a fresh start and from
 * the saved state on recreation, under the same three keys onSaveInstanceState writes. onCreate
 * styles the status bar, reads that data, builds the container and attaches the target fragment.
 * If any of these steps throws, it shows a toast and finishes. jump, pop and goback move between
 * fragments using tags from makeTag and keep mActivityFragment pointing at the fragment shown.
 * That fragment gets key events and new intents first, and subclasses observe each switch through
 * onSwitchFragment.
 */
package com.norbelix.mobile.lbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    public static final String KEY_PLUGIN_NAME = "key.plugin.name";
    public static final String KEY_TARGET = "key.target";
    public static final String KEY_ARGS = "key.args";
    private Resources.Theme mTheme;
    /**
     * True on a fresh launch, false when restoring; only a restore looks for a fragment the
     * FragmentManager has already rebuilt.
     */
    private boolean mDataFromIntent = true;
    /**
     * Stands in for isDestroyed() on API levels below 17.
     */
    private boolean mDestroyed = false;
    protected String mPluginName;
    protected String mTarget;
    protected Bundle mArgs;
    private FrameLayout mContainerView;
    /**
     * Set by bindActivityFragment, jump, pop and goback; onKeyDown and onNewIntent delegate to it.
     */
    protected BaseFragment mActivityFragment;
    private final Activity activity = this;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        IOUtils.log(TAG, "*** onCreate ***");
        // Failures in status bar styling or data reading are only printed; creation continues with
        // whatever data was read.
        try {
            setWhiteStatus();
            initData(savedInstanceState);
            newTheme();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any exception from super.onCreate, the container or fragment binding skips the return
        // below and falls through to the failure toast and finish().
        try {
            super.onCreate(savedInstanceState);
            try {
                // Window features must be requested before setContentView, which initContainerView
                // calls next.
                supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            initContainerView();
            bindActivityFragment();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();
    }


    protected void setWhiteStatus() {
        // API 23+ gets a white bar with dark icons; API 21–22 cannot darken the icons, so it gets
        // a translucent dark bar instead; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#33000000"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
    }

    private void initContainerView() {
        mContainerView = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mContainerView.setLayoutParams(params);
        // Reusing android.R.id.content lets jump, pop and goback find the current fragment with
        // findFragmentById(android.R.id.content).
        mContainerView.setId(android.R.id.content);
        setContentView(mContainerView);
    }

    private void bindActivityFragment() {
        final ClassLoader classLoader = getClassLoader();
        // Without a target class the container stays empty.
        if (mTarget == null) return;
        final Class<?> cls;
        try {
            cls = Class.forName(mTarget, true, classLoader);
        } catch (ClassNotFoundException e) {
            // An unknown class name ends creation through onCreate's catch, which shows the toast
            // and finishes.
            throw new RuntimeException(e);
        }
        try {
            final String tag = makeTag(mContainerView.getId(), cls.getName());
            BaseFragment fragment = null;
            final FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            // On recreation the FragmentManager has already restored the fragment under this tag;
            // reattaching it avoids adding a second copy.
            if (!mDataFromIntent)
                fragment = (BaseFragment) manager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                // The target must be a BaseFragment with a public no-argument constructor;
                // otherwise the wrapped exception also ends creation.
                fragment = (BaseFragment) cls.newInstance();
                if (mArgs != null) {
                    mArgs.setClassLoader(classLoader);
                }
                fragment.setArguments(mArgs);
                transaction.replace(mContainerView.getId(), fragment, tag);
                // The root fragment is pushed too, so the back stack count includes it; goback
                // relies on this when it finishes at a count of 1.
                transaction.addToBackStack(tag);
            }
            transaction.commitAllowingStateLoss();
            // On recreation the restored back stack may show a fragment other than the root one.
            BaseFragment shown = mDataFromIntent ? null : (BaseFragment) manager.findFragmentById(mContainerView.getId());
            mActivityFragment = shown != null ? shown : fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A fragment already registered under the target's tag is reused and only gets the new
     * arguments merged in. Otherwise a new instance is created. In both cases the callback and the
     * switch hook run, and then a replace is pushed onto the back stack.
     */
    void jump(BaseFragment currentFragment, String targetFragmentName, Bundle targetFragmentArgs, Host.QInitDataCallback callback) {
        if (targetFragmentName == null) return;
        final ClassLoader classLoader = getClassLoader();
        final Class<?> cls;
        try {
            cls = Class.forName(targetFragmentName, true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        try {
            final String tag = makeTag(mContainerView.getId(), cls.getName());
            final FragmentManager manager = getSupportFragmentManager();
            if (currentFragment == null) {
                currentFragment = (BaseFragment) manager.findFragmentById(android.R.id.content);
            }
            BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(tag);

            if (fragment == null) {
                fragment = (BaseFragment) cls.newInstance();
                if (targetFragmentArgs != null) {
                    targetFragmentArgs.setClassLoader(classLoader);
                    fragment.setArguments(targetFragmentArgs);
                }
            } else if (targetFragmentArgs != null) {
                // The new args are merged into the existing Bundle with putAll, so a key in the
                // new args overwrites the same key; errors here are only logged.
                try {
                    targetFragmentArgs.setClassLoader(classLoader);
                    if (fragment.getArguments() != null) {
                        fragment.getArguments().putAll(targetFragmentArgs);
                    } else {
                        fragment.setArguments(targetFragmentArgs);
                    }
                } catch (Exception e) {
                    IOUtils.log(TAG, "setArguments ERROR: " + e.getMessage());
                }
            }
            // Errors from the callback or the hook are logged and do not stop the transaction
            // below.
            try {
                if (callback != null) {
                    callback.onInitData(fragment);
                }
                onSwitchFragment(currentFragment, fragment);
            } catch (Exception e) {
                IOUtils.log(TAG, e.getMessage());
            }
            // Each jump pushes an entry named by the tag, even when the fragment was reused.
            manager.beginTransaction().replace(mContainerView.getId(), fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
            mActivityFragment = fragment;
        } catch (Exception e) {
            IOUtils.log(TAG, "FATAL ERROR:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 返回指定的上一个fragment
     */
    void pop(BaseFragment currentFragment, String targetFragmentName, Bundle targetFragmentArgs) {
        // An empty target name makes this call do nothing.
        if (StringUtils.isEmpty(targetFragmentName)) {
            IOUtils.log(TAG, "*** back fragment by HOME EMPTY ***");
            return;
        }
        final ClassLoader classLoader = getClassLoader();
        final Class<?> cls;
        try {
            cls = Class.forName(targetFragmentName, true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        try {
            final String tag = makeTag(mContainerView.getId(), cls.getName());
            final FragmentManager manager = getSupportFragmentManager();
            if (currentFragment == null) {
                currentFragment = (BaseFragment) manager.findFragmentById(android.R.id.content);
            }
            BaseFragment targetFragment = (BaseFragment) manager.findFragmentByTag(tag);
            // A target that is not in the manager is built and pushed the same way jump does.
            if (targetFragment == null) {
                targetFragment = (BaseFragment) cls.newInstance();
                if (targetFragmentArgs != null) {
                    targetFragmentArgs.setClassLoader(classLoader);
                }
                targetFragment.setArguments(targetFragmentArgs);
                onSwitchFragment(currentFragment, targetFragment);
                manager.beginTransaction().replace(mContainerView.getId(), targetFragment, tag).addToBackStack(tag).commitAllowingStateLoss();
            } else {
                onSwitchFragment(currentFragment, targetFragment);
                // With flag 0, the entries above the newest one named by the tag are popped and
                // that entry stays, so the target is shown again.
                manager.popBackStack(tag, 0);
            }
            mActivityFragment = targetFragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 退回上一个fragment
     */
    void goback(BaseFragment currentFragment) {
        if (currentFragment == null) {
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // With no fragment, or with the home fragment on top, going back closes the activity; the
        // hook gets a null target.
        if (currentFragment == null || Host.isHomeFragment(currentFragment.getClass().getName())) {
            onSwitchFragment(currentFragment, null);
            finish();
        } else {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 1) {
                // The entry just below the top is at count - 2, for example index 1 when the count
                // is 3, and its name is the tag of the fragment it shows.
                String target = this.getSupportFragmentManager().getBackStackEntryAt(count - 2).getName();
                BaseFragment targetFragment = (BaseFragment) this.getSupportFragmentManager().findFragmentByTag(target);
                onSwitchFragment(currentFragment, targetFragment);
                mActivityFragment = targetFragment;
                getSupportFragmentManager().popBackStack();
            } else {
                onSwitchFragment(currentFragment, null);
                finish();
            }
        }

    }

    /**
     * Produces "<activity simple name>:<container id>:<fragment class name>", so each fragment
     * class has one tag per activity class and repeated jumps to it find the same instance.
     */
    private String makeTag(int id, String className) {
        return this.getClass().getSimpleName() + ":" + id + ":" + className;
    }

    private void newTheme() {
        if (invokeSuperMethod()) {
            return;
        }
    }

    @Override
    public Resources.Theme getTheme() {
        return super.getTheme();
    }

    @Override
    public AssetManager getAssets() {
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public ClassLoader getClassLoader() {
        return super.getClassLoader();
    }

    private void initData(Bundle savedInstanceState) {
        // A null saved state means a fresh launch, not a recreation.
        this.mDataFromIntent = savedInstanceState == null;
        if (mDataFromIntent) {
            initDataFromIntent();
        } else {
            initDataFromBundle(savedInstanceState);
        }
    }

    protected void initDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            initDataFromBundle(intent.getExtras());
        }
    }

    protected void initDataFromBundle(Bundle extras) {
        if (extras == null) return;
        // All three keys must be present; otherwise the fields keep their earlier values, which
        // onNewIntent then compares against.
        if (extras.containsKey(KEY_PLUGIN_NAME) && extras.containsKey(KEY_TARGET) && extras.containsKey(KEY_ARGS)) {
            this.mPluginName = extras.getString(KEY_PLUGIN_NAME);
            this.mTarget = extras.getString(KEY_TARGET);
            this.mArgs = extras.getBundle(KEY_ARGS);
        }
        extras.setClassLoader(getClassLoader());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These are the keys initDataFromBundle reads back on recreation.
            outState.putString(KEY_PLUGIN_NAME, mPluginName);
            outState.putString(KEY_TARGET, mTarget);
            outState.putBundle(KEY_ARGS, mArgs);
        } catch (Exception e) {
            IOUtils.log(TAG, "onSaveInstanceState:" + e.getMessage());
        }
        IOUtils.log(TAG, "*** onSaveInstanceState ***");
    }

    public BaseFragment getActivityFragment() {
        return mActivityFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        IOUtils.log(TAG, "*** onNewIntent ***");
        // The intent is replaced first, so initDataFromIntent reads the new extras.
        setIntent(intent);
        initDataFromIntent();
        if (mActivityFragment != null) {
            // An empty target, or one matching the class already shown, is passed to that
            // fragment; any other class is jumped to on top of it.
            if (StringUtils.isEmpty(mTarget) || mTarget.equals(mActivityFragment.getClass().getName())) {
                mActivityFragment.onNewIntent(intent);
            } else {
                IOUtils.log(TAG, "*** onNewIntent ***");
                jump(mActivityFragment, mTarget, mArgs, null);
            }
        }
    }

    protected int getThemeResourceId() {
        return android.R.style.Theme_Light_NoTitleBar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current fragment gets each key first; true from it consumes the key.
        if (mActivityFragment != null && mActivityFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called before jump and pop commit their transaction, before goback pops, and with a null
     * target before goback finishes.
     */
    protected void onSwitchFragment(BaseFragment currentFragment, BaseFragment targetFragment) {
    }

    public boolean onCrashed(Throwable ex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
        return true;
    }

    private volatile Dialog loadingDialog;
    private volatile Dialog downloadingDialog;
    private volatile boolean isUpgradePlugin = false;
    private volatile int upgradeLevel = 0;
    private volatile boolean removeUpgradeTaskIfNeccesary = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        IOUtils.log(TAG, "*** onDestroy ***");
        // Set before super.onDestroy, so on older API levels isActivityDestroyed reports true
        // during teardown.
        this.mDestroyed = true;
        super.onDestroy();
        mTheme = null;
    }

    /**
     * activitiy是否已经DESTROY
     */
    private boolean isActivityDestroyed() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return this.mDestroyed;
    }

    /**
     * 主线程是否有效
     */
    private boolean isUiThreadValid() {
        // Returns true unless the activity is both finishing and destroyed.
        return !isFinishing() || !isActivityDestroyed();
    }

    private int dp2px(float dp) {
        float pixelsPerDp = this.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, for example 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * pixelsPerDp + 0.5f);
    }

    private boolean invokeSuperMethod() {
        return true;
    }

}
