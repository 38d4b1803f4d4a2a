/*
 * Process-wide static switches and setup for the SSO service. The enabled state lives on disk: a
 * stop flag file means disabled, and controlServiceStatus creates or deletes that file, clearing
 * the in-use flag and the accounts file on each real transition. Five static booleans start at
 * production values; enableCsAuthInDebugMode can set either value, while every other setter only
 * moves a flag to its debug value. initSSO installs a DefaultLocalAccounts as the shared host
 * callback.
 */
package com.qihoo360.accounts.sso.svc;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.base.common.ILocalAccountsCallback;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;

/**
 * SSO Service Controller
 */
public class QihooServiceController {
    // CS Auth switch
    private static boolean csAuthEnabled = true;

    // AS switch
    private static boolean authServerEnabled = true;

    // AC switch
    private static boolean authClientEnabled = true;

    // Debug Cert switch
    private static boolean debugCertEnabled = false;

    // Debug BindSelf switch
    private static boolean debugBindSelfEnabled = false;

    /**
     * Service load callback
     */
    public static ILocalAccountsCallback sServiceHostCallback = null;

    /**
     * (内部接口) 获取账号中心的使用状况, 若使用, 则返回true, 否则返回false
     *
     * @param context
     * @return
     */
    public static final boolean isServiceEnabled(Context context) {
        final File stopFlagFile = ServiceFileUtils.getStopFlagFile(context);
        // The service counts as enabled exactly when the stop flag file is absent; the file's
        // contents are never read.
        return !stopFlagFile.exists();
    }

    /**
     * 控制SSO服务.
     * <p>
     * 设置true: 启动该服务<br> 设置false: 停止该服务
     *
     * @param context
     * @param flag
     */
    public static final void controlServiceStatus(Context context, boolean flag) {
        // Each branch acts only on a real state change, so controlServiceStatus(ctx, true) on an
        // already enabled service touches no files.
        if (flag) {
            if (!isServiceEnabled(context)) {
                ServiceFileUtils.deleteStopFlagFile(context);
                // Re-enabling also wipes the in-use flag and the stored accounts, so the service
                // comes back without earlier account data.
                ServiceFileUtils.deleteInuseFlagFile(context);
                ServiceFileUtils.deleteAccountsFile(context);
            }
        } else {
            if (isServiceEnabled(context)) {
                // AccountServiceImplement checks this file before starting and binding, and
                // AccountManagerImpl checks it before each account operation.
                ServiceFileUtils.initStopFlagFile(context);
                ServiceFileUtils.deleteInuseFlagFile(context);
                ServiceFileUtils.deleteAccountsFile(context);
            }
        }
    }

    /**
     * 设置回调
     *
     * @param callback
     */
    public static final void installServiceHost(ILocalAccountsCallback callback) {
        // Replaces any earlier host callback, so the last caller wins.
        sServiceHostCallback = callback;
    }

    /**
     * 调试模式: 禁用或启用授权
     *
     * @param enabled
     */
    public static final void enableCsAuthInDebugMode(boolean enabled) {
        csAuthEnabled = enabled;
    }

    /**
     * 调试模式: 禁止授权
     */
    public static final void disableAuthServerInDebugMode() {
        authServerEnabled = false;
    }

    /**
     * 调试模式: 禁止授权
     */
    public static final void disableAuthClientInDebugMode() {
        authClientEnabled = false;
    }

    /**
     * 调试模式: 开启调试证书
     */
    public static final void enableDebugCertInDebugMode() {
        debugCertEnabled = true;
    }

    /**
     * 调试模式: 开启自来授权.
     */
    public static final void enableBindSelfInDebugMode() {
        debugBindSelfEnabled = true;
    }

    // Getter
    public static final boolean isCsAuthEnabled() {
        return csAuthEnabled;
    }

    public static final boolean isAuthServerEnabled() {
        return authServerEnabled;
    }

    public static final boolean isAuthClientEnabled() {
        return authClientEnabled;
    }

    public static final boolean isDebugCertEnabled() {
        return debugCertEnabled;
    }

    public static final boolean isDebugBindSelfEnabled() {
        return debugBindSelfEnabled;
    }

    /**
     * 初始化SSO服务
     */
    public static final void initSSO() {
        installServiceHost(new DefaultLocalAccounts());
    }

    /**
     * 初始化SSO服务
     */
    @Deprecated
    public static final void initSSO(String uid, String token, String dt) {
        // Also seeds ClientAuthKey, which AccountManagerImpl needs before it answers authClient
        // with success or requests server authorization.
        ClientAuthKey.initialize(uid, token, dt);
        installServiceHost(new DefaultLocalAccounts());
    }

    /**
     * 开启调试模式
     */
    public static final void openDebugMode() {
        // Sets all five flags to their debug values in one call; nothing here restores the
        // defaults.
        enableCsAuthInDebugMode(false);
        enableDebugCertInDebugMode();
        disableAuthServerInDebugMode();
        disableAuthClientInDebugMode();
        enableBindSelfInDebugMode();
    }
}
