/*
 * Collects login UI options into one Bundle, which build() returns. Most fluent setters write
 * their key into the bundle at once. The options kept in fields (first page, email entry, last
 * account, oversea and the social user-info settings) stay in memory until build() copies them in
 * through fillParamsBundle. So the order of setter calls does not matter, and build() may run
 * again after more setters; each call returns the same Bundle instance.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

/**
 * Description：
 * AccountLoginParamsBuilder
 */
public class AccountLoginParamsBuilder {
    /**
     * These field defaults are what build() writes unless a setter replaces them.
     */
    private String firstPage = "qihoo_account_sms_phone_login_view";
    /**
     * Read as a mode value: only 0xff00 makes build() also write addEmailType. The default 0x00ff
     * leaves add_email_type out of the bundle.
     */
    private int addEmail = 0x00ff;
    private int addEmailType = 0xff00;
    private boolean showLastAccount = true;         //保存上次登录的帐号
    private boolean supportOverseaType = true;      //海外注册
    private String socializeLoginSetUserInfo = "0"; // 授权登陆，是否拉取用户基本信息
    private String userHeadIconSize = "q";          // 获取用户头像图标大小
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile"; // 拉取的用户信息
    private String oauthUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile"; // 授权登陆拉取的用户信息

    /**
     * Holds the output of both the immediate setters and fillParamsBundle. It is created once per
     * builder, so separate builders never share a bundle.
     */
    private Bundle params;

    public AccountLoginParamsBuilder() {
        params = new Bundle();
    }

    /**
     * Writes the field-backed options into params, replacing the same keys on every call, so the
     * latest setter values win at build time.
     */
    private void fillParamsBundle() {
        params.putString("qihoo_account_first_page", firstPage);
        params.putInt("add_email", addEmail);
        // add_email_type goes with the 0xff00 mode only; with any other addEmail value this call
        // does not write it.
        if (addEmail == 0xff00) {
            params.putInt("add_email_type", addEmailType);
        }
        params.putBoolean("show_last_account", showLastAccount);
        params.putBoolean("support_oversea_type", supportOverseaType);

        params.putString("socialize_login_set_userinfo", socializeLoginSetUserInfo);
        params.putString("user_head_icon_size", userHeadIconSize);
        params.putString("user_info_fields", userInfoFields);
        params.putString("oauth_user_info_fields", oauthUserInfoFields);
    }

    /**
     * 第一个页面的PAGE的ID
     *
     * @param itemId 默认为qihoo_account_sms_phone_login_view(短信快捷登录页面)
     * @return this
     */
    public AccountLoginParamsBuilder firstPage(String itemId) {
        // Null or empty ids are ignored, so the current page id stays.
        if (!TextUtils.isEmpty(itemId)) {
            firstPage = itemId;
        }
        return this;
    }

    /**
     * 邮箱注册入口
     *
     * @param type 默认为0x00ff
     * @return this
     */
    public AccountLoginParamsBuilder hasEmailRegister(int type) {
        // Any int is stored as given; fillParamsBundle treats 0xff00 differently from every other
        // value.
        addEmail = type;
        return this;

    }

    /**
     * 邮箱注册入口样式
     *
     * @param type 默认为0xff00
     * @return this
     * @deprecated
     */
    @Deprecated
    public AccountLoginParamsBuilder emailType(int type) {
        // Reaches the bundle only when hasEmailRegister was given 0xff00.
        addEmailType = type;
        return this;
    }

    /**
     * 是否保存上次登录的帐号
     *
     * @return this
     */
    public AccountLoginParamsBuilder saveLastLogin(boolean b) {
        // Held in a field, so the value is written to the bundle only when build() runs.
        showLastAccount = b;
        return this;
    }

    /**
     * 是否支持海外（默认true）
     *
     * @param isSupport true表示支持
     * @return this
     * @deprecated
     */
    @Deprecated
    public AccountLoginParamsBuilder supportOversea(boolean isSupport) {
        supportOverseaType = isSupport;
        return this;
    }

    /**
     * 授权登陆（微信，微博等），是否拉取用户基本信息
     *
     * @param socializeLoginSetUserInfo 默认为“0”，传空时保持不变
     * @return
     */
    public AccountLoginParamsBuilder completeUserInfo(String socializeLoginSetUserInfo) {
        // Null and empty both keep the current value, so "" cannot clear it. The same holds for
        // headIconSize, userInfoFields and oauthLoginFields.
        if (!TextUtils.isEmpty(socializeLoginSetUserInfo)) {
            this.socializeLoginSetUserInfo = socializeLoginSetUserInfo;
        }
        return this;
    }

    /**
     * 获取用户头像图标（微信，微博等）大小
     *
     * @param headIconSize 头像图标大小，默认为"q"
     * @return
     */
    public AccountLoginParamsBuilder headIconSize(String headIconSize) {
        if (!TextUtils.isEmpty(headIconSize)) {
            this.userHeadIconSize = headIconSize;
        }
        return this;
    }

    /**
     * 拉取的用户信息，英文逗号隔开。默认为： qid,username,nickname,loginemail,head_pic,mobile
     *
     * @param userInfoFields
     * @return
     */
    @Deprecated
    public AccountLoginParamsBuilder userInfoFields(String userInfoFields) {
        if (!TextUtils.isEmpty(userInfoFields)) {
            this.userInfoFields = userInfoFields;
        }
        return this;
    }

    /**
     * 第三方授权登陆的拉取的用户信息，返回fields
     *
     * @param oauthUserInfoFields
     * @return
     * @deprecated
     */
    @Deprecated
    public AccountLoginParamsBuilder oauthLoginFields(String oauthUserInfoFields) {
        if (!TextUtils.isEmpty(oauthUserInfoFields)) {
            this.oauthUserInfoFields = oauthUserInfoFields;
        }
        return this;
    }

    /**
     * This and each title or subtitle setter below it skip null only. An empty string is stored,
     * which is not the same as never calling the setter.
     */
    public AccountLoginParamsBuilder smsCodeLoginTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_account_phone_login_page_title", title);
        return this;
    }

    public AccountLoginParamsBuilder smsCodeLoginSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_account_phone_login_page_sub_title", subTitle);
        return this;
    }

    //UMC登录的标题
    public AccountLoginParamsBuilder umcLoginTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_accounts_umc_login_title", title);
        return this;
    }

    //UMC登录的副标题
    public AccountLoginParamsBuilder umcLoginSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_accounts_umc_login_sub_title", subTitle);
        return this;
    }

    //图形验证页标题
    public AccountLoginParamsBuilder captchaVerifyTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_account_sms_captcha_verify_page_title", title);
        return this;
    }

    //图形验证页副标题
    public AccountLoginParamsBuilder captchaVerifySubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_account_sms_captcha_verify_page_sub_title", subTitle);
        return this;
    }

    //输验证码页标题
    public AccountLoginParamsBuilder smsVerifyTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_account_sms_verify_page_title", title);
        return this;
    }

    //输验证码页副标题
    public AccountLoginParamsBuilder smsVerifySubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_account_sms_verify_page_sub_title", subTitle);
        return this;
    }

    //帐号登录页标题
    public AccountLoginParamsBuilder accountLoginTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_accounts_account_login_title", title);
        return this;
    }

    //帐号登录页副标题
    public AccountLoginParamsBuilder accountLoginSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_accounts_account_login_sub_title", subTitle);
        return this;
    }

    //手机密码登录页标题
    public AccountLoginParamsBuilder phonePwdLoginTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_accounts_phone_pwd_login_title", title);
        return this;
    }

    //手机密码登录页副标题
    public AccountLoginParamsBuilder phonePwdLoginSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_accounts_phone_pwd_login_sub_title", subTitle);
        return this;
    }

    //绑定手机主页标题
    public AccountLoginParamsBuilder bindMobileTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_account_bind_mobile_page_title", title);
        return this;
    }

    //绑定手机主页副标题
    public AccountLoginParamsBuilder bindMobileSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        // Unlike the other subtitle setters, this one stores under a top-tips key rather than a
        // sub_title key.
        params.putString("qihoo_account_bind_mobile_top_tips", subTitle);
        return this;
    }

    //被动登录标题
    public AccountLoginParamsBuilder passiveLoginTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_accounts_passive_login_title", title);
        return this;
    }

    //被动登录副标题
    public AccountLoginParamsBuilder passiveLoginSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_accounts_passive_login_sub_title", subTitle);
        return this;
    }

    //手机注册标题
    public AccountLoginParamsBuilder mobileRegisterTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_account_mobile_register_page_title", title);
        return this;
    }

    //手机注册副标题
    public AccountLoginParamsBuilder mobileRegisterSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_account_mobile_register_page_sub_title", subTitle);
        return this;
    }

    //邮箱注册标题
    public AccountLoginParamsBuilder emailRegisterTitle(String title) {
        if (title == null) {
            return this;
        }
        params.putString("qihoo_account_email_register_page_title", title);
        return this;
    }

    //邮箱注册副标题
    public AccountLoginParamsBuilder emailRegisterSubTitle(String subTitle) {
        if (subTitle == null) {
            return this;
        }
        params.putString("qihoo_account_email_register_page_sub_title", subTitle);
        return this;
    }

    /**
     * 登录页顶部logo
     *
     * @param url    传空则显示本地资源图，或者网络资源图url
     * @param resId  本地图片资源id
     * @param isShow 是否显示logo
     * @return AccountLoginParamsBuilder
     */
    public AccountLoginParamsBuilder logoIcon(String url, @DrawableRes int resId, boolean isShow) {
        // The logo key has three outcomes: hidden stores an empty string, shown without a url
        // stores null, and shown with a url stores the url. The resId is written in all three
        // cases.
        if (!isShow) {
            params.putString("qihoo_account_full_page_title_logo", "");
        } else if (TextUtils.isEmpty(url)) {
            params.putString("qihoo_account_full_page_title_logo", null);
        } else {
            params.putString("qihoo_account_full_page_title_logo", url);
        }
        params.putInt("qihoo_account_full_page_title_logo_default", resId);
        return this;
    }

    /**
     * 登陆页是是否是个dialog,还是fullpage
     *
     * @param isFull
     * @return AccountLoginParamsBuilder
     */
    public AccountLoginParamsBuilder isFullScreen(boolean isFull) {
        params.putBoolean("qihoo_account_is_full_page", isFull);
        return this;
    }

    /**
     * 是否隐藏关闭按钮
     *
     * @param isHideClose
     * @return AccountLoginParamsBuilder
     */
    public AccountLoginParamsBuilder isHideCloseImg(boolean isHideClose) {
        params.putBoolean("qihoo_account_is_hide_close_img", isHideClose);
        return this;
    }

    /**
     * 登录时是否隐藏statusbar
     *
     * @param isHideStatusBar
     * @return AccountLoginParamsBuilder
     */
    public AccountLoginParamsBuilder isHideStatusBar(boolean isHideStatusBar) {
        params.putBoolean("qihoo_account_is_hide_status_bar", isHideStatusBar);
        return this;
    }

    /**
     * 是否隐藏帐号登录
     *
     * @param isHide
     * @return this
     */
    public AccountLoginParamsBuilder isHideAccountLogin(boolean isHide) {
        params.putBoolean("qihoo_account_is_hide_account_login", isHide);
        return this;
    }

    /**
     * 是否仅支持手机登录
     */
    public AccountLoginParamsBuilder isOnlyPhoneLogin(boolean isOnly) {
        params.putBoolean("qihoo_account_is_only_phone_login", isOnly);
        return this;
    }

    /**
     * 是否支持横屏
     *
     * @param isSupport
     * @return AccountLoginParamsBuilder
     */
    public AccountLoginParamsBuilder isSupportLandscape(boolean isSupport) {
        // Delegates with force set to false, so it also overwrites any earlier forced-landscape
        // choice.
        return isSupportAndForceLandscape(isSupport, false);
    }


    /**
     * 是否强制横屏
     *
     * @param isSupport 是否支持横屏
     * @param isForce   是否强制横屏
     * @return
     */
    public AccountLoginParamsBuilder isSupportAndForceLandscape(boolean isSupport, boolean isForce) {
        // Both flags are written together, so each call replaces both values.
        params.putBoolean("qihoo_account_is_support_landscape", isSupport);
        params.putBoolean("qihoo_account_is_force_landscape", isForce);
        return this;
    }

    /**
     * 自动触发短信发送，仅限国内手机号
     *
     * @param account 国内手机号
     * @param isForce true - 强制触发，false - 用户自行出发
     * @return this
     */
    public AccountLoginParamsBuilder autoSendSMSOnlyChina(String account, boolean isForce) {
        // Stores a null country, so whatever reads the bundle gets no country for this case.
        return autoSendSMS(account, null, isForce);
    }

    /**
     * 自动触发短信发送
     *
     * @param account 手机号
     * @param isForce true - 强制触发，false - 用户自行出发
     * @return this
     */
    public AccountLoginParamsBuilder autoSendSMS(String account, Country country, boolean isForce) {
        // All three keys are written on every call, even when the account or country is null.
        params.putString("_quc_subpage_auto_login_account", account);
        params.putParcelable("_quc_subpage_auto_login_country", country);
        params.putBoolean("_quc_subpage_auto_login", isForce);
        return this;
    }

    /**
     * 设置协议跳转的URL
     *
     * @param licenseUrl 用户协议url
     * @param privacyUrl 隐私协议url
     * @return this
     */
    public AccountLoginParamsBuilder setLicenseAndPrivacyUrl(String licenseUrl, String privacyUrl) {
        // Empty urls are skipped, so any earlier values survive. white_url is still set to true,
        // even when both urls are empty.
        if (!TextUtils.isEmpty(licenseUrl)) {
            params.putString("qihoo_account_license_url", licenseUrl);
        }
        if (!TextUtils.isEmpty(privacyUrl)) {
            params.putString("qihoo_account_privacy_url", privacyUrl);
        }
        params.putBoolean("white_url", true);
        return this;

    }

    /**
     * 是否支持多绑开关
     *
     * @param support
     * @return
     */
    public AccountLoginParamsBuilder isSupportMultiBindMobile(boolean support) {
        params.putBoolean("qihoo_account_support_multi_bind", support);
        return this;
    }

    /**
     * 强制在首页给出back按钮
     *
     * @return
     */
    public AccountLoginParamsBuilder forceShowBackInFirstpage() {
        // Only sets the flag to true. No setter clears it, so once called it stays true for this
        // builder.
        params.putBoolean("qihoo_account_force_show_back", true);
        return this;
    }

    /**
     * 自定义请求参数
     *
     * @param bundle
     * @return this
     */
    public AccountLoginParamsBuilder customeRequestParams(Bundle bundle) {
        // The caller's bundle is nested under one key, and a null argument is stored as null.
        params.putBundle("qihoo_account_custome_request_params", bundle);
        return this;
    }

    public Bundle build() {
        // Field-backed options are written here, after all immediate setters, so they reflect the
        // builder's state at the moment of this call.
        fillParamsBundle();
        return params;
    }
}
