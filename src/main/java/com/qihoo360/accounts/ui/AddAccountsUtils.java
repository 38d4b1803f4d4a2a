/*
 * Builds and launches the intents that open each account page: login, registration, third-party
 * authorization, mobile binding, QR-code confirmation and web pages. Most login and registration
 * entry points go through generateIntent. It picks the login page activity from the full-page
 * flag, copies the caller's extras, and then sets the first-page name and the callback listener.
 * Passive login, authorization and binding open fixed dialog activities instead. Most pages have
 * paired overloads: the one with a requestCode uses startActivityForResult so the result reaches
 * the caller's onActivityResult, and the other uses startActivity and delivers no result.
 */
package com.qihoo360.accounts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.a.DialogAddAccountActivity;
import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity;
import com.qihoo360.accounts.ui.a.QrcodeOkActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;
import com.qihoo360.accounts.ui.base.tools.LoginTypes;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.tools.LoginPageActivityTools;

/**
 * Stateless: every method is static and works only on its arguments.
 */
public class AddAccountsUtils {

    /**
     * 使用中国移动号码登录
     *
     * @param activity        Activity
     * @param extras          附加参数
     * @param number          中国移动手机号码
     * @param accountListener 登录成功回调
     * @param requestCode     requestCode
     */
    public static void startUMCCMLogin(Activity activity, Bundle extras,
                                       String number,
                                       IAccountListener accountListener,
                                       int requestCode) {
        // Writes into the caller's bundle, so extras must not be null, and it still holds these
        // two keys after the call; generateIntent then copies them into the intent.
        extras.putString("qihoo_account_umc_login_way"
                , "cm_login");
        extras.putString("qihoo_account_umc_login_phone_number"
                , number);
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_umc_cm_login_view");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 使用中国电信号码登录
     *
     * @param activity        Activity
     * @param extras          附加参数
     * @param number          中国电信手机号码
     * @param accountListener 登录成功回调
     * @param requestCode     requestCode
     */
    public static void startUMCCTLogin(Activity activity, Bundle extras,
                                       String number,
                                       IAccountListener accountListener,
                                       int requestCode) {
        // Same flow as the cm_login method apart from the login way and first-page name; extras
        // must not be null here either.
        extras.putString("qihoo_account_umc_login_way"
                , "ct_login");
        extras.putString("qihoo_account_umc_login_phone_number",
                number);
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_umc_ct_login_view");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 短信验证码登录
     */
    public static void startSmsCodeLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener, int requestCode) {
        // The request code is handed back with the result in the caller's onActivityResult, so it
        // lets the caller tell this page apart from others it started.
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_sms_phone_login_view");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 短信验证码登录
     */
    public static void startSmsCodeLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener) {
        // Started with startActivity, so no result is delivered back to the calling activity.
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_sms_phone_login_view");
        activity.startActivity(intent);
    }

    /**
     * 短信验证码登录
     */
    @Deprecated
    public static void startSmsCodeLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener,
                                         int requestCode, String smsLoginTitle, boolean showUserProtocol) {
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_sms_phone_login_view");
        // These extras are set after generateIntent, so they replace any same-named keys the
        // caller put in extras.
        intent.putExtra("qihoo_account_phone_login_page_title", smsLoginTitle);
        intent.putExtra("sms_phone_login_show_protocol", showUserProtocol);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 短信验证码登录
     */
    @Deprecated
    public static void startSmsCodeLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener,
                                         String smsLoginTitle,
                                         boolean showUserProtocol) {
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_sms_phone_login_view");
        intent.putExtra("qihoo_account_phone_login_page_title", smsLoginTitle);
        intent.putExtra("sms_phone_login_show_protocol", showUserProtocol);
        activity.startActivity(intent);
    }

    /**
     * 短信验证码登录
     */
    @Deprecated
    public static void startSmsCodeLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener,
                                         int requestCode, boolean showUserProtocol) {
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_sms_phone_login_view");
        // Only the protocol flag is added here; the page title keeps whatever extras supplied.
        intent.putExtra("sms_phone_login_show_protocol", showUserProtocol);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 短信验证码登录
     */
    @Deprecated
    public static void startSmsCodeLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener, boolean showUserProtocol) {
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_sms_phone_login_view");
        intent.putExtra("sms_phone_login_show_protocol", showUserProtocol);
        activity.startActivity(intent);
    }

    /**
     * 注册页面(手机号注册)
     */
    public static void startMobileRegister(Activity activity, Bundle extras,
                                           IAccountListener accountListener) {
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_mobile_register");
        // Registration pages go through generateIntent like the login pages, so the full-page flag
        // and listener rules there apply here too.
        activity.startActivity(intent);
    }

    /**
     * 注册页面(手机号注册)
     */
    public static void startMobileRegister(Activity activity, Bundle extras,
                                           IAccountListener accountListener, int requestCode) {
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_mobile_register");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 注册页面（邮箱注册）
     */
    public static void startEmailRegister(Activity activity, Bundle extras,
                                          IAccountListener listener) {
        Intent intent = generateIntent(activity, extras, listener,
                "qihoo_account_email_register");
        activity.startActivity(intent);
    }

    /**
     * 注册页面（邮箱注册）
     */
    public static void startEmailRegister(Activity activity, Bundle extras,
                                          IAccountListener accountListener, int requestCode) {
        Intent intent = generateIntent(activity, extras, accountListener,
                "qihoo_account_email_register");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 登入页面
     *
     * @param activity        Activity
     * @param extras          参数
     * @param accountListener 登陆回调
     * @param requestCode     requestCode
     */
    public static void startAccountLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener, int requestCode) {
        // Same builder as the other login pages; only the first-page name differs.
        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_login_view");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 登入页面
     */
    public static void startAccountLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener) {
        Intent intent = generateIntent(activity, extras, accountListener,
                "qihoo_account_login_view");
        activity.startActivity(intent);
    }

    /**
     * 手机号密码登录页面
     *
     * @param activity        Activity
     * @param extras          参数
     * @param accountListener 登陆回调
     * @param requestCode     requestCode
     */
    public static void startPhonePwdLogin(Activity activity, Bundle extras
            , IAccountListener accountListener, int requestCode) {

        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_phone_pwd_login_view");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPhonePwdLogin(Activity activity, Bundle extras
            , IAccountListener accountListener) {

        Intent intent = generateIntent(activity, extras,
                accountListener, "qihoo_account_phone_pwd_login_view");
        activity.startActivity(intent);
    }

    /**
     * Shared builder for the login page intents. The activity class comes from
     * LoginPageActivityTools using the full-page flag in argsBundle. The flag counts as false when
     * argsBundle is null or lacks the key, since getBoolean defaults to false. A null argsBundle
     * is accepted, and the intent then carries only the first page and the listener.
     */
    public static Intent generateIntent(Context context, Bundle argsBundle,
                                        IAccountListener listener, String intentAction) {
        Class LoginPageActivity = LoginPageActivityTools.getLoginPageActivity(
                argsBundle != null ? argsBundle.getBoolean("qihoo_account_is_full_page") : false);
        Intent intent = new Intent(context, LoginPageActivity);
        if (argsBundle != null) {
            // Caller extras are copied first, so the first-page name and listener written below
            // replace any same-named keys from argsBundle.
            intent.putExtras(argsBundle);
        }
        // intentAction is not used as the Intent's action; it is stored as the first-page extra,
        // e.g. the login view name passed in by startAccountLogin.
        intent.putExtra("qihoo_account_first_page", intentAction);
        intent.putExtra("qihoo_account_callback_listener",
                listener);
        return intent;
    }

    /**
     * 第三方授权登录
     *
     * @param activity  activity
     * @param bundle    授权登录相关信息
     * @param loginType 授权登录方式
     */
    public static void authLogin(Activity activity, Bundle bundle, IAccountListener accountListener
            , String loginType) {
        // generateAuthLoginIntent writes into a non-null bundle, so the caller's bundle is changed
        // by this call.
        Intent intent = generateAuthLoginIntent(activity, bundle, accountListener
        , loginType);
        activity.startActivity(intent);
    }

    /**
     * 第三方授权登录(startActivityForResult)
     *
     * @param activity    activity
     * @param bundle      授权登录相关信息
     * @param loginType   授权登录方式
     * @param requestCode requestCode
     */
    public static void authLogin(Activity activity, Bundle bundle, IAccountListener accountListener
            , String loginType, int requestCode) {

        Intent intent = generateAuthLoginIntent(activity, bundle, accountListener
        , loginType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Authorization login opens EmptyViewDialogAddAccountActivity whatever the full-page flag
     * says. The first page and login type are written into the caller's bundle, so they stay there
     * and override same-named keys. When bundle is null neither is set, and the intent carries
     * only the listener.
     */
    public static Intent generateAuthLoginIntent(Activity activity, Bundle bundle, IAccountListener accountListener
            , String loginType) {
        Intent intent = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (bundle != null) {
            bundle.putString("qihoo_account_first_page"
                    , "qihoo_account_direct_oauth_login"); //第三方授权登录
            bundle.putString("qihoo_accounts_auth_login_type"
                    , loginType);
            intent.putExtras(bundle);
        }
        // Outside the null check, so the listener is attached even without a bundle.
        intent.putExtra("qihoo_account_callback_listener",
                accountListener);
        return intent;
    }

    /**
     * 第三方授权绑定账号(startActivityForResult)
     *
     * @param activity    activity
     * @param bundle      授权相关信息
     * @param loginType   授权登录方式
     * @param bindingQhId q
     * @param bindingT    t
     * @param requestCode requestCode
     */
    public static void authBind(Activity activity, Bundle bundle
            , String loginType, String bindingQhId
            , String bindingT, int requestCode) {
        // No callback listener extra is added, so the caller learns the outcome through
        // onActivityResult under requestCode.
        Intent intent = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (bundle != null) {
            bundle.putString("qihoo_account_first_page"
                    , "qihoo_account_auth_bind"); //第三方授权绑定
            bundle.putString("qihoo_accounts_auth_login_type"
                    , loginType);
            // The bind flag, q and t are only written when bundle is non-null; with a null bundle
            // the intent has no extras at all. A non-null bundle keeps these keys after the call.
            bundle.putBoolean("key.is.bind.logic"
                    , true);
            bundle.putString("qihoo_account_q", bindingQhId);
            bundle.putString("qihoo_account_t", bindingT);
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * 被动登入-多平台登录页面
     * <p>
     * 请调用下列可选登录type中 {@link LoginTypes}
     *
     * @param activity        Activity
     * @param extras          参数
     * @param accountListener 登陆回调
     * @param typers          可选登录type {@link LoginTypes}
     */
    public static void startPassiveLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener, String... typers) {
        // Passive login targets DialogAddAccountActivity directly, so the full-page flag in extras
        // does not choose the activity here.
        Intent intent = new Intent(activity, DialogAddAccountActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("qihoo_account_first_page",
                "qihoo_account_passive_login_view");
        intent.putExtra("qihoo_account_callback_listener",
                accountListener);
        // Written after the extras copy, so the page name, listener and login items replace
        // same-named caller keys; called with no typers, the varargs array is empty rather than
        // null.
        intent.putExtra("qihoo_accounts_passive_login_items", LoginTypes.getPassiveLoginTypes(typers));
        activity.startActivity(intent);
    }

    /**
     * 被动登入-所有平台登录页面
     * <p>
     * 请调用下列可选登录type中 {@link LoginTypes}
     *
     * @param activity        Activity
     * @param extras          参数
     * @param accountListener 登陆回调
     * @param requestCode     requestCode
     * @param typers          可选登录type {@link LoginTypes}
     */
    public static void startPassiveLogin(Activity activity, Bundle extras,
                                         IAccountListener accountListener, int requestCode, String... typers) {
        Intent intent = new Intent(activity, DialogAddAccountActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("qihoo_account_first_page",
                "qihoo_account_passive_login_view");
        intent.putExtra("qihoo_account_callback_listener",
                accountListener);
        intent.putExtra("qihoo_accounts_passive_login_items", LoginTypes.getPassiveLoginTypes(typers));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 切换引导界面-绑定手机号流程
     *
     * @param activity            Activity
     * @param extras              附加参数
     * @param bindMobileCallback  {@link BindMobileActionCallback}
     * @param requestCode         requestCode
     * @param q                   q
     * @param t                   t
     */
    public static void accountBindMobile(Activity activity, Bundle extras,
                                         BindMobileActionCallback bindMobileCallback,
                                         int requestCode, String q, String t) {
        // The binding flow opens EmptyViewDialogAddAccountActivity whatever the full-page flag
        // says.
        Intent bindIntent = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (extras != null) {
            bindIntent.putExtras(extras);
        }
        bindIntent.putExtra("qihoo_account_first_page",
                "qihoo_account_flow_bind_mobile_empty");
        // generateArgsBundle packs the callback together with q and t for the binding page.
        Bundle bindBundle = FlowBindMobilePresenter.generateArgsBundle(bindMobileCallback, q, t);
        // Merged last, so the callback, q and t bundle replaces any same-named keys from extras
        // and from the first-page extra.
        bindIntent.putExtras(bindBundle);
        activity.startActivityForResult(bindIntent, requestCode);
    }

    /**
     * 切换引导界面-绑定手机号流程
     *
     * @param activity            Activity
     * @param extras              附加参数
     * @param bindMobileCallback {@link BindMobileActionCallback}
     * @param q                   q
     * @param t                   t
     */
    public static void accountBindMobile(Activity activity, Bundle extras,
                                         BindMobileActionCallback bindMobileCallback, String q, String t) {
        Intent bindIntent = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (extras != null) {
            bindIntent.putExtras(extras);
        }
        bindIntent.putExtra("qihoo_account_first_page",
                "qihoo_account_flow_bind_mobile_empty");
        Bundle bindBundle = FlowBindMobilePresenter.generateArgsBundle(bindMobileCallback, q, t);
        bindIntent.putExtras(bindBundle);
        activity.startActivity(bindIntent);
    }

    /**
     * 切换引导界面-绑定手机号流程
     *
     * @param activity            Activity
     * @param extras              附加参数
     * @param bindMobileCallback  {@link BindMobileActionCallback}
     * @param requestCode         requestCode
     * @param q                   q
     * @param t                   t
     * @param bindMobilePageTitle 说明标题
     * @param bindMobileTopTips   说明文案
     */
    @Deprecated
    public static void accountBindMobile(Activity activity, Bundle extras,
                                         BindMobileActionCallback bindMobileCallback,
                                         int requestCode, String q, String t, String bindMobilePageTitle,
                                         String bindMobileTopTips) {
        Intent bindIntent = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (extras != null) {
            bindIntent.putExtras(extras);
        }
        bindIntent.putExtra("qihoo_account_first_page",
                "qihoo_account_flow_bind_mobile_empty");
        Bundle bindBundle = FlowBindMobilePresenter.generateArgsBundle(bindMobileCallback, q, t);
        // Title and tips are put before the presenter bundle is merged, so a same-named key in
        // that bundle would replace them.
        bindIntent.putExtra("qihoo_account_bind_mobile_page_title", bindMobilePageTitle);
        bindIntent.putExtra("qihoo_account_bind_mobile_top_tips", bindMobileTopTips);
        bindIntent.putExtras(bindBundle);
        activity.startActivityForResult(bindIntent, requestCode);
    }

    /**
     * 切换引导界面-绑定手机号流程
     *
     * @param state               Context
     * @param extras              附加参数
     * @param bindMobileCallback {@link BindMobileActionCallback}
     * @param q                   q
     * @param t                   t
     * @param bindMobilePageTitle 说明标题
     * @param bindMobileTopTips   说明文案
     */
    @Deprecated
    public static void accountBindMobile(Context state,
                                         Bundle extras,
                                         BindMobileActionCallback bindMobileCallback,
                                         String q, String t, String bindMobilePageTitle,
                                         String bindMobileTopTips) {
        // Takes any Context, unlike the other overloads, so it can be started outside an activity;
        // no result can be returned.
        Intent bindIntent = new Intent(state, EmptyViewDialogAddAccountActivity.class);
        if (extras != null) {
            bindIntent.putExtras(extras);
        }
        bindIntent.putExtra("qihoo_account_first_page",
                "qihoo_account_flow_bind_mobile_empty");
        Bundle bindBundle = FlowBindMobilePresenter.generateArgsBundle(bindMobileCallback, q, t);
        bindIntent.putExtra("qihoo_account_bind_mobile_page_title", bindMobilePageTitle);
        bindIntent.putExtra("qihoo_account_bind_mobile_top_tips", bindMobileTopTips);
        bindIntent.putExtras(bindBundle);
        // Starting an activity from a non-Activity context such as an Application or Service
        // requires FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the page in the caller's
        // task.
        if (!(state instanceof Activity)) {
            bindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        state.startActivity(bindIntent);
    }

    public static void startLogin(Activity activity, Bundle extras,
                                  IAccountListener accountListener, int requestCode) {
        // The first page depends on the saved last login platform, e.g. a stored "PhonePwd" opens
        // the phone-and-password page.
        Intent intent = generateIntent(activity, extras, accountListener, getLastLoginViewName(activity));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startLogin(Activity activity, Bundle extras,
                                  IAccountListener accountListener) {
        Intent intent = generateIntent(activity, extras, accountListener, getLastLoginViewName(activity));
        activity.startActivity(intent);
    }

    // Picks the first page from the last used login platform, defaulting to SMS login
    private static String getLastLoginViewName(Activity activity) {
        // An empty or missing saved value skips the switch and falls through to the SMS default.
        if (!TextUtils.isEmpty(new LastLoginPlatformSaver(activity).getData())) {
            String type = new LastLoginPlatformSaver(activity).getData();
            if (!TextUtils.isEmpty(type)) {
                // Matching is exact and case-sensitive, e.g. "sms" or any unrecognized type leaves
                // the switch without returning and reaches the SMS default below.
                switch (type) {
                    case "SMS":
                        return "qihoo_account_sms_phone_login_view";
                    case "PhonePwd":
                        return "qihoo_account_phone_pwd_login_view";
                    case "default_360":
                        return "qihoo_account_login_view";
                }
            }
        }
        return "qihoo_account_sms_phone_login_view";
    }

    /**
     * 扫码授权
     */
    public static void startQrCodeLogin(Activity activity, Bundle bundle, String str, QihooAccount account,
                                        int requestCode) {
        // bundle must not be null: the QR code string and account are written into it, so the
        // caller's bundle keeps them after the call. No callback listener is attached, so the
        // outcome comes back only through onActivityResult.
        Intent intent = new Intent(activity, QrcodeOkActivity.class);
        bundle.putString("_quc_accounts_qr_code", str);
        bundle.putParcelable("_quc_accounts_info", account);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toChangePwdWebPage(Activity activity, Bundle extras,
                                          int requestCode, String titleText, String qid, String q, String t) {
        // Delegates to toWebPage with a fixed password-change URL; the result returns under
        // requestCode.
        toWebPage(activity, extras, requestCode, titleText,
                "https://i.accounts.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1", qid, q, t);
    }

    public static void startModifyPassword(Activity activity, Bundle extras,
                                           int requestCode, String qid, String q, String t,
                                           String modifyPwdDefaultUsername) {
        // Reads the full-page flag with an explicit false default, the same value getBoolean gives
        // for a missing key.
        Class LoginPageActivity = LoginPageActivityTools.getLoginPageActivity(
                extras != null ?
                        extras.getBoolean("qihoo_account_is_full_page", false) :
                        false);
        Intent intent = new Intent(activity, LoginPageActivity);
        // q, t, qid and the default number are set before extras are copied, so a caller key with
        // the same name replaces them.
        intent.putExtra("qihoo_account_q", q);
        intent.putExtra("qihoo_account_t", t);
        intent.putExtra("qihoo_account_qid", qid);
        intent.putExtra("default_phone_number",
                modifyPwdDefaultUsername);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Written after the extras copy, so this first page always wins over one supplied in
        // extras.
        intent.putExtra("qihoo_account_first_page", "qihoo_account_modify_password_view");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toWebPage(Activity activity, Bundle extras,
                                 int requestCode, String titleText, String url, String qid, String q, String t) {
        Class LoginPageActivity = LoginPageActivityTools.getLoginPageActivity(
                extras != null ?
                        extras.getBoolean("qihoo_account_is_full_page", false) :
                        false);
        Intent intent = new Intent(activity, LoginPageActivity);
        // Starts from the title and URL bundle built by WebViewPageHelper; putAll then lets caller
        // extras override those keys.
        Bundle bundle = WebViewPageHelper.generateBundle(titleText, url);
        if (extras != null) {
            bundle.putAll(extras);
        }
        // The credentials use the keys Q, T and qid here, unlike the prefixed q and t keys used by
        // startModifyPassword and authBind. These keys and the first page are written after
        // putAll, so they override the extras.
        bundle.putString("Q", q);
        bundle.putString("T", t);
        bundle.putString("qid", qid);
        bundle.putString("qihoo_account_first_page", "qihoo_account_web_view");
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 短信验证码校验登录
     */
    public static void startSmsCodeVerifyLogin(Activity activity, Bundle extras,
                                               String areaCode, String phoneNumber
            , IAccountListener accountListener, int requestCode) {
        // Builds the same kind of intent as generateIntent by hand, then adds the phone number and
        // country code for the verification page.
        Class LoginPageActivity = LoginPageActivityTools.getLoginPageActivity(
                extras != null ? extras.getBoolean("qihoo_account_is_full_page") : false);
        Intent intent = new Intent(activity, LoginPageActivity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("qihoo_account_first_page",
                "qihoo_account_sms_phone_verify_view");
        intent.putExtra("qihoo_account_callback_listener",
                accountListener);
        // These keys are set after the extras copy, so they replace same-named caller keys.
        intent.putExtra("qihoo_account_verify_mobile",
                phoneNumber);
        intent.putExtra("qihoo_account_verify_mobile_country_code",
                areaCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
