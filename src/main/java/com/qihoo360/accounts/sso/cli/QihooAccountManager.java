/*
 * Binds the app to an account service chosen from the services registered on the device, then
 * forwards account reads, attach, detach and user-data calls to that service's binder. Startup
 * runs as messages on ServiceHandler. MSG_REGISTER verifies each registered service's signature
 * and permission, filters the results by the stored blacklist and sends an authorization request,
 * then posts MSG_CONNECT to bind. MSG_BINDER_CONNECTED wraps the binder and starts client
 * authentication, whose response posts MSG_NOTIFY_CONNECTED. Results reach the caller's
 * IQihooSsoListener through CallbackHandler, and every remote call first passes a one-second
 * liveness probe.
 */
package com.qihoo360.accounts.sso.cli;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.sso.QihooServicesCache;
import com.qihoo360.accounts.sso.SafeAsyncTask;
import com.qihoo360.accounts.sso.cli.impl.CsStore;
import com.qihoo360.accounts.sso.cli.impl.SSOServerInfo;
import com.qihoo360.accounts.sso.cli.m.AuthReport;
import com.qihoo360.accounts.sso.cli.m.Report;
import com.qihoo360.accounts.sso.cli.m.Reports;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.sso.IQihooSsoListener;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.extra.SignatureParser;
import com.qihoo360.sso.utils.CertUtils;
import com.qihoo360.sso.utils.ServiceSearchTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 360帐号管理.
 * 负责绑定帐号服务及帐号的增删查改等操作.
 */
public class QihooAccountManager {
    private static final String LOG_TAG = "ACCOUNT" + QihooAccountManager.class.getSimpleName();

    private final Context context;
    private final Looper looper;
    private final IQihooSsoListener ssoListener;
    /**
     * Shared signing key, passed both to the CSAuth server-authorization request and to every
     * RefreshUser token refresh.
     */
    private final ClientAuthKey authKey; // 加签

    private final QihooServicesCache servicesCache;
    /**
     * Delivers account-change events to monitorListener, which copies them into the host callback;
     * it is closed in close().
     */
    private final QihooAmMonitor accountMonitor;
    /**
     * One intent reused for every bind attempt; bindAccountService overwrites its component before
     * each bindService call.
     */
    private final Intent bindIntent; // 服务绑定
    /**
     * Both handlers run on the looper passed to the constructor, so service work and listener
     * callbacks are handled one at a time, in the order they were posted.
     */
    private final CallbackHandler callbackHandler;
    private final ServiceHandler serviceHandler;
    /**
     * Set when bindService returns true, before the binder arrives, and cleared only by
     * disconnectService. connectService returns early while it is set, so a repeated MSG_CONNECT
     * does not bind twice.
     */
    private boolean connected; // 帐号服务绑定成功
    /**
     * Built by verifyServices and null until that runs; bindAccountService draws its candidates
     * from it because shouldUseCachedServices returns true.
     */
    private List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> allowedServices; // 签名校验及权限检查通过且不在黑名单中的列表
    /**
     * Keyed by the package name's hashCode, the same id that buildServerJson sends and
     * isServerAuthorized matches against CsAuthResult.id. It also holds blacklisted services, so
     * their authorization is asked for again.
     */
    private HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> serviceInfoByUid;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Hands the binder to the handler looper, so onBinderConnected runs in order with the
            // other service messages.
            serviceHandler.obtainMessage(ServiceHandler.MSG_BINDER_CONNECTED, binder).sendToTarget(); // 进入线程处理
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared at once, so reportError calls made after the disconnect carry no service
            // info.
            boundService = null;
            serviceHandler.obtainMessage(ServiceHandler.MSG_BINDER_DISCONNECTED).sendToTarget(); // 进入线程处理
        }
    };
    /**
     * ServiceInfo of the last successful bind. It stays null when the fallback component in this
     * app was bound, because that bind has no info.
     */
    private RegisteredServicesCache.ServiceInfo<QihooServiceDescription> boundService = null; // 帐号服务信息

    /**
     * Null until onBinderConnected and again after disconnectService. Every public operation
     * returns early while it is null.
     */
    private IQihooAccountManager accountService; // 帐号服务Binder接口
    /**
     * Overwritten on each pass of refreshAccounts, so it keeps only the last account's refresher.
     */
    private RefreshUser refreshUser; // 刷帐号票据

    /**
     * Keyed by package name and filled from CsStore in the constructor; verifyServices reports and
     * skips any service whose package appears here.
     */
    private final Map<String, SSOServerInfo> blacklist = new HashMap<String, SSOServerInfo>(); // 黑名单

    /**
     * 帐号变更监听
     */
    private final IQihooAmMonitorListener monitorListener = new IQihooAmMonitorListener() {
        /**
         * 帐号更新通知.
         */
        public void onAccountsChanged(int what, int hashCode) {
            // Change events are ignored until a bind has succeeded and a host callback is
            // installed.
            if (!connected || QihooServiceController.sServiceHostCallback == null) {
                return;
            }

            try {
                // Codes 1 and 3 both re-add the account found by hash. Code 2 removes it from the
                // host, or resyncs every account when the service no longer returns it.
                if (what == 1) {
                    QihooAccount acc = findAccount(hashCode);
                    QihooServiceController.sServiceHostCallback.addAccount(context, acc);
                } else if (what == 2) {
                    QihooAccount acc = findAccount(hashCode);
                    if (acc == null) {
                        // 找不到该帐号时，重新同步全部帐号
                        syncAllAccounts();
                    } else {
                        QihooServiceController.sServiceHostCallback.removeAccount(context, acc);
                    }
                } else if (what == 3) {
                    QihooAccount acc = findAccount(hashCode);
                    QihooServiceController.sServiceHostCallback.addAccount(context, acc);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * 查找帐号对象
         */
        private QihooAccount findAccount(int hashCode) {
            // Uses no token refresh, but deduplication inside fetchAccounts can still remove
            // duplicate accounts from the service.
            QihooAccount[] accounts = fetchAccounts(false);
            if (accounts == null) return null;
            for (int i = 0; i < accounts.length; i++) {
                // The monitor identifies an account only by hashCode, so the match compares
                // QihooAccount.hashCode values.
                if (accounts[i].hashCode() == hashCode) {
                    return accounts[i];
                }
            }
            return null;
        }

        /**
         * 全部帐号同步
         */
        private void syncAllAccounts() {
            if (QihooServiceController.sServiceHostCallback == null) {
                return;
            }
            // 删除掉自己保存的所有帐号信息
            QihooAccount[] saves = QihooServiceController.sServiceHostCallback.getSavedAccounts(context);
            if (saves != null && saves.length > 0) {
                for (int i = 0; i < saves.length; i++) {
                    QihooServiceController.sServiceHostCallback.removeAccount(context, saves[i]);
                }
            }
            QihooAccount[] accounts = fetchAccounts(false);
            if (accounts != null && accounts.length > 0) {
                for (int i = 0; i < accounts.length; i++) {
                    QihooServiceController.sServiceHostCallback.addAccount(context, accounts[i]);
                }
            }
        }

        @Override
        public void onOperationCanceled(long sn) {
        }
    };

    private final CSAuth.IAuthListener authListener = new CSAuth.IAuthListener() {
        @Override
        public void onAuthSuccess(List<CsAuthResult> list) {
            // A null result leaves the stored blacklist as it was.
            if (list == null) {
                return;
            }

            // 保存服务黑名单信息
            ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> filtered = filterBlacklisted(serviceInfoByUid, list);
            CsStore.saveBlackList(context, filtered);
        }

        @Override
        public void onAuthFailed(int authErrCode, int netCode, String netError) {
        }
    };

    /**
     * Receives the outcome of accountService.authClient started in startAuthClient.
     */
    private final QihooAmResponse authResponse = new QihooAmResponse() {
        @Override
        public void onResult(Bundle ret) throws RemoteException {
            // 注册与绑定成功
            serviceHandler.obtainMessage(ServiceHandler.MSG_NOTIFY_CONNECTED).sendToTarget();
        }

        @Override
        public void onError(int code, int type, String error) throws RemoteException {
            // 注册失败
            reportError("authClient", "authClient", error);
            // Goes through ServiceHandler to notifyServiceError, which reports error code 20013 to
            // the listener.
            serviceHandler.obtainMessage(ServiceHandler.MSG_SERVICE_ERROR).sendToTarget();
        }
    };

    /**
     * 构建帐号管理
     */
    public QihooAccountManager(Context context, IQihooSsoListener sl, Looper looper) {
        // Keeps the application context rather than the caller's context for the lifetime of the
        // manager and its service binding.
        this.context = context.getApplicationContext();
        boolean useCachedServices = shouldUseCachedServices();
        context.getApplicationContext();
        this.looper = looper;
        this.ssoListener = sl;
        this.authKey = ClientAuthKey.getInstance();

        this.servicesCache = new QihooServicesCache(this.context);
        this.accountMonitor = new QihooAmMonitor(this.context, monitorListener);
        // Every bind carries this action and an sdk_version extra of 2.
        bindIntent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        bindIntent.putExtra("sdk_version", 2);
        this.callbackHandler = new CallbackHandler(looper);
        this.serviceHandler = new ServiceHandler(looper);

        // 加载帐号服务黑名单，以便后续的进一步过滤
        CsStore.loadBlackList(this.context, this.blacklist);

        // 启动帐号注册流程
        if (useCachedServices) {
            // 加载并验证服务列表
            serviceHandler.obtainMessage(ServiceHandler.MSG_REGISTER).sendToTarget();
        } else {
            // 直接连接服务
            serviceHandler.obtainMessage(ServiceHandler.MSG_CONNECT).sendToTarget();
        }
    }

    /**
     * 通知帐号添加失败.
     */
    public static final void notifyAddAccountFail(Context context, long requestSn) {
        // Broadcasts the request serial number so a listener for this action can match the
        // cancelled request.
        Intent intent = new Intent("com.qihoo360.accounts.action.OPERATION_CANCELED");
        intent.putExtra("request_sn", requestSn);
        context.sendBroadcast(intent);
    }

    public final void reconnect() {
        // Drops any connect still queued, so only one connect attempt is pending.
        serviceHandler.removeMessages(ServiceHandler.MSG_CONNECT);
        serviceHandler.obtainMessage(ServiceHandler.MSG_CONNECT).sendToTarget();
    }

    public final void close() {
        // Unbinds first; the monitor and the services cache are closed after that.
        disconnectService();
        accountMonitor.close();
        servicesCache.close();
    }

    /**
     * 获取所有360帐号，并刷新帐号票据
     *
     * @return 去重后的帐号列表
     */
    public QihooAccount[] getAccounts() {
        // Returns the deduplicated accounts and starts a token refresh for each one through
        // AccountRefresher.
        return fetchAccounts(true);
    }

    /**
     * 过滤掉360默认帐号
     */
    public static QihooAccount[] filter360UDefault(QihooAccount[] accounts) {
        // A null or empty array is returned as it was; otherwise a new array without the
        // default-value accounts is returned.
        QihooAccount[] results = accounts;
        if (accounts != null && accounts.length > 0) {
            ArrayList<QihooAccount> list = new ArrayList<QihooAccount>();
            for (QihooAccount acc : accounts) {
                if (!acc.accountValueIsDefault()) {
                    list.add(acc);
                }
            }
            results = list.toArray(new QihooAccount[list.size()]);
        }
        return results;
    }

    /**
     * 接驳帐号。
     *
     * @return 返回操作结果，是否成功。
     */
    public boolean attachAccount(QihooAccount acc) {
        if (acc == null) {
            throw new IllegalArgumentException("account is null");
        }

        // Only accounts whose platform is "default_360" are attached; any other account returns
        // false before the host is touched.
        if (!acc.getPlatform().equals("default_360")) {
            return false; // 限制非360帐号的接驳操作
        }

        // 在更新帐号到帐号服务端之前，先添加到应用自己保存的帐号中
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.addAccount(context, acc);
        }

        if (accountService == null) {
            return false;
        }

        // Blocks for up to one second; a failed probe also posts a disconnect.
        if (!isServiceAlive()) {
            // 服务响应超时
            reportError("attachAccount", "timeOut", "添加帐号超时");
            return false;
        }

        try {
            return accountService.attachAccount(acc, context.getPackageName(), null);
        } catch (RemoteException e) {
            reportError("attachAccount", "exception", e.getMessage());
            // The RemoteException is reported and then rethrown unchecked; AccountRefresher
            // catches it when it replaces an account.
            throw new RuntimeException(e);
        }
    }

    /**
     * 删除帐号
     *
     * @param acc 要删除的帐号
     * @return 是否删除成功
     */
    public boolean detachAccount(QihooAccount acc) {
        if (acc == null) {
            throw new IllegalArgumentException("account is null");
        }

        // 将帐号从应用保存的信息中删除
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.removeAccount(context, acc);
        }

        if (accountService == null) {
            return false;
        }

        if (!isServiceAlive()) {
            // 服务响应超时
            reportError("detachAccount", "timeOut", "删除帐号超时");
            return false;
        }

        try {
            return accountService.detachAccount(acc, context.getPackageName(), null);
        } catch (RemoteException e) {
            reportError("detachAccount", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 从帐号服务中删除帐号。
     *
     * @param acc 要删除的帐号
     */
    public final void removeAccount(QihooAccount acc) {
        // Unlike detachAccount, leaves the host-saved accounts untouched. It is used to drop
        // duplicates and accounts whose token is invalid.
        if (acc == null) {
            throw new IllegalArgumentException("account is null");
        }

        if (accountService == null) {
            return;
        }

        if (!isServiceAlive()) {
            reportError("removeAccount", "timeOut", "删除帐号超时");
            return;
        }

        try {
            accountService.removeAccount(acc, context.getPackageName(), null);
        } catch (RemoteException e) {
            reportError("removeAccount", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取帐号自定义数据
     *
     * @param acc 帐号
     * @param key 读取的属性key
     * @return 与key对应的属性value
     */
    public String getUserData(QihooAccount acc, String key) {
        // Null covers both a missing or unresponsive service and a null value returned by the
        // service; a RemoteException is thrown unchecked instead.
        if (accountService == null) {
            return null;
        }

        if (!isServiceAlive()) {
            return null;
        }

        try {
            return accountService.getUserData(acc, key, context.getPackageName(), null);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 添加或者修改帐号自定义数据
     *
     * @param acc 帐号
     * @param key 属性key
     * @param value 与key对应的属性value
     */
    public void setUserData(QihooAccount acc, String key, String value) {
        // Does nothing when there is no service or the probe fails, without reporting it.
        if (accountService == null) {
            return;
        }

        if (!isServiceAlive()) {
            return;
        }

        try {
            accountService.setUserData(acc, key, value, context.getPackageName(), null);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 检测帐号服务是否存活
     */
    private boolean isServiceAlive() {
        if (accountService == null) {
            return false;
        }

        boolean alive = false;
        // The isAlive binder call runs on its own single-thread pool, so a call that hangs can be
        // abandoned after one second instead of blocking the caller.
        ExecutorService exec = Executors.newFixedThreadPool(1);
        Future<Boolean> get = exec.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return accountService.isAlive();
            }
        });

        try {
            // A timeout, an exception thrown by isAlive or an interruption all count as dead. The
            // posted MSG_BINDER_DISCONNECTED unbinds and tells the listener that the service
            // disconnected.
            alive = get.get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            exec.shutdownNow();
            serviceHandler.obtainMessage(ServiceHandler.MSG_BINDER_DISCONNECTED).sendToTarget(); // 进入线程处理
            return false;
        } finally {
            exec.shutdownNow();
        }

        return alive;
    }

    /**
     * 获取帐号列表
     */
    private QihooAccount[] fetchAccounts(boolean needRefresh) {
        // Null means there is no service or the probe failed; callers handle null as an empty
        // result.
        QihooAccount[] accounts = null;

        if (accountService == null) {
            return accounts;
        }

        if (!isServiceAlive()) {
            reportError("getAccounts", "timeout", "Server响应超时");
            return null;
        }

        try {
            accounts = accountService.getAccounts(context.getPackageName(), null);
            // Deduplication can call removeAccount on the service, and each such call runs its own
            // liveness probe.
            accounts = removeDuplicateAccounts(accounts);

            if (needRefresh) {
                // 刷票过程
                refreshAccounts(accounts);
            }
        } catch (RemoteException e) {
            reportError("getAccounts", "exception", e.getMessage());
            throw new RuntimeException(e);
        }

        return accounts;
    }

    /**
     * 只保留360帐号，并去除重复帐号
     */
    private QihooAccount[] removeDuplicateAccounts(QihooAccount[] accounts) {
        // Keeps the last copy of each repeated mAccount and asks the service to remove the earlier
        // ones. For example, [A, B, A2] with A2 sharing A's name: A is removed at j=2; B reaches
        // j=3, past the end, and is kept; A2 is kept. The result is [B, A2].
        QihooAccount[] results = accounts;
        if (accounts != null && accounts.length > 0) {
            ArrayList<QihooAccount> list = new ArrayList<QihooAccount>();
            for (int i = 0; i < accounts.length; i++) {

                // Accounts on any platform other than "default_360" are dropped, but they still
                // count as later duplicates in the inner loop.
                if (!accounts[i].getPlatform().equals("default_360")) {
                    continue;
                }
                // Runs j up to length inclusive, so reaching j == length means no later entry
                // repeats the current name.
                for (int j = i + 1; j <= accounts.length; j++) {
                    if (j > accounts.length - 1) {// 去到表尾没有重复，保留
                        list.add(accounts[i]);
                        break;
                    } else if (accounts[j].mAccount.equals(accounts[i].mAccount)) {
                        // 存在重复帐号，删除当前这一个
                        removeAccount(accounts[i]);
                        break;
                    }
                }
            }
            // A null or empty input is returned unchanged, so null stays null.
            results = list.toArray(new QihooAccount[list.size()]);
        }
        return results;
    }

    /**
     * 筛选出未获授权的服务
     */
    private ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> filterBlacklisted(
            HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> map, List<CsAuthResult> list) {
        ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> results = new ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();

        // Checks every verified service, blacklisted ones included, and returns the ones the
        // server result does not authorize.
        Set<Integer> keys = map.keySet();
        for (Integer key : keys) {
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = map.get(key.intValue());
            if (!isServerAuthorized(info, list)) {
                results.add(info);
            }
        }

        return results;
    }

    /**
     * 检测服务授权信息
     * 
     * @param info
     *            服务信息
     * @param list
     *            服务返回的授权列表
     * @return
     *         true 已经授权了
     */
    private boolean isServerAuthorized(RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info, List<CsAuthResult> list) {
        boolean authorized = false;
        // The id is the package name's hashCode, as in buildServerJson. The first matching result
        // decides, and a service with no entry in the list counts as unauthorized.
        int uid = info.type.packageName.hashCode();
        for (int i = 0; i < list.size(); i++) {
            CsAuthResult ret = list.get(i);
            if (uid == ret.id) {
                if (AppPermissionInfo.hasServerPermission(ret.flags)) {
                    authorized = true;
                }
                break;
            }
        }
        return authorized;
    }

    /**
     * 构建帐号服务Json
     */
    private String buildServerJson(HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> result) {
        // Services whose package yields no public key are left out of the request. They then have
        // no entry in the result, so a successful response blacklists them.
        Set<Integer> keys = result.keySet();
        Iterator<Integer> iter = keys.iterator();
        List<CsAuthServer> authServers = new ArrayList<CsAuthServer>();
        while (iter.hasNext()) {
            int id = iter.next().intValue();
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = result.get(id);
            CsAuthServer server = new CsAuthServer();
            String[] signs = CertUtils.getPublicKeys(context, info.type.packageName);
            if (signs != null && signs.length > 0) {
                // Only the first public key is sent, as sig; the version is sent as a decimal
                // string.
                server.sig = signs[0];
                server.id = id;
                server.pkg = info.type.packageName;
                server.ver = Integer.toString(info.type.svcVersion);
                authServers.add(server);
            }
        }

        return CsAuthServer.toJson(authServers);
    }

    /**
     * 验证可信服务白名单
     */
    private final void verifyServices(List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> list) {
        // Both collections are rebuilt on each call; this runs on the SafeAsyncTask background
        // thread.
        allowedServices = new ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();
        serviceInfoByUid = new HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();

        Reports<AuthReport> reports = new Reports<AuthReport>();

        for (int i = 0; i < list.size(); i++) {
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = list.get(i);
            String pkgName = info.componentName.getPackageName();

            // 加入验证列表
            final SignatureParser sp = new SignatureParser(pkgName);

            // 验证签名和服务是否有权限
            if (!sp.verify(context)) {
                // 无效签名
                reports.add(new AuthReport(info, "sign"));
                continue;
            }

            if (!sp.getAppPermissionInfo().hasServerPermission()) {
                // 无需求权限
                reports.add(new AuthReport(info, "permission"));
                continue;
            }

            // Recorded before the blacklist check, so a blacklisted service is still sent for
            // authorization and can leave the blacklist after a later success.
            serviceInfoByUid.put(Integer.valueOf(pkgName.hashCode()), info);

            if (blacklist.containsKey(pkgName)) {
                // 服务黑名单，直接上报
                reports.add(new AuthReport(info, "black"));
            } else {
                // 友好服务白名单
                allowedServices.add(info);
            }
        }

        // Reports are sent only when at least one service was rejected or blacklisted.
        if (reports.hasData()) {
            AccountReportUtils.report(context, "auth", reports);
        }
    }

    /**
     * 连接帐号服务
     */
    private void connectService() {
        if (connected) {
            return;
        }

        // Error code 20013 is sent on failure. connected stays false, so a later MSG_CONNECT or
        // reconnect() tries again.
        if (!bindAccountService()) {
            callbackHandler.obtainMessage(CallbackHandler.MSG_SERVICE_ERROR,
                    20013, 0).sendToTarget();
        } else {
            connected = true;
        }
    }


    /**
     * 查找并绑定相应服务
     */
    private boolean bindAccountService() {
        // Because shouldUseCachedServices returns true, only services that passed verifyServices
        // are candidates.
        List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> serviceList = shouldUseCachedServices() ? allowedServices
                : servicesCache.getAllServices();

        ServiceSearchTools sst = new ServiceSearchTools(context, serviceList, new ArrayList());
        boolean bind = false;
        Reports<AuthReport> reports = new Reports<AuthReport>();

        RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info;
        // Takes candidates from lookupService until a bind succeeds or it returns null. A null
        // candidate falls back to this app's own AccountService, and that is the last bind
        // attempted.
        do {
            info = sst.lookupService();
            ComponentName component = info == null ? null : info.componentName;
            if (component != null && !context.getPackageName().equals(component.getPackageName())) {
                // 先通过命令启动其它应用的帐号服务
                try {
                    // A service in another package is first started through a shell am command;
                    // any failure is ignored and the bind goes ahead anyway.
                    Runtime.getRuntime().exec("am startservice --user 0 -n " + component.getPackageName() + "/" + component.getClassName());
                } catch (Throwable tr) {
                }
            }
            if (component == null) {
                component = new ComponentName(context.getPackageName(),
                        "com.qihoo360.accounts.sso.svc.AccountService");
            }
            bindIntent.setComponent(component);

            try {
                // BIND_AUTO_CREATE lets the bind create the service if it is not running.
                bind = context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (!bind) {
                    reports.add(new AuthReport(info, "unknow_bind_error"));
                } else {
                    // For the fallback bind info is null, so boundService stays null.
                    boundService = info;
                }
            } catch (Exception e) {
                // The exception message is reported as the failure reason, and the loop moves on
                // to the next candidate.
                reports.add(new AuthReport(info, e.getMessage()));
                bind = false;
            }
        } while (info != null && !bind); // 绑定遇到错误

        if (reports.hasData()) {
            AccountReportUtils.report(context, "bind", reports);
        }

        return bind;
    }

    /**
     * 断开帐号服务
     */
    private void disconnectService() {
        if (!connected) {
            return;
        }

        // The binder and the flag are cleared before unbinding, so public calls stop at once.
        // Unbind exceptions are swallowed.
        accountService = null;
        connected = false;

        try {
            context.unbindService(serviceConnection);
        } catch (Exception ignored) {
        }
    }

    /**
     * Exceptions from connecting are swallowed so the handler keeps processing later messages.
     */
    private final void connectSafely() {
        try {
            connectService();
        } catch (Exception ignored) {
        }
    }

    private final void onBinderConnected(IBinder binder) {
        try {
            accountService = IQihooAccountManager.Stub.asInterface(binder);
        } catch (Throwable ignored) {
        }

        // 获取服务接口失败
        if (accountService == null) {
            // Error code 20014 is sent when the binder cannot be wrapped as the account interface.
            callbackHandler.obtainMessage(CallbackHandler.MSG_SERVICE_ERROR,
                    20014, 0).sendToTarget();
            return;
        }

        // isBinderReady always returns true, so client authentication always runs before the
        // listener hears of the connection.
        if (!isBinderReady()) {
            // 无需认证，直接通知连接成功
            callbackHandler.obtainMessage(CallbackHandler.MSG_SERVICE_CONNECTED).sendToTarget();
            return;
        }

        // 进行客户端认证
        serviceHandler.obtainMessage(ServiceHandler.MSG_AUTH_CLIENT).sendToTarget();
    }

    private final void onBinderDisconnected() {
        disconnectService();
        callbackHandler.obtainMessage(CallbackHandler.MSG_SERVICE_DISCONNECTED).sendToTarget();
    }

    private final void startAuthClient() {
        if (accountService == null) {
            return;
        }

        try {
            // 认证客户端
            String packageName = context.getApplicationInfo().packageName;
            // Identifies this app to the service; success or failure comes back through
            // authResponse as a ServiceHandler message.
            accountService.authClient(packageName, authResponse);
        } catch (RemoteException e) {
            reportError("authClient", "authClient", e.getMessage());
            // Error code 20022 is sent when the authClient call itself throws.
            callbackHandler.obtainMessage(CallbackHandler.MSG_SERVICE_ERROR,
                    20022, 0).sendToTarget();
        }
    }

    /**
     * 发送客户端调用错误信息
     */
    private void reportError(final String op, final String errCode, final String errMsg) {
        // boundService may be null, for example after a disconnect or a fallback bind.
        Report report = new Report(boundService, errCode, errMsg);
        AccountReportUtils.report(context, op, report);
    }

    private final void notifyServiceConnected() {
        callbackHandler.obtainMessage(CallbackHandler.MSG_SERVICE_CONNECTED).sendToTarget();
    }

    private final void notifyServiceError() {
        callbackHandler.obtainMessage(CallbackHandler.MSG_SERVICE_ERROR,
                20013, 0).sendToTarget();
    }

    private final void authenticateServices() {
        final List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> services = servicesCache.getAllServices();
        // With no registered services, verification and authorization are skipped and the manager
        // connects directly.
        if (services == null || services.size() <= 0) {
            serviceHandler.obtainMessage(ServiceHandler.MSG_CONNECT).sendToTarget();
            return;
        }

        new SafeAsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Signature and permission checks run off the handler thread; onPostExecute
                // continues the startup once they finish.
                verifyServices(services);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The authorization request is sent only when at least one service passed
                // verification. Its result only updates the stored blacklist, so the connect below
                // does not wait for it.
                if (serviceInfoByUid.size() > 0) {
                    // 加签服务
                    CSAuth auth = new CSAuth(context, authKey, authListener);

                    // 授权请求
                    String svrList = buildServerJson(serviceInfoByUid);
                    auth.authServer(svrList);
                }

                // 继续连接帐号服务
                serviceHandler.obtainMessage(ServiceHandler.MSG_CONNECT).sendToTarget();
            }
        }.execute();
    }

    /**
     * 账号票据刷新
     */
    private class AccountRefresher implements IRefreshListener {
        /**
         * The account whose tokens this listener refreshes; successful refreshes and invalid-token
         * results are applied to it.
         */
        private QihooAccount account;

        public AccountRefresher(QihooAccount acc) {
            account = acc;
        }

        @Override
        public void onRefreshSuccess(UserTokenInfo result) {
            applyRefreshedToken(result);
        }

        /**
         * 刷票成功更新应用保存的帐号信息.
         */
        private void applyRefreshedToken(UserTokenInfo result) {
            if (result != null) {
                // If the refresh returns no phone number, the locally stored one is kept so the
                // rebuilt account does not lose it.
                if (TextUtils.isEmpty(result.mSecPhoneNumber)) {
                    result.mSecPhoneNumber = account.getSecMobile(); // 刷票未返回手机号时使用本地值
                }
                // The login name is chosen before toQihooAccount, so the rebuilt account keeps the
                // identifier that matches the login type.
                chooseLoginName(result);
                QihooAccount fresh = result.toQihooAccount();
                // Replaces the account with detach then attach only when compareIfNeedUpdate says
                // so. A RuntimeException from the service is ignored, which can leave the old
                // account detached.
                if (account.compareIfNeedUpdate(fresh)) {
                    try {
                        detachAccount(account);
                        attachAccount(fresh);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }

        private void chooseLoginName(UserTokenInfo result) {
            // Login types 2, 1 and 3 take the email, phone or username from the result as u, but
            // only when it differs from mAccount and is non-empty. For example, type 1 with
            // mAccount "a" and phone "b" sets u to "b".
            if (account.getLoginType() == 2
                    && !account.mAccount.equals(result.mLoginEmail)) {
                // 邮箱登录返回登录邮箱
                if (!TextUtils.isEmpty(result.mLoginEmail)) {
                    result.u = result.mLoginEmail;
                }
            } else if (account.getLoginType() == 1
                    && !account.mAccount.equals(result.mSecPhoneNumber)) {
                // 手机号登录返回手机号
                if (!TextUtils.isEmpty(result.mSecPhoneNumber)) {
                    result.u = result.mSecPhoneNumber;
                }
            } else if (account.getLoginType() == 3
                    && !account.mAccount.equals(result.mUsername)) {
                // 用户名登录返回用户名
                if (!TextUtils.isEmpty(result.mUsername)) {
                    result.u = result.mUsername;
                }
            }
        }

        @Override
        public void onInvalidQT(String error) {
        }

        @Override
        public void onInvalidQT(int ec, int sc, String error) {
            // An invalid token removes the account from the service only; the host-saved copy is
            // left as it is.
            try {
                removeAccount(account);
            } catch (RuntimeException ignored) {
            }
        }

        @Override
        public void onRefreshError(int ec, int sc, String error) {
        }
    }

    /**
     * 刷新帐号票据.
     */
    private final void refreshAccounts(QihooAccount[] accounts) {
        // Null or empty input does nothing.
        if (accounts == null || accounts.length <= 0) {
            return;
        }

        for (int i = 0; i < accounts.length; i++) {
            // Each account gets its own RefreshUser and listener, all signed with the shared
            // authKey.
            refreshUser = new RefreshUser(context, authKey, new AccountRefresher(accounts[i]));
            refreshUser.refresh(accounts[i].mAccount, accounts[i].mQ, accounts[i].mT);
        }
    }

    @SuppressLint("HandlerLeak")
    private class CallbackHandler extends Handler {

        // 连接服务成功
        public static final int MSG_SERVICE_CONNECTED = 1;
        // 服务断开
        public static final int MSG_SERVICE_DISCONNECTED = 2;
        // 服务错误
        public static final int MSG_SERVICE_ERROR = 3;

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // For MSG_SERVICE_ERROR, arg1 carries the error code, such as 20013, 20014 or 20022.
            switch (msg.what) {
                case MSG_SERVICE_CONNECTED:
                    ssoListener.onServiceConnected();
                    break;
                case MSG_SERVICE_DISCONNECTED:
                    ssoListener.onServiceDisconnected();
                    break;
                case MSG_SERVICE_ERROR:
                    ssoListener.onServiceError(msg.arg1);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 后台线程处理
     */
    @SuppressLint("HandlerLeak")
    private class ServiceHandler extends Handler {

        // 连接服务
        public static final int MSG_CONNECT = 1;
        // Binder已连接
        public static final int MSG_BINDER_CONNECTED = 11;
        // Binder断开
        public static final int MSG_BINDER_DISCONNECTED = 12;
        // 服务注册
        public static final int MSG_REGISTER = 21;
        // 服务认证
        public static final int MSG_AUTH_CLIENT = 22;
        // 服务错误
        public static final int MSG_SERVICE_ERROR = 23;
        // 服务已连接
        public static final int MSG_NOTIFY_CONNECTED = 24;

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches each step of the startup sequence plus disconnects; every case calls a
            // method of the outer manager on this looper.
            switch (msg.what) {
                case MSG_BINDER_CONNECTED:
                    onBinderConnected((IBinder) msg.obj);
                    break;
                case MSG_BINDER_DISCONNECTED:
                    onBinderDisconnected();
                    break;
                case MSG_AUTH_CLIENT:
                    startAuthClient();
                    break;
                case MSG_REGISTER:
                    authenticateServices();
                    break;
                case MSG_SERVICE_ERROR:
                    notifyServiceError();
                    break;
                case MSG_CONNECT:
                    connectSafely();
                    break;
                case MSG_NOTIFY_CONNECTED:
                    notifyServiceConnected();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Always true, so the constructor starts with verification and bindAccountService uses
     * allowedServices.
     */
    private static boolean shouldUseCachedServices() {
        return true;
    }

    /**
     * Always true, so onBinderConnected always goes on to client authentication.
     */
    private static boolean isBinderReady() {
        return true;
    }

}
