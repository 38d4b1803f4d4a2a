/*
 * Shows a web page in a WebView with a title bar, back and close buttons, and a spinning loading
 * indicator. Callers either launch it with jump or build it with newInstance; both pack the url,
 * the title and two title flags into a Bundle. init reads the url and title back, logs a view
 * event, configures WebSettings and loads the URL. A custom WebViewClient keeps navigation inside
 * the WebView and toggles the loading layout between page start and page finish. The pause, resume
 * and destroy lifecycle calls are forwarded to the WebView.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

public class BrowserFragment extends BaseFragment implements View.OnClickListener{

    static String Tag = "BrowserFragment";
    /**
     * Assigned in init during onCreateView. onPause, onResume and onDestroyView use it without a
     * null check, so they depend on the view having been created.
     */
    WebView my_webview;
    RelativeLayout cancellayout,backlayout;
    WebViewClient webViewClient;
    TextView tv_title;
    String load_url,load_title;
    ImageView card_loading_img_footer;
    private View rootView;
    private Animation loadingAnim;//加载动画
    LinearLayout loading_page;//加载progress所在的布局

    /**
     * init reads the literal keys "url" and "title", so KEY_URI and TITLE must keep these values
     * or the page loads nothing.
     */
    public static final String KEY_URI = "url";

    public static final String TITLE = "title";
    public static final String FORCE_USE_MY_TITILE = "forceUseMyTitle";
    public static final String ALWAYS_USE_MY_TITLE = "alwaysUseMyTitle";

    /**
     * Convenience overload that passes true for both title flags.
     */
    public static void jump(BaseFragment fragment, String fromTag, String url, String title) {
        jump(fragment, fromTag, url, true, title, true);
    }

    /**
     * Any exception while building the bundle or launching is printed and swallowed, so the caller
     * stays on its current page. Example: a null Boolean flag throws when putBoolean unboxes it,
     * and the launch is skipped.
     */
    public static void jump(BaseFragment fragment, String fromTag, String url, Boolean forceUseMyTitle, String title,
            Boolean alwaysUseMyTitle) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("fromTag", fromTag);
            bundle.putString(KEY_URI, url);
            bundle.putBoolean(FORCE_USE_MY_TITILE, forceUseMyTitle);
            bundle.putString(TITLE, title);
            bundle.putBoolean(ALWAYS_USE_MY_TITLE, alwaysUseMyTitle);
            Host.launch(fragment, "MapPlugin", BrowserFragment.class.getName(), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same bundle for callers that attach the fragment themselves. If a put fails, the
     * fragment still gets the bundle holding whatever was put before the failure.
     */
    public static BrowserFragment newInstance(String fromTag, String url, Boolean forceUseMyTitle, String title,
            Boolean alwaysUseMyTitle) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        try {
            bundle.putString("fromTag", fromTag);
            bundle.putString(KEY_URI, url);
            bundle.putBoolean(FORCE_USE_MY_TITILE, forceUseMyTitle);
            bundle.putString(TITLE, title);
            bundle.putBoolean(ALWAYS_USE_MY_TITLE, alwaysUseMyTitle);
        } catch (Exception ex) {
            IOUtils.log(Tag, ex.getMessage());
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browser, null);
        View view = rootView.findViewById(R.id.tint_view);
        ImmersionBar.with(getActivity())
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(view)
                .init();

        init();
        return rootView;
    }

    /**
     * The WebView is destroyed after the base teardown, when its view is being released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        my_webview.destroy();
    }


    private void init() {
        backlayout = (RelativeLayout) rootView.findViewById(R.id.backlayout);
        backlayout.setOnClickListener(this);
        cancellayout = (RelativeLayout) rootView.findViewById(R.id.cancellayout);
        cancellayout.setOnClickListener(this);

        tv_title = (TextView) rootView.findViewById(R.id.title);


        my_webview = (WebView)rootView.findViewById(R.id.my_webView);
        loading_page = (LinearLayout) rootView.findViewById(R.id.loading_page);
        card_loading_img_footer = (ImageView) rootView.findViewById(R.id.card_loading_img_footer);
        loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        // Clearing first makes the rotation restart from the beginning instead of stacking on a
        // running animation.
        card_loading_img_footer.clearAnimation();
        card_loading_img_footer.startAnimation(loadingAnim);

        // Missing keys give null here, which sets an empty title and passes null to loadUrl.
        load_url = getArguments().getString("url");
        load_title = getArguments().getString("title");
        tv_title.setText(load_title);

        IOUtils.log(Tag, load_title+"    -----------------"+load_url);
        // Any failure of the statistics call is ignored, so the page still loads.
        try{
            QLockScreenTrafficManager.getInstance().getStatAgent().onEvent( getPageTag(), "view_open", "page", load_title);
        }catch (Exception e){

        }
        initSettings(getContext());

        my_webview.loadUrl(load_url);
        my_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the intent:, content:, file: or dianping: schemes are consumed without
                // loading, so tapping them does nothing. All other links open in this same
                // WebView, not in an external browser.
                if (url.startsWith("intent:") || url.startsWith("content:") || url.startsWith("file:")
                        || url.startsWith("dianping:")) {
                    return  true;
                }
                // The URL is loaded by hand and true is returned, which tells the WebView not to
                // perform its own load of the same URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading layout is shown at every page start, including in-page navigations,
                // and is hidden again in onPageFinished.
                loading_page.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view,String url) {
                loading_page.setVisibility(View.GONE);
            }


        });
    }

    @Override
    public void onPause() {
        super.onPause();
        my_webview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        my_webview.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back first walks the WebView's history and leaves the page only when there is no history
        // left; cancel always leaves.
        if (id == R.id.backlayout) {
            if (my_webview != null && my_webview.canGoBack()) {
                my_webview.goBack();
            }else{
                Host.goback(this);
            }
        } else if (id == R.id.cancellayout) {
            Host.goback(this);
        }
    }

    /**
     * Returns null on failure, so the user-agent suffix then reads "(Ver_null)".
     */
    private String getVersionName(){
        try{
            String pkname = getContext().getPackageName();
            String versionName = getContext().getPackageManager().getPackageInfo(pkname, 0 ).versionName;
            return versionName;
        }catch ( Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must run after my_webview is assigned. The settings apply to the loadUrl that follows in
     * init.
     */
    private void initSettings(Context context) {
        WebSettings webSetting = my_webview.getSettings();
        //支持js
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setJavaScriptEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setBuiltInZoomControls(true); //原网页基础上缩放
        webSetting.setSupportZoom(true); //支持缩放

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);


                /*把html中的内容放大webview等宽的一列中*/
        webSetting.setUseWideViewPort(true);
        // This encoding applies only to pages that do not declare their own charset.
        webSetting.setDefaultTextEncodingName("gbk");
        //页面自适应手机屏幕
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowFileAccess(true); // 允许访问文件

        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // getDir creates the app-private "database" directory if it is missing, and the
        // geolocation data is kept there.
        String dir = context.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webSetting.setGeolocationDatabasePath(dir);
        // LOAD_NO_CACHE sends each load to the network, even though the app cache is enabled
        // above.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setNeedInitialFocus(false);
        webSetting.setLoadWithOverviewMode(true);

        String ua = webSetting.getUserAgentString();
        // Appends a fixed app marker and the version name to the default user agent; version 2.1,
        // for example, adds " mso_app_aitraffic (Ver_2.1)".
        webSetting.setUserAgentString(ua + " mso_app_aitraffic"+ " (Ver_" + getVersionName() + ")");
        webSetting.setDomStorageEnabled(true);
        webSetting.setSupportMultipleWindows(false);

    }

    @Override
    public String getPageTag() {
        return "browser";
    }

}
