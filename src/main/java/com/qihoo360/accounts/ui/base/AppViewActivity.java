/*
 * Hosts a stack of in-activity pages, each a ViewFragment created by reflection from a key
 * registered in initAllPages, with presenters bound from the fragment's ViewPresenter annotation.
 * onCreate wires inflation, language, the dialog managers and the container, then shows the first
 * page. showViewWithResult pushes a page and stops the previous page's presenters, while backView
 * pops one, resumes the page below and hands it any result tied to a request code. The stack and
 * the fragments, presenters, arguments and results maps share one generated key per page, so
 * entries are added and removed together. Activity results started by presenters are routed back
 * by putting a presenter slot in the upper 16 bits of the request code.
 */
package com.qihoo360.accounts.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.qihoo.socialize.AuthApi;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.config.ResourceManager;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PromptDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IPromptDialog;
import com.qihoo360.accounts.ui.base.v.IToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 账号应用界面基类
 */
public abstract class AppViewActivity extends Activity {

    private Stack<String> pageStack; // 页面栈
    private Map<String, ViewFragment> fragments; // 所有页面视图
    private Map<String, ArrayList<AbsBasePresenter>> presenters; // 所有页面presenter
    private Map<String, Class<? extends ViewFragment>> pageClasses = new HashMap<String, Class<? extends ViewFragment>>(); // 所有页面类
    private Map<String, Integer> pageResults; // 页面结果代号
    /**
     * Presenters waiting for an Activity result, keyed by the slot index from allocateRequestCode;
     * an entry is removed when its result arrives.
     */
    private Map<Integer, AbsBasePresenter> pendingPresenters;
    /**
     * Arguments each page was shown with, before merging with the launch extras, so backView can
     * rebuild that page's view.
     */
    private Map<String, Bundle> pageArguments;

    /**
     * Replaced only when a transition finishes, so during an animation it still refers to the
     * outgoing view.
     */
    private View currentView = null; // 当前视图
    private Bundle launchArguments = null; // 启动参数

    private FrameLayout container;
    /**
     * Assigned in initManagers; every page view is inflated through it.
     */
    private LayoutInflater inflater;

    /**
     * Built once by the subclass in initManagers and handed to every fragment and presenter.
     */
    private IJump jumpManager;

    /**
     * Default page key, replaced by readFirstPage when the launch extras name another page.
     */
    private String firstPage = "qihoo_account_login_view";

    /**
     * Handler生产请求码
     */
    private int requestCounter;
    /**
     * Number of presenter slots, so slot indices run from 0 to 0xFFFD (65533).
     */
    private final int maxRequestCodes = 0xFFFE;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);

        // Done first, so it runs before any page view is added to the window.
        disableAutofill();

        // May be null when the intent has no extras; initBundle, readFirstPage and mergeArguments
        // each take it as is.
        launchArguments = getIntent().getExtras();
        // 初始化bundle
        initBundle(launchArguments);

        // 设置语种
        setupLanguage();

        LayoutInflater inflater = LayoutInflater.from(this);
        // The factory wraps any factory the inflater already has and is set before page inflation,
        // which begins only in showView. initAllPages must run before showView so createFragment
        // finds the page classes, and initManagers must run before it so the page maps exist.
        inflater.setFactory(createFactory(inflater.getFactory()));

        // 初始化所有要展示的页面
        initAllPages();

        // 初始化管理器
        initManagers();

        // 初始化容器
        container = createContainer();

        // 布局容器
        onSetContentView();

        // 读取首个展示的页面
        readFirstPage();

        // 展示首个视图页面
        showView(firstPage, launchArguments, true);
    }

    /**
     * Subclasses can return their own factory; the default wraps the inflater's current factory.
     */
    protected QihooAccountFactory createFactory(LayoutInflater.Factory actFactory) {
        return new QihooAccountFactory(actFactory);
    }

    /**
     * Sets the decor view's autofill importance through reflection with a fixed mode value, only
     * on API 26 and above; any reflection failure is printed and ignored.
     */
    private void disableAutofill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                View decorView = getWindow().getDecorView();
                Method method = View.class.getDeclaredMethod("setImportantForAutofill", int.class);
                method.setAccessible(true);
                method.invoke(decorView, 0x8);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the platform's default state is saved; the page stack, fragments and presenters are
        // not written to the bundle.
        super.onSaveInstanceState(outState);
    }

    /**
     * Hook for subclasses, called with the launch extras (possibly null) before the language and
     * pages are set up.
     */
    protected void initBundle(Bundle launchBundle) {
    }

    /**
     * Reads the language tag from the quc_lang string resource, falls back to zh_CN if the read
     * throws, and passes it to ClientAuthKey; onConfigurationChanged calls it again.
     */
    private void setupLanguage() {
        String curLang;
        try {
            curLang = ResourceReadUtils.getString(this, R.string.quc_lang);
        } catch (Exception e) {
            curLang = "zh_CN";
        }
        ClientAuthKey.setQucLanguage(curLang);
    }

    /**
     * 将页面容器设置为Activity的内容视图
     */
    protected void onSetContentView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(container, params);
    }

    /**
     * 获取页面容器
     *
     * @return 页面容器
     */
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * 创建页面容器
     *
     * @return 页面容器
     */
    protected FrameLayout createContainer() {
        // Subclasses may return a different container; it is created after initManagers and before
        // onSetContentView uses it.
        return new FrameLayout(this);
    }

    /**
     * 初始化管理器
     */
    private void initManagers() {
        // Creates fresh per-page maps; the page class map is filled earlier, by initAllPages, and
        // is not reset here.
        pageStack = new Stack<String>();
        fragments = new HashMap<String, ViewFragment>();
        presenters = new HashMap<String, ArrayList<AbsBasePresenter>>();
        pageResults = new HashMap<String, Integer>();
        pageArguments = new HashMap<String, Bundle>();
        inflater = LayoutInflater.from(this);

        // 注入对话框等自定义
        LoadingDialogManager.getInstance().setDoingDialogClazz(createDoingDialog());
        // The dialog and toast choices come from subclass hooks and are handed to the singleton
        // managers each time an activity is created.
        ErrorDialogManager.getInstance().setErrorDialog(createErrorDialog());
        PromptDialogManager.getInstance().setPromptDialog(createPromptDialog());
        ToastManager.getInstance().setToast(createToast());
        ToastManager.getInstance().setToastDialog(createToastDialog());

        // 创建跳转指令
        jumpManager = createJumpManager();

        // The slot map is created only when absent, so results already pending in this instance
        // are kept, and the counter restarts at 0 only together with a new map.
        if (pendingPresenters == null) {
            pendingPresenters = new HashMap<Integer, AbsBasePresenter>();
            requestCounter = 0;
        }
    }

    /**
     * 初始化所有页面
     */
    protected abstract void initAllPages();

    /**
     * 添加页面
     *
     * @param key      页面标识
     * @param viewPage 页面ViewFragment
     */
    protected void addPage(String key, Class<? extends ViewFragment> viewPage) {
        // A later call with the same key replaces the earlier class.
        pageClasses.put(key, viewPage);
    }

    /**
     * 读取默认显示的页面
     */
    private void readFirstPage() {
        try {
            // A null launch bundle throws here and is ignored; a missing entry yields null.
            firstPage = launchArguments.getString("qihoo_account_first_page");
        } catch (Exception ignored) {
        }
        // Null or empty falls back to the login page key.
        if (TextUtils.isEmpty(firstPage)) {
            firstPage = "qihoo_account_login_view";
        }
    }

    /**
     * 通过key显示页面
     *
     * @param key       页面标识
     * @param arguments 启动参数
     */
    public void showView(String key, Bundle arguments) {
        showView(key, arguments, false);
    }

    /**
     * With isFirstPage true, every stacked page's presenters are stopped and destroyed from the
     * top down and all per-page maps are cleared, so the new page becomes the only one; the pops
     * empty the stack itself.
     */
    public void showView(String key, Bundle arguments, boolean isFirstPage) {
        if (isFirstPage) {
            while (!pageStack.isEmpty()) {
                String oldKey = pageStack.pop();
                ArrayList<AbsBasePresenter> mPresenters = presenters.get(oldKey);
                if (mPresenters != null) {
                    for (AbsBasePresenter presenter : mPresenters) {
                        presenter.onStop();
                        presenter.onDestroy();
                    }
                }
            }
            fragments.clear();
            presenters.clear();
            pageArguments.clear();
            pageResults.clear();
        }
        // Integer.MIN_VALUE marks a page shown without a request code, so registerFragment stores
        // no result entry for it.
        showViewWithResult(key, arguments, Integer.MIN_VALUE);
    }

    /**
     * 通过key显示页面，并记录请求码
     *
     * @param key         页面标识
     * @param arguments   启动参数
     * @param requestCode 请求码
     */
    public void showViewWithResult(String key, Bundle arguments, int requestCode) {
        KeyboardUtil.hideSoftInput(this);
        // The current stack depth becomes the fragment's index, so the same key is looked up
        // separately at each depth.
        ViewFragment fragment = createFragment(key, pageStack.size());

        boolean isFirstPage = false;
        // A page pushed onto an empty stack is marked as the first page.
        if (pageStack.isEmpty()) {
            isFirstPage = true;
        }
        fragment.setFirstPage(isFirstPage);

        // Launch extras are copied after the page arguments and win on a shared key.
        Bundle newArguments = mergeArguments(arguments);
        View view = fragment.onCreateView(inflater, container, newArguments);

        // The unmerged arguments are kept for backView; this happens before the null check, so the
        // entry is stored even when no view is produced.
        pageArguments.put(fragment.generateCurrentKey(), arguments);

        // A null view leaves the current page running and the new fragment off the stack.
        if (view == null) {
            return;
        }

        // 停止当前presenters的运行
        stopCurrentPresenters();

        // The new view is added on top of the current one, and the current one is removed when the
        // forward animation ends.
        container.addView(view);

        // 切换到新视图
        animateForwardTo(view);

        // startPresenters
        startPresenters(fragment, newArguments);

        // Registration comes last because stopCurrentPresenters peeks the stack and must still see
        // the previous page.
        registerFragment(fragment, requestCode);
    }

    /**
     * 停止当前presenters的运行
     */
    private void stopCurrentPresenters() {
        // Only onStop is called; the page stays on the stack with its presenters and is resumed
        // later by backView.
        if (!pageStack.isEmpty()) {
            String oldKey = pageStack.peek();
            ArrayList<AbsBasePresenter> mPresenters = presenters.get(oldKey);
            if (mPresenters != null) {
                for (AbsBasePresenter presenter : mPresenters) {
                    presenter.onStop();
                }
            }
        }
    }

    /**
     * 弹出页面
     *
     * @return 弹出页面的请求码
     */
    private Integer popPage() {
        // 将当前页面Pop
        String oldKey = pageStack.pop();

        // All presenters of the page are stopped before any of them is destroyed.
        ArrayList<AbsBasePresenter> mPresenters = presenters.get(oldKey);
        if (mPresenters != null) {
            for (AbsBasePresenter presenter : mPresenters) {
                presenter.onStop();
            }
        }
        if (mPresenters != null) {
            for (AbsBasePresenter presenter : mPresenters) {
                presenter.onDestroy();
            }
        }
        // 移除之
        fragments.remove(oldKey);
        pageArguments.remove(oldKey);
        presenters.remove(oldKey);

        // 获取请求代码
        Integer requestCode = pageResults.get(oldKey);
        pageResults.remove(oldKey);
        // Null when the page was shown without a request code.
        return requestCode;
    }

    /**
     * 启动presenter运行
     *
     * @param fragment  视图页面
     * @param arguments 启动参数
     */
    private void startPresenters(ViewFragment fragment, Bundle arguments) {
        // startPresenters
        ArrayList<AbsBasePresenter> listPresenters = presenters.get(fragment.generateCurrentKey());
        // Each presenter gets onCreate with the merged arguments and then onResume, in the order
        // listed in the ViewPresenter annotation.
        if (listPresenters != null) {
            for (AbsBasePresenter presenter : listPresenters) {
                presenter.onCreate(arguments);
                presenter.onResume();
            }
        }
    }

    /**
     * 注册页面到上下文中
     *
     * @param fragment    视图页面
     * @param requestCode 请求码
     */
    private void registerFragment(ViewFragment fragment, int requestCode) {
        String key = fragment.generateCurrentKey();
        fragments.put(key, fragment);

        // The stack holds the generated key, the same key used by the fragments, presenters,
        // arguments and results maps.
        pageStack.add(key);

        if (requestCode != Integer.MIN_VALUE) {
            pageResults.put(key, requestCode);
        }
    }

    /**
     * 根据key，通过反射创建页面fragment
     *
     * @param key 页面标识
     * @return 页面fragment
     */
    private ViewFragment createFragment(String key, int index) {
        // Looks up a fragment cached under the page key joined with the stack depth; for example,
        // the login key at depth 0 is looked up as qihoo_account_login_view0.
        ViewFragment fragment = fragments.get(key + index);
        if (fragment == null) {
            Class<? extends ViewFragment> c = pageClasses.get(key);
            if (c == null) {
                // A key not registered in initAllPages fails at once.
                throw new IllegalArgumentException(
                        "Not exist page with key:" + key + ", you must add it in method initAllPages().");
            } else {
                try {
                    fragment = c.newInstance();

                    // 设置Jump管理
                    fragment.setJump(jumpManager);
                    // 设置所管理的上下文
                    fragment.setActivity(this);
                    fragment.mKey = key;
                    fragment.mIndex = index;
                    // 绑定presenter至view
                    bindPresenters(fragment);
                } catch (Exception e) {
                    // Any failure while creating or binding, including in a presenter's
                    // constructor, is rethrown as IllegalArgumentException without the cause.
                    throw new IllegalArgumentException("can not instance of " + c.getName());
                }
            }
        }
        return fragment;
    }

    /**
     * 绑定presenter至view
     *
     * @param fragment 视图页面
     * @throws IllegalAccessException 访问异常
     * @throws InstantiationException instance异常
     */
    private void bindPresenters(ViewFragment fragment) throws IllegalAccessException, InstantiationException {
        // Reuses an existing list for this page key but empties it, so rebinding replaces the old
        // presenters instead of adding to them.
        String key = fragment.generateCurrentKey();

        ArrayList<AbsBasePresenter> listPresenters = presenters.get(fragment.generateCurrentKey());
        if (listPresenters == null) {
            listPresenters = new ArrayList<AbsBasePresenter>();
        }
        // 清除所有旧的presenter
        listPresenters.clear();
        presenters.put(key, listPresenters);

        // Presenter classes come from the fragment's ViewPresenter annotation; a fragment without
        // it gets an empty list.
        ViewPresenter annotation = fragment.getClass().getAnnotation(ViewPresenter.class);
        if (annotation != null) {
            Class<? extends AbsBasePresenter>[] classArray = annotation.value();
            if (classArray != null) {
                for (Class<? extends AbsBasePresenter> presenterClazz : classArray) {
                    // Each presenter class needs an accessible no-argument constructor; the new
                    // presenter is wired to this activity, the fragment and the jump manager.
                    AbsBasePresenter presenter = presenterClazz.newInstance();
                    presenter.setActivity(this);
                    presenter.setView(fragment);
                    presenter.setJumpManager(jumpManager);
                    listPresenters.add(presenter);
                }
            }
        }
    }

    /**
     * 前向动画
     *
     * @param view 需要添加的视图(当前视图会被移除)
     */
    private void animateForwardTo(final View view) {
        // With nothing on screen yet, the view is shown at once and endShowView runs without the
        // animation start and end hooks.
        if (currentView == null) {
            // 直接添加
            currentView = view;
            endShowView();
            return;
        }
        // 视图切换开始
        onAnimationStart();
        // 切换动画 (ids of the generated R: the anim ids of the checked-in R can't be kept, see public.xml)
        Animation inAnim = AnimationUtils.loadAnimation(this, com.qihoo360.accounts.ui.R.anim.slide_from_right);
        Animation outAnim = AnimationUtils.loadAnimation(this, com.qihoo360.accounts.ui.R.anim.slide_to_left);
        // Only the incoming animation has a listener; when it ends, the outgoing view is removed
        // and the new one becomes current.
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.clearAnimation();
                container.removeView(currentView);
                currentView = view;
                endShowView();
                // 视图切换完毕
                AppViewActivity.this.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Both views animate at the same time: the new one slides in from the right and the old
        // one slides out to the left.
        view.startAnimation(inAnim);
        currentView.startAnimation(outAnim);
    }

    /**
     * 后向动画
     *
     * @param view 需要添加的视图(当前视图会被移除)
     */
    private void animateBackTo(final View view) {
        // Same steps as animateForwardTo, but the incoming view enters from the left and the
        // outgoing one leaves to the right.
        if (currentView == null) {
            // 直接添加
            currentView = view;
            endShowView();
            return;
        }
        // 视图切换开始
        onAnimationStart();
        // 切换动画 (ids of the generated R, as above)
        Animation inAnim = AnimationUtils.loadAnimation(this, com.qihoo360.accounts.ui.R.anim.slide_from_left);
        Animation outAnim = AnimationUtils.loadAnimation(this, com.qihoo360.accounts.ui.R.anim.slide_to_right);

        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.clearAnimation();
                container.removeView(currentView);
                currentView = view;
                endShowView();
                // 视图切换完毕
                AppViewActivity.this.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(inAnim);
        currentView.startAnimation(outAnim);
    }

    /**
     * 视图切换,页面展示结束
     */
    protected void endShowView() {

    }

    /**
     * 视图切换,开始
     */
    protected void onAnimationStart() {

    }

    /**
     * 视图切换,结束
     */
    protected void onAnimationEnd() {

    }

    /**
     * 合并启动参数
     *
     * @param arguments 启动参数
     * @return 合并后的启动参数
     */
    private Bundle mergeArguments(Bundle arguments) {
        // Starts from a copy of the page arguments and overlays the launch extras, so a key in
        // both, such as page a=1 and launch a=2, ends up as a=2; either source may be null.
        Bundle result = new Bundle();
        if (arguments != null) {
            result.putAll(arguments);
        }
        if (launchArguments != null) {
            result.putAll(launchArguments);
        }
        return result;
    }

    /**
     * 返回上一个页面
     */
    public void backView() {
        // Going back without data reports RESULT_CANCELED.
        backView(Activity.RESULT_CANCELED, null);
    }

    /**
     * 返回上一个页面
     *
     * @param resultCode 结果代码
     * @param data       数据intent
     */
    public void backView(int resultCode, Intent data) {
        KeyboardUtil.hideSoftInput(this);
        // With one page or none left, going back ends the activity with the given result instead
        // of popping.
        if (pageStack == null || pageStack.size() <= 1) {
            // 退出界面
            exitForBack(resultCode, data);
            return;
        }

        // 弹出上一个页面
        Integer requestCode = popPage();

        // After the pop, the new top page's view is rebuilt with its stored raw arguments, not the
        // merged ones.
        String key = pageStack.peek();
        View view = fragments.get(key).onCreateView(inflater, container, pageArguments.get(key));
        container.addView(view);

        animateBackTo(view);

        // Presenters of the page below were only stopped, so they get onResume without onCreate;
        // when the popped page had a request code, each of them also receives the result.
        ArrayList<AbsBasePresenter> listPresenters = presenters.get(key);
        if (listPresenters != null) {
            for (AbsBasePresenter presenter : listPresenters) {
                presenter.onResume();
                if (requestCode != null) {
                    presenter.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        // The activity also gets the page result; a non-negative code below 0x10000 has zero upper
        // bits, so onActivityResult passes it to AuthApi and super.
        if (requestCode != null) {
            this.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 通知Activity退出
     */
    public void exitForBack() {
        exitForBack(Activity.RESULT_CANCELED, null);
    }

    /**
     * 退出activity
     *
     * @param resultCode 结果代码
     * @param data       结果数据
     */
    public void exitForBack(int resultCode, Intent data) {
        // The result is set before finish so the caller receives it; finish also notifies AuthApi.
        setResult(resultCode, data);
        finish();
        // 设置转场效果
        setPendingTransition();
    }

    /**
     * 转场效果设置
     */
    protected void setPendingTransition() {

    }

    /**
     * 启动一个Activity
     *
     * @param presenter   presenter
     * @param intent      启动intent
     * @param requestCode 请求代码
     */
    public void startActivityForView(AbsBasePresenter presenter, Intent intent, int requestCode) {
        // A request code of -1 goes straight to the platform without presenter routing. Otherwise
        // the presenter's slot plus one fills the upper 16 bits and the low 16 bits of requestCode
        // fill the lower ones: slot 0 with code 5 gives (1 << 16) + 5 = 65541.
        if (requestCode == -1) {
            // 正常的Activity启动模式
            this.startActivityForResult(intent, requestCode);
            return;
        }
        // Presenter使用的Activity启动模式
        this.startActivityForResult(intent, (allocateRequestCode(presenter) + 1 << 16) + (requestCode & '\uffff'));
    }

    /**
     * Handler生产请求码
     *
     * @param presenter 发起请求的presenter
     * @return Handler生产请求码
     */
    private int allocateRequestCode(AbsBasePresenter presenter) {
        // Fails once every slot is taken.
        if (pendingPresenters.size() >= maxRequestCodes)
            throw new IllegalStateException("Too many pending Fragment activity results.");
        // Probes from requestCounter, wrapping modulo maxRequestCodes, to the first free slot; for
        // example, counter 3 with slots 3 and 4 taken returns 5 and leaves the counter at 6.
        while (pendingPresenters.containsKey(requestCounter))
            requestCounter = (requestCounter + 1) % maxRequestCodes;
        int newKey = requestCounter;
        pendingPresenters.put(requestCounter, presenter);
        requestCounter = (requestCounter + 1) % maxRequestCodes;
        return newKey;
    }

    @Override
    public void onBackPressed() {
        String key = null;
        // On an empty stack peek throws; the exception is ignored and the key stays null.
        try {
            key = pageStack.peek();
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(key)) {
            ArrayList<AbsBasePresenter> listPresenters = presenters.get(key);
            if (listPresenters != null) {
                for (AbsBasePresenter presenter : listPresenters) {
                    // Presenters of the top page are asked in order; the first to return true
                    // consumes the press, and the rest are not asked.
                    if (presenter.onBackPress()) {
                        return;
                    }
                }
            }
        }
        // Otherwise the press pops a page, or ends the activity when only one page is left.
        backView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Undoes the encoding from startActivityForView: 65541 gives index 1, which becomes slot
        // 0, and presenter code 5.
        int requestIndex = requestCode >> 16;
        if (requestIndex != 0) {
            requestIndex--;
            AbsBasePresenter presenter = pendingPresenters.get(requestIndex);
            // The slot is freed whether or not a presenter was recorded in it.
            pendingPresenters.remove(requestIndex);
            if (presenter == null) {
                Log.w("QihooAccount", "Activity result delivered for unknown Fragment.");
            } else {
                presenter.onActivityResult(requestCode & '\uffff', resultCode, data);
            }
            // Presenter results stop here and are not passed to AuthApi or super.
            return;
        }

        // All other results go to AuthApi first, then to the platform.
        AuthApi.get(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // AuthApi is told before the activity finishes; exitForBack and both success handlers
        // reach this method.
        AuthApi.get(getApplicationContext()).finish();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the presenters of every remaining page, top first, as showView does
        // for a new first page.
        while (!pageStack.isEmpty()) {
            String oldKey = pageStack.pop();
            ArrayList<AbsBasePresenter> mPresenters = presenters.get(oldKey);
            if (mPresenters != null) {
                for (AbsBasePresenter presenter : mPresenters) {
                    presenter.onStop();
                    presenter.onDestroy();
                }
            }
        }

        fragments.clear();
        presenters.clear();
        pageArguments.clear();
        pageResults.clear();

        // Also clears the country selection kept in shared preferences.
        CountrySelectUtil.clearSharedprefrencesCountry(this);
        super.onDestroy();
    }

    /**
     * 退出授权操作页面
     *
     * @param userInfo 用户信息
     */
    public void handleLoginSuccess(UserTokenInfo userInfo) {
        Intent intent = new Intent();
        // The caller receives the account under the data extra with RESULT_OK; unlike exitForBack,
        // this path does not call setPendingTransition.
        intent.putExtra("data", userInfo.toQihooAccount());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 注册成功，返回账号信息并退出
     *
     * @param userInfo 用户信息
     */
    public void handleRegisterSuccess(UserTokenInfo userInfo) {
        // Produces the same result as handleLoginSuccess.
        Intent intent = new Intent();
        intent.putExtra("data", userInfo.toQihooAccount());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the key resolved by readFirstPage, or the login default before onCreate reads it.
     */
    public String getFirstShowPage() {
        return firstPage;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The resource manager's language is refreshed before setupLanguage reads quc_lang again.
        ResourceManager.getImpl().updateLanguage();
        setupLanguage();
    }

    /**
     * Called once in initManagers; the result is handed to every fragment and presenter.
     */
    protected abstract IJump createJumpManager();
    /**
     * The classes returned by these hooks are passed to the shared dialog managers in
     * initManagers.
     */
    protected abstract Class<? extends IDoingDialog> createDoingDialog();
    protected abstract Class<? extends IErrorDialog> createErrorDialog();
    protected abstract Class<? extends IPromptDialog> createPromptDialog();
    /**
     * The default returns null, which is passed to ToastManager unchanged.
     */
    protected IToast createToast() {
        return null;
    }
    protected abstract Class<? extends IErrorDialog> createToastDialog();
}
