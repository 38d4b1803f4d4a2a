/*
 * Runs the account service's lifecycle and decides which other packages offering the service are
 * trusted. onCreate starts it once when no stop flag exists, building the in-use flag,
 * AccountsModel, the AccountManagerImpl binder and a package-event receiver; onDestroy undoes
 * this. Each bind with sdk_version of at least 1 returns that binder and rescans, in the
 * background, the services answering START_SERVICE. It trusts those with version meta-data, no
 * stop flag of their own and a verified signature granting server permission. Package events drop
 * a package from trust.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.PmEventReceiver;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.SafeAsyncTask;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.extra.SignatureParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountServiceImplement {

    private AccountManagerImpl accountManager;

    /**
     * Trust packages
     */
    private List<String> trustedPackages = new ArrayList<String>();

    /**
     * Context to access system.
     */
    private final Context context;

    /**
     * Package manager event receiver
     */
    private final PmEventReceiver.IPmEventListener pmListener = new PmEventReceiver.IPmEventListener() {

        @Override
        public void onPackageEvent(int event, String packageName) {
            handlePackageEvent(event, packageName);
        }
    };

    /**
     * Built at field initialization with pmListener, so events reach handlePackageEvent;
     * registration happens only in initialize.
     */
    private final PmEventReceiver pmReceiver = new PmEventReceiver(pmListener);

    /**
     * Account model
     */
    private AccountsModel accountsModel;

    /**
     * Start flag
     */
    private boolean started;

    /**
     * @param context
     */
    public AccountServiceImplement(Context context) {
        super();
        this.context = context;
    }

    public void onCreate() {
        File flagFile = ServiceFileUtils.getStopFlagFile(context);
        // The started flag keeps a repeated onCreate from initializing twice; with the stop flag
        // present nothing is built and accountManager stays null.
        if ((flagFile == null || !flagFile.exists()) && !started) {
            started = true;
            initialize();
        }
    }

    public void onDestroy() {
        // Releases only what onCreate actually started.
        if (started) {
            started = false;
            release();
        }
    }

    /**
     * @param intent
     * @return
     */
    public IBinder onBind(Intent intent) {
        if (intent == null) return null;

        File flagFile = ServiceFileUtils.getStopFlagFile(context);
        // A stop flag created after onCreate still blocks new binds, while the manager already
        // built stays alive.
        if (flagFile != null && flagFile.exists()) {
            // no service
            return null;
        }

        final int sdkVersion = intent.getIntExtra("sdk_version", 0);
        // A missing sdk_version defaults to 0 and is refused, while a client sending 1 is served.
        if (sdkVersion < 1) {
            // SDK version too low, no service
            return null;
        }

        // 延迟发现服务
        new SafeAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Discovery runs off the calling thread, and the binder is returned before it
                // finishes.
                discoverServices();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (trustedPackages != null && trustedPackages.size() > 0) {
                    for (int i = 0; i < trustedPackages.size(); i++) {
                    }
                }
                // Publishes the same list object that discovery and package events keep changing,
                // not a copy.
                AccountsModel.avaliableService = trustedPackages;
            }
        }.execute();

        return accountManager;
    }

    /**
     * 查找服务
     */
    private void discoverServices() {
        try {
            final PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("com.qihoo360.accounts.action.START_SERVICE");

            List<ResolveInfo> services = BinderUtils.queryIntentServices(pm, intent, PackageManager.GET_META_DATA);

            for (final ResolveInfo service : services) {
                ServiceInfo serviceInfo = service.serviceInfo;

                // Packages already trusted are not verified again; handlePackageEvent removes a
                // package so it is checked on the next discovery.
                if (trustedPackages.indexOf(serviceInfo.packageName) >= 0) {
                    // trust service, skip
                    continue;
                }

                parseServiceAttributes(pm, service, serviceInfo.packageName);
            }
        } catch (Throwable e) {
            // discovery failures are ignored
        }
    }

    /**
     * Parse service attributes
     *
     * @param pm
     * @param info
     * @param packname
     */
    public void parseServiceAttributes(PackageManager pm, ResolveInfo info, String packname) {
        String version_name = null;

        try {
            // Missing metaData or a missing version entry leaves an empty name, and the package is
            // skipped.
            version_name = info.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(version_name)) {
            return;
        }

        try {
            // Lookup and stop-flag errors are ignored and verification goes on; only an existing
            // stop flag for that service excludes it.
            BinderUtils.getPackageInfo(pm, packname, 0);

            // Service Flag File
            File flagFile = ServiceFileUtils.getStopFlagFile(context, info);
            if (flagFile != null && flagFile.exists()) {
                return;
            }
        } catch (Throwable e) {

        }

        // discoverServices skips packages already listed before calling this, which keeps
        // duplicates out of the list.
        if (verifySignature(packname)) {
            trustedPackages.add(packname);
        }
    }

    /**
     * 校验签名
     *
     * @param packname
     * @return
     */
    private boolean verifySignature(String packname) {
        // verify signature
        SignatureParser verifier = new SignatureParser(packname);
        // Trust needs both a valid signature and server permission in the parsed
        // AppPermissionInfo.
        if (!verifier.verify(context)) {
            // 签名拒绝
            return false;
        }
        AppPermissionInfo perm = verifier.getAppPermissionInfo();
        if (!perm.hasServerPermission()) {
            // 无权限
            return false;
        }
        return true;
    }

    private final void initialize() {
        // The model and manager are created before the receiver is registered, so package events
        // always find accountsModel set.
        ServiceFileUtils.initInuseFlagFile(context);

        accountsModel = new AccountsModel(context);

        accountManager = new AccountManagerImpl(context, accountsModel);

        pmReceiver.registerReceiver(context);
    }

    private final void release() {
        pmReceiver.unregisterReceiver(context);

        accountManager.saveClientList();
    }

    /**
     * Handle package event
     *
     * @param event
     * @param packageName
     */
    private final void handlePackageEvent(int event, String packageName) {
        // Package changed, so it must be verified again on next discovery
        trustedPackages.remove(packageName);
        // Every event drops the package from trust; only event 3 also detaches its accounts, and
        // any other value leaves bindings as they are.
        if (event == 3) {
            // Detach accounts bound to the package
            accountsModel.detachAccount(packageName);
        }
    }
}
