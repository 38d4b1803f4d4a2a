package com.qihoo360.accounts.ui.base.oauth.listener;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.util.Map;

/**
 * <pre>
 * 授权及登陆回调回调
 * </pre>
 */
public interface AuthLoginListener {
    /**
     * 授权回调
     *
     * @param platformName 平台名字
     * @param platform     平台
     * @param info         授权信息
     */
    void onAuthComplete(String platformName, int platform, Map<String, String> info);

    /**
     * 登陆失败
     */
    void onLoginError(int errorType, int errorCode, String errorMsg);

    /**
     * 登陆成功回调
     *
     * @param loginPlatform 登陆平台 如sina QQ
     * @param userinfo      用户
     */
    void onLoginSuccess(String loginPlatform, UserTokenInfo userinfo);

    /**
     * 补全信息
     *
     * @param access_token token
     * @param openID       openID
     * @param mustSetInfo  是否必须补全信息
     * @param platformName 平台名字
     */
    void onNeedCompleteInfo(String access_token, String openID, boolean mustSetInfo, String platformName);

    /**
     * Bind path only: BaseAuthListener calls onBindSuccess and onBindError instead of the login
     * callbacks when KEY_IS_BIND_LOGIC is set.
     */
    void onBindSuccess(String platformName);

    /**
     * Not used for server code 5049, which goes to onNeedReBind. Local SDK errors still arrive
     * through onLoginError, even when binding.
     */
    void onBindError(int errorType, int errorCode, String errorMsg);

    /**
     * 需要重新绑定
     *
     * @param mAuthBindNickName 授权绑定的昵称
     * @param mAuthBindMobile   授权绑定的手机号
     * @param bindUid           已绑定的uid
     * @param bindPid           已绑定的pid
     */
    void onNeedReBind(String platformName, String mAuthBindNickName, String mAuthBindMobile,
                      String bindUid, String bindPid);

    /**
     * 取消登陆回调
     *
     * @param platformName 平台名字
     */
    void onCancel(String platformName);

    /**
     * 停止登陆回调
     *
     * @param platformName 平台名字
     */
    void onStop(String platformName);
}
