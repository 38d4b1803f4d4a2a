/*
 * Binder-side account manager that gates account reads and writes behind caller permissions. Each
 * data method first checks the stop flag file. It then asks ValidatorTools to check the calling
 * package through a callback that reports an error and throws SecurityException when client, read
 * (flag 4) or write (flag 8) rights are missing, and only then calls AccountsModel. authClient
 * records a verified app's permission and posts a message whose handler runs authorizePackage;
 * ServerAuthListener then stores the server's answer, or an invalid permission, and saves the
 * client list.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.IQihooAmResponse;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.utils.CertUtils;
import com.qihoo360.sso.utils.ResponseDelegate;
import com.qihoo360.sso.utils.ValidatorTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Account manager implement
 */
class AccountManagerImpl extends IQihooAccountManager.Stub {
    private static final String TAG = "a";

    /**
     * 规则文件
     */
    private static final String PERMISSION_FILE = "D98CAC33C34F4862DBC7B7F2B8B568DB.dat";

    /**
     * Context to access system.
     */
    private final Context context;

    private final PackageManager packageManager;
    /**
     * Created with PERMISSION_FILE and shared by authClient, checkPermission and the auth
     * listener, which all read or update per-package permissions through it.
     */
    private ValidatorTools validatorTools;
    /**
     * Resolved once at construction; checkServiceEnabled calls exists() on every call, so creating
     * or deleting the flag later takes effect without rebuilding this object.
     */
    private final File stopFlagFile;

    /**
     * Accounts model
     */
    AccountsModel accountsModel;

    /**
     * @param context
     * @param accountsModel
     */
    AccountManagerImpl(Context context, AccountsModel accountsModel) {
        super();
        this.context = context;
        this.accountsModel = accountsModel;
        final PackageManager pm = context.getPackageManager();

        this.packageManager = pm;
        validatorTools = new ValidatorTools(this.context, PERMISSION_FILE);
        stopFlagFile = ServiceFileUtils.getStopFlagFile(this.context);
    }

    /**
     * AccountServiceImplement.release calls this on destroy; the null check guards the field,
     * which is not final.
     */
    public final void saveClientList() {
        if (validatorTools != null) {
            validatorTools.saveClientList(context);
        }
    }

    @Override
    public void authClient(final String pkg, final IQihooAmResponse response) throws RemoteException {
        // The delegate forwards plain results and errors to the caller's response, if there is
        // one; onVerifyCustome receives the app's freshly verified permission and decides the
        // outcome.
        validatorTools.verifyApp(context, pkg, packageManager, new ResponseDelegate() {

            @Override
            public void onResult(Bundle response_ret) throws RemoteException {
                if (response != null) {
                    response.onResult(response_ret);
                }
            }

            @Override
            public void onError(int errorCode, int subCode, String errorMsg) throws RemoteException {
                if (response != null) {
                    response.onError(errorCode, subCode, errorMsg);
                }
            }

            @Override
            public void onVerifyCustome(AppPermissionInfo permission) throws RemoteException {
                // An app without client permission is stored as invalid and refused with reason
                // 20020, and no server authorization is posted.
                if (!permission.hasClientPermission()) {
                    AppPermissionInfo currentPermission = AppPermissionInfo.createInvalidPermission(pkg);
                    validatorTools.addPermission(pkg, currentPermission);
                    if (response != null) {
                        response.onError(10002, 20008, Integer.toString(20020));
                    }
                    return;
                }

                // A package stored earlier without client permission stays refused with reason
                // 20021 even if it verifies now; otherwise the new permission replaces the stored
                // one.
                AppPermissionInfo previousPermission = validatorTools.getPermission(pkg);
                if (previousPermission != null && !previousPermission.hasClientPermission()) {
                    if (response != null) {
                        response.onError(10002, 20008, Integer.toString(20021));
                    }
                } else {
                    validatorTools.addPermission(pkg, permission);
                    // Success is reported only when a client auth key exists.
                    if (response != null && !ClientAuthKey.getInstance().isEmpty()) {
                        response.onResult(null);
                    }
                }

                // Without a client auth key, the caller is told 20021 instead of success.
                if (ClientAuthKey.getInstance().isEmpty()) {
                    if (response != null) {
                        response.onError(10002, 20008, Integer.toString(20021));
                    }
                }

                // 授权服务
                handler.obtainMessage(1, pkg).sendToTarget();
            }
        });
    }

    @Override
    public QihooAccount[] getAccounts(String type, IQihooAmResponse response) throws RemoteException {
        // Throws IllegalStateException while the stop flag exists, before any permission check.
        checkServiceEnabled();
        // read permission
        checkPermission(type, 4, response);
        return accountsModel.getAccounts(type);
    }

    @Override
    public void addAccount(Bundle options, final String type, IQihooAmResponse responseCallback)
            throws RemoteException {
        // Always throws; account creation is not offered through this binder.
        throw new RuntimeException("The interface:addAccount without implementation, not available!");
    }

    /**
     * 移除账号
     *
     * @param account
     * @param pkgName
     * @param response
     * @throws RemoteException
     */
    @Override
    public void removeAccount(QihooAccount account, String pkgName, IQihooAmResponse response) throws RemoteException {
        checkServiceEnabled();
        // write permission
        checkPermission(pkgName, 8, response);
        accountsModel.removeAccount(account);
    }

    /**
     * 绑定账号
     *
     * @param account
     * @param pkgName
     * @param response
     * @return
     * @throws RemoteException
     */
    @Override
    public boolean attachAccount(QihooAccount account, String pkgName, IQihooAmResponse response)
            throws RemoteException {
        // 账号类型必须是default_360 //
        if (!account.getPlatform().equals("default_360")) {
            // Only accounts whose platform is default_360 can be attached; any other platform
            // returns false before the stop flag or permissions are checked.
            return false;
        }
        checkServiceEnabled();
        checkPermission(pkgName, 8, response);
        return accountsModel.attachAccount(account, pkgName);
    }

    /**
     * 解除绑定
     *
     * @param account
     * @param pkgName
     * @param response
     * @return
     * @throws RemoteException
     */
    @Override
    public boolean detachAccount(QihooAccount account, String pkgName, IQihooAmResponse response) throws RemoteException {
        checkServiceEnabled();
        checkPermission(pkgName, 8, response);
        return accountsModel.detachAccount(account, pkgName);
    }

    /**
     * 获取用户数据
     *
     * @param account
     * @param key
     * @param pkgName
     * @param response
     * @return
     * @throws RemoteException
     */
    @Override
    public String getUserData(QihooAccount account, String key, String pkgName, IQihooAmResponse response)
            throws RemoteException {
        checkServiceEnabled();
        checkPermission(pkgName, 4, response);

        // An empty or null key throws IllegalArgumentException when there is no response to
        // notify; otherwise it reports 10002/20015 and returns null.
        if (TextUtils.isEmpty(key)) {
            if (response == null) {
                throw new IllegalArgumentException("[getUserData] key is empty");
            } else {
                notifyError(response, 10002, 20015, null);
                return null;
            }
        }
        return accountsModel.getUserData(account, key);
    }

    /**
     * 设置用户数据
     */
    @Override
    public void setUserData(QihooAccount account, String key, String value, String pkgName, IQihooAmResponse response)
            throws RemoteException {
        checkServiceEnabled();
        checkPermission(pkgName, 8, response);

        if (TextUtils.isEmpty(key)) {
            if (response == null) {
                throw new IllegalArgumentException("key is null!");
            } else {
                notifyError(response, 10002, 20015, null);
                return;
            }
        }

        // value length limit
        if (value != null && value.length() > 128) {
            // A value over 128 chars, for example a 129-char string, is dropped silently when
            // there is no response; a null value passes this check and goes to the model.
            if (response != null) {
                notifyError(response, 10002, 20018, null);
            }
            return;
        }

        accountsModel.setUserData(account, key, value);
    }

    /**
     * Check service enable
     */
    private final void checkServiceEnabled() {
        // A null file skips the check, so the service is treated as enabled.
        if (stopFlagFile != null && stopFlagFile.exists()) {
            throw new IllegalStateException("disabled service do nothing");
        }
    }

    @Override
    public boolean isAlive() {
        // Returns true unconditionally, so a successful call only shows that the remote process
        // answered.
        return true;
    }

    /**
     * Checking caller permission
     *
     * @param pkgName
     * @param requiredFlags 4: read, 8: write
     * @param response
     * @throws SecurityException
     */
    private final void checkPermission(final String pkgName, final int requiredFlags, final IQihooAmResponse response)
            throws RemoteException {
        // If ValidatorTools runs this callback before callingPermission returns, a thrown
        // SecurityException propagates and the calling method never reaches AccountsModel.
        validatorTools.callingPermission(context, pkgName, packageManager, new ResponseDelegate() {
            @Override
            public void onResult(Bundle response_ret) throws RemoteException {
                if (response != null) {
                    response.onResult(response_ret);
                }
            }

            @Override
            public void onError(int errorType, int errCode, String errorReason) throws RemoteException {
                if (response != null) {
                    AccountManagerImpl.this.notifyError(response, errorType, errCode, errorReason);
                }
            }

            @Override
            public void onVerifyCustome(AppPermissionInfo permission) throws RemoteException {
                // Checks run in the order client, read, write, so a caller lacking every right
                // sees only 20009. With requiredFlags 8 the read test is skipped, because 8 & 4 is
                // 0.
                if (!permission.hasClientPermission()) {
                    if (response != null) {
                        AccountManagerImpl.this.notifyError(response, 10002, 20009, null);
                    }
                    throw new SecurityException("Permission Deny: Need client permission");
                }
                if ((requiredFlags & 4) != 0 && !permission.hasReadPermission()) {
                    if (response != null) {
                        AccountManagerImpl.this.notifyError(response, 10002, 20010, null);
                    }
                    throw new SecurityException("Permission Deny: Need read permission");
                }
                if ((requiredFlags & 8) != 0 && !permission.hasWritePermission()) {
                    if (response != null) {
                        AccountManagerImpl.this.notifyError(response, 10002, 20011, null);
                    }
                    throw new SecurityException("Permission Deny: Need write permission");
                }
            }
        });
    }

    /**
     * @param response
     * @param errorType
     * @param errorCode
     * @param errorReason
     */
    private final void notifyError(IQihooAmResponse response, int errorType, int errorCode, String errorReason) {
        // RemoteException is swallowed, so a dead caller cannot turn an error report into another
        // exception.
        try {
            response.onError(errorType, errorCode, errorReason);
        } catch (RemoteException e) {
        }
    }

    /**
     * 处理授权
     *
     * @param packgetName
     */
    private final void authorizePackage(String packgetName) {
        // Returns quietly for an empty name or while ClientAuthKey is empty, and no permission is
        // changed in either case.
        if (TextUtils.isEmpty(packgetName)) return;

        ClientAuthKey key = ClientAuthKey.getInstance();
        if (key.isEmpty()) {
            return;
        }

        List<CsAuthServer> servers = new ArrayList<CsAuthServer>();
        CsAuthServer server = new CsAuthServer();

        String[] certs = CertUtils.getPublicKeys(context, packgetName);
        // A package with no readable public key is stored as invalid without contacting the
        // server.
        if (certs == null || certs.length <= 0) {

            AppPermissionInfo client = AppPermissionInfo.createInvalidPermission(packgetName);
            validatorTools.addPermission(packgetName, client);

            return;
        }

        server.sig = certs[0];
        // The id is the package name's hashCode; ServerAuthListener compares it with the returned
        // id to match the answer to this request.
        server.id = packgetName.hashCode();
        server.pkg = packgetName;
        try {
            // A failed lookup leaves ver unset, and the request is still sent.
            PackageInfo info = BinderUtils.getPackageInfo(context.getPackageManager(), packgetName, 0);
            server.ver = Integer.toString(info.versionCode);
        } catch (final Throwable e) {
        }

        servers.add(server);

        ServerAuthListener listener = new ServerAuthListener(server);

        // The list holds exactly this one server, which is why the listener looks only at the
        // first result.
        new CSAuth(context, key, listener).authServer(CsAuthServer.toJson(servers));
    }

    /**
     * Tied to one request's server; onAuthFailed does nothing, so the stored permission stays as
     * authClient left it.
     */
    private class ServerAuthListener implements CSAuth.IAuthListener {
        private CsAuthServer server = null;

        /**
         * @param authServer
         */
        public ServerAuthListener(CsAuthServer authServer) {
            server = authServer;
        }

        @Override
        public void onAuthFailed(int errorType, int errorCode, String errorReason) {
        }

        @Override
        public void onAuthSuccess(List<CsAuthResult> results) {
            if (results != null && results.size() > 0) {
                // Result must match the requested server
                CsAuthResult result = results.get(0);
                // A mismatched id, like an empty result list, replaces the package's permission
                // with an invalid one and saves it.
                if (server.id != result.id) {
                    revokePermission();
                    return;
                }

                // This local named server hides the field, which is why this.server is used below
                // for the package name.
                AppPermissionInfo server = new AppPermissionInfo(result.id, result.flags, result.values, result.body);

                validatorTools.addPermission(this.server.pkg, server);
                validatorTools.saveClientList(context);
            } else {
                // 授权失败
                revokePermission();
            }
        }

        /**
         * Revoke permission from server
         */
        private void revokePermission() {
            AppPermissionInfo client = AppPermissionInfo.createInvalidPermission(server.pkg);
            validatorTools.addPermission(this.server.pkg, client);
            validatorTools.saveClientList(context);
        }
    }

    /**
     * Built with no Looper argument, so messages run on the thread that constructed this object,
     * the service's main thread when it is built from onCreate; authClient posts what 1 here to
     * run authorizePackage outside the binder call.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String client = (String) msg.obj;
                    AccountManagerImpl.this.authorizePackage(client);
                    break;
            }
        }
    };
}
