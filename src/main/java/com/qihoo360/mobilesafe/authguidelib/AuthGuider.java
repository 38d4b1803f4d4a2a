/*
 * Sets up process-wide SDK state and exposes the permission-guide API built on it. init fills
 * SdkEnv with the context and proxy interfaces, starts a handler thread, wires the event modules
 * to one EventDispatcher, and picks a Rom adapter that the query and guide calls then delegate to.
 * Auth codes run from 1 to 83; codes 66 and 71 are special settings checked with
 * PermissionUtils.checkSystemAlert and checkWriteSettings instead of a runtime-permission check.
 * On Android M and later, requests go through one RequestPermissionActivity, and while it is
 * marked as showing, further codes wait in authCodeCacheQueue until the handler drains them in
 * batches on REQUEST_CACHE_QUEUE_AUTH.
 */
package com.qihoo360.mobilesafe.authguidelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.i.Factory;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventDispatcher;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventReceiver;
import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.modules.OperatorModule;
import com.qihoo360.mobilesafe.authguidelib.modules.ReportModule;
import com.qihoo360.mobilesafe.authguidelib.modules.TimingModule;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.report.ReportClient;
import com.qihoo360.mobilesafe.authguidelib.romadapter.RomFactory;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.FlymeRom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.NOKIARom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 权限开启引导类，此类的功能有：<br>
 * <p>
 * 1、封装了权限开启的各种接口 <br>
 * <p>
 * 2、管理了Timing任务模块<br>
 * <p>
 * 3、管理了事件分发模块<br>
 * <p>
 * 4、管理了机型适配的最外层模块
 */
public class AuthGuider {
    private TimingModule mTimingModule = new TimingModule();
    /**
     * Static, so each construction replaces it and static helpers such as isRequestAuthSupported
     * read whichever Rom the latest init created; null when RomFactory finds no adapter, and most
     * methods then return a fallback value.
     */
    private static Rom currentRom;

    /**
     * Created in init and passed to the receiver and to the timing, report and operator modules,
     * so all four share one dispatcher.
     */
    private EventDispatcher mEventDispatcher;
    private EventReceiver mEventReceiver;
    private ReportModule mReportModule = new ReportModule();
    private OperatorModule operatorModule = new OperatorModule();

    /**
     * Set and read only through the two static accessors below; init never assigns it.
     */
    private static AuthGuider debugInstance;

    /**
     * Optional default-status entries from the latest construction; when null, the entity lookups
     * in startAuthGuide and isActivityJumpSupported are skipped and the Rom decides alone.
     */
    private static List<DefaultStatusEntity> entityList;

    /**
     * Bound to the LooperThread's looper and assigned from inside that thread, so it stays null
     * until the thread has run Looper.prepare and created it.
     */
    public static Handler sHandler;

    /**
     * Codes waiting while the request activity is marked as showing; the reference is volatile
     * because each init replaces it with a new queue, dropping anything pending. Check-then-add
     * steps on it run under queueLock.
     */
    public static volatile Queue<Integer> authCodeCacheQueue;
    /**
     * Codes queued through the ordinary (non-66/71) paths of requestAuthByQueue; the handler
     * copies them into auth_code_record_array on the next batch intent and then clears the list.
     * It is an ArrayList, so access stays under queueLock.
     */
    public static ArrayList<Integer> authCodeRecordList;

    /**
     * The only message what value the LooperThread handler acts on; other values fall through the
     * switch untouched.
     */
    public static final int REQUEST_CACHE_QUEUE_AUTH = 1;

    /**
     * The class object is also the monitor of static synchronized methods, so blocks synchronized
     * on queueLock and startRequestPermissionActivity exclude each other, and the handler may call
     * startRequestPermissionActivity while holding queueLock because Java monitors are reentrant.
     */
    private static Object queueLock = AuthGuider.class;
    /**
     * Public monitor that requestAuthSync waits on; a notify on it from elsewhere ends that wait
     * before the timeout.
     */
    public static Object threadLock = new Object();

    /**
     * Upper bound in milliseconds for the wait in requestAuthSync, i.e. 10 seconds.
     */
    private static final int THREAD_WAIT_INTERVAL = 10000;

    public AuthGuider(Context context, boolean debug, SharedPrefInterface commonSharedPrefInterface,
                      BroadcastInterface broadcastInterface, UICallbackInterface uiCallbackInterface,
                      RootInterface rootInterface) throws Exception {
        // Passes no default-status list, so the static entityList becomes null and entity-based
        // lookups are off.
        init(context, debug, commonSharedPrefInterface, broadcastInterface, uiCallbackInterface, rootInterface, null);
    }

    public AuthGuider(Context context, boolean debug, SharedPrefInterface commonSharedPrefInterface,
                      BroadcastInterface broadcastInterface, UICallbackInterface uiCallbackInterface,
                      RootInterface rootInterface, List<DefaultStatusEntity> defaultStatusEntityList) throws Exception {
        init(context, debug, commonSharedPrefInterface, broadcastInterface, uiCallbackInterface, rootInterface,
                defaultStatusEntityList);
    }

    /**
     * Order matters: SdkEnv fields and proxies are set first because the preference, report and
     * Rom code read them, then the handler thread and modules start, and the Rom is created last
     * and seeded from preferences. Exceptions in the later block are logged, not thrown, so a
     * constructed AuthGuider may still have a null currentRom.
     */
    private void init(Context context, boolean debug, SharedPrefInterface commonSharedPrefInterface,
                      BroadcastInterface broadcastInterface, UICallbackInterface uiCallbackInterface,
                      RootInterface rootInterface, List<DefaultStatusEntity> defaultStatusEntityList) throws Exception {
        SdkEnv.DEBUG = debug;
        SdkEnv.context = context;
        // Reads SdkEnv.context, so it must follow the assignment above.
        SdkEnv.PACKAGENAME = SdkEnv.context.getPackageName();

        // In this class the label is only logged; if the lookup fails the error is logged and
        // LABEL keeps whatever value it had.
        try {
            PackageManager packageManager = SdkEnv.context.getPackageManager();
            SdkEnv.LABEL = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(SdkEnv.PACKAGENAME, 0)).toString();
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "package name " + SdkEnv.PACKAGENAME + " label " + SdkEnv.LABEL);
        }

        // Fallback reads preferences from SdkEnv.context under the given name with MODE_PRIVATE,
        // ignoring the context argument.
        SdkEnv.prefProxy = commonSharedPrefInterface != null ? commonSharedPrefInterface : new SharedPrefInterface() {
            @Override
            public SharedPreferences getSharedPreferences(Context context, String name) {
                return SdkEnv.context.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        };

        // Fallback sends on the supplied context but registers receivers on SdkEnv.context.
        SdkEnv.broadcastProxy = broadcastInterface != null ? broadcastInterface : new BroadcastInterface() {
            @Override
            public void sendBroadcast(Context context, Intent intent) {
                context.sendBroadcast(intent);
            }

            @Override
            public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                SdkEnv.context.registerReceiver(receiver, filter);
            }
        };

        // Fallback only logs the jump request; no UI is shown.
        SdkEnv.uiProxy = uiCallbackInterface != null ? uiCallbackInterface : new UICallbackInterface() {
            @Override
            public void onUIJump(int type, int authCode, String uiJumpExtraParam) {
                LogUtils.logDebug(SdkEnv.TAG, "onUIJump() inside authguide sdk");
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(SdkEnv.TAG, "type " + type + " authCode" + authCode + " extra " + uiJumpExtraParam);
                }
            }
        };

        // Fallback reports root as unavailable and returns an empty result, so the delayed root
        // task below only logs.
        SdkEnv.rootProxy = rootInterface != null ? rootInterface : new RootInterface() {
            @Override
            public byte[] execp(String packageName, List<String> cmd, long intervel) {
                return new byte[]{};
            }

            @Override
            public boolean isCurrentRootEnable() {
                return false;
            }
        };

        // Any host package other than the fixed one switches to SDK mode, where activities are
        // started with Context.startActivity instead of Factory.startActivity.
        if (!"com.qihoo360.mobilesafe".equals(context.getPackageName())) {
            SdkEnv.isWorkingAsSdk = true;
        }

        // Clears the request-activity shown flag at startup so a flag left over from a previous
        // run does not send every new request into the queue.
        AuthGuidePrefWrapper.setRequestActivityDestory();
        // Fresh containers on each construction; anything queued before is discarded.
        authCodeCacheQueue = new ConcurrentLinkedQueue<Integer>();
        authCodeRecordList = new ArrayList<>();

        if (SdkEnv.sdkVerification) {
            QHSDKContext.init(SdkEnv.context);
        }

        try {
            // Starts the handler thread only when no handler exists yet; sHandler is assigned
            // asynchronously inside that thread.
            if (sHandler == null) {
                new LooperThread("ag-ag-1").start();
            }
            checkFirstRun();
            mEventDispatcher = new EventDispatcher();
            mEventReceiver = new EventReceiver();
            mEventReceiver.init(mEventDispatcher);
            mTimingModule.init(mEventDispatcher);
            mReportModule.init(mEventDispatcher);

            operatorModule.init(mEventDispatcher);
            // Kept statically so startAuthGuide and isActivityJumpSupported can match entries by
            // the Rom's report hit code.
            entityList = defaultStatusEntityList;

            // Null when no adapter fits the device; the seeding block is then skipped and only a
            // log line is written.
            currentRom = RomFactory.getInstance().createRom();
            if (currentRom != null) {
                currentRom.init(defaultStatusEntityList);

                // Runs the root pass on thread ag-ag-2 after a 30,000 ms delay; whether root is
                // usable is checked when the task runs, not now.
                Tasks.postDelayed2Thread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.logDebug(SdkEnv.TAG, "start to open auth as root");
                            if (SdkEnv.rootProxy.isCurrentRootEnable()) {
                                currentRom.processAuthAsRoot();
                            } else {
                                LogUtils.logDebug(SdkEnv.TAG, "root service is not running");
                            }
                        } catch (Exception e) {
                            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                        }
                    }
                }, "ag-ag-2"), 30 * 1000L);

                // Seeds stored statuses for every code 1..83. If the Rom's default for a code is
                // 6, 6 is written; otherwise the default only overwrites a stored status of 3 or
                // 6. For example stored 3 with default 4 becomes 4, while stored 4 stays 4.
                // queryAuthStatus then runs for every code whether or not a default exists.
                for (int i = 1; i <= 83; i++) {
                    if (currentRom.checkDefaultAuthStatus(i)) {
                        int prefAuthStatus = AuthGuidePref.getAuthStatus(i);
                        if (currentRom.getDefaultAuthStatus(i) == 6) {
                            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(i, 6);
                        } else if (prefAuthStatus == 3
                                || prefAuthStatus == 6) {
                            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(i,
                                    currentRom.getDefaultAuthStatus(i));
                        }
                    }
                    currentRom.queryAuthStatus(i);
                }

                // Stores the detected Rom's name and version in preferences.
                AuthGuidePref.setRomName(currentRom.getName());
                AuthGuidePref.setRomVersion(currentRom.getVersion());
            } else {
                LogUtils.logDebug(SdkEnv.TAG, "current rom null");
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
    }

    public static void setDebugInstance(AuthGuider debugInstance) {
        AuthGuider.debugInstance = debugInstance;
    }

    public static AuthGuider getDebugInstance() {
        return debugInstance;
    }

    /**
     * Precondition: a Rom was detected, since currentRom is dereferenced directly;
     * showPreGuideTextActivity relies on this too.
     */
    public String getAuthDetail(int authCode) {
        return currentRom.getAuthDetail(authCode);
    }

    public void showPreGuideTextActivity(int authCode) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required because SdkEnv.context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("code", authCode);
        intent.putExtra("text", getAuthDetail(authCode));
        intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME + ".authguide.activity.PreGuideTextActivity");
        // Outside SDK mode the launch goes through Factory.startActivity with the authguide
        // argument and the full activity class name.
        if (SdkEnv.isWorkingAsSdk) {
            SdkEnv.context.startActivity(intent);
        } else {
            Factory.startActivity(SdkEnv.context, intent, "authguide", SdkEnv.PACKAGENAME
                    + ".authguide.activity.PreGuideTextActivity", -1);
        }
    }

    /**
     * Batches up to three codes (4, 3, 44) into one request on Android M and later. Each supported
     * code is reported, and its group's same-auth timestamp is stamped so requestAuth's one-day
     * filter then holds that group back. request_code 3 matches DEFAULT_AUTH_REQUEST_CODE; nothing
     * launches when no code qualifies.
     */
    public static void requestDefaultAuth() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int[] authCodeArray = {4, 3, 44};
                List<String> permList = new ArrayList<>();
                List<String> permGroupList = new ArrayList<>();
                for (int authCode : authCodeArray) {
                    if (isRequestAuthSupported(authCode)) {
                        if (authCode == 4) {
                            ReportClient.countReport("ad", 91, 1);
                            ReportModule.structReportDataWithRomToAd(2091);
                        } else if (authCode == 3) {
                            ReportClient.countReport("ad", 92, 1);
                            ReportModule.structReportDataWithRomToAd(2092);
                        } else if (authCode == 44) {
                            ReportClient.countReport("ad", 93, 1);
                            ReportModule.structReportDataWithRomToAd(2093);
                        }

                        String realPerm = Rom.codePermMap.get(authCode);
                        String permGroup = Rom.permGroupMap.get(authCode);
                        // A code without a permission or group mapping is still reported above but
                        // left out of the request.
                        if (realPerm != null && permGroup != null) {
                            permList.add(Rom.codePermMap.get(authCode));
                            permGroupList.add(Rom.permGroupMap.get(authCode));
                            AuthGuidePref.setSameAuthTimestamp(permGroup);
                        }
                    }
                }

                if (permList.size() == 0) {
                    return;
                }

                String permStringArray[] = new String[permList.size()];
                permList.toArray(permStringArray);

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME
                        + ".authguide.activity.RequestPermissionActivity");

                String permGroupArray[] = new String[permGroupList.size()];
                permGroupList.toArray(permGroupArray);

                intent.putExtra("request_code", 3);
                intent.putExtra("perm_string_array", permStringArray);
                intent.putExtra("perm_group_array", permGroupArray);
                // startRequestPermissionActivity expands each permission to its whole group; if
                // the activity is already shown this batch is dropped, because the intent carries
                // no auth_code extra to queue.
                startRequestPermissionActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
    }

    /**
     * Like requestDefaultAuth but for code 44 alone, with no reports, no same-auth timestamp and
     * no request_code extra.
     */
    public static void requestEssentialAuth() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int[] authCodeArray = {44};
                List<String> permList = new ArrayList<>();
                List<String> permGroupList = new ArrayList<>();
                for (int authCode : authCodeArray) {
                    if (isRequestAuthSupported(authCode)) {
                        String realPerm = Rom.codePermMap.get(authCode);
                        String permGroup = Rom.permGroupMap.get(authCode);
                        if (realPerm != null && permGroup != null) {
                            permList.add(Rom.codePermMap.get(authCode));
                            permGroupList.add(Rom.permGroupMap.get(authCode));
                        }
                    }
                }

                if (permList.size() == 0) {
                    return;
                }

                String permStringArray[] = new String[permList.size()];
                permList.toArray(permStringArray);

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME
                        + ".authguide.activity.RequestPermissionActivity");

                String permGroupArray[] = new String[permGroupList.size()];
                permGroupList.toArray(permGroupArray);

                intent.putExtra("perm_string_array", permStringArray);
                intent.putExtra("perm_group_array", permGroupArray);
                startRequestPermissionActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
    }

    private void checkFirstRun() {
        // A stored version below 125 sets SdkEnv.isNewVersionFirstRun for this process and stores
        // 125, so later runs see 125 and leave the flag unset.
        if (AuthGuidePref.getCurrentVersion() < 125) {
            SdkEnv.isNewVersionFirstRun = true;
            AuthGuidePref.setCurrentVersion(125);
        }
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "sdk new version " + SdkEnv.isNewVersionFirstRun);
        }
    }

    /**
     * Same checks as queryAuthStatus except the activity-jump test. A missing Rom or a code
     * outside 1..83 returns 6 without touching preferences; a Rom default of 6 is written to
     * preferences before 6 is returned.
     */
    public int queryAuthStatus2(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "queryAuthStatus2()");
        if (currentRom == null || authCode < 1 || authCode > 83) {
            return 6;
        } else if (currentRom.getDefaultAuthStatus(authCode) == 6) {
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, 6);
            return 6;
        } else {
            return currentRom.queryAuthStatus(authCode);
        }
    }

    /**
     * Adds one more forced result: when isActivityJumpSupported is false for the code, status 6 is
     * stored and returned instead of asking the Rom.
     */
    public int queryAuthStatus(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "queryAuthStatus()");
        if (currentRom == null || authCode < 1 || authCode > 83) {
            return 6;
        } else if (currentRom.getDefaultAuthStatus(authCode) == 6) {
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, 6);
            return 6;
        } else if (!isActivityJumpSupported(authCode)) {
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, 6);
            return 6;
        } else {
            return currentRom.queryAuthStatus(authCode);
        }
    }

    /**
     * An empty serviceName falls back to the Rom's plain query and skips the default-status check;
     * for code 27 the name is stored in SdkEnv.NL_SERVICE_NAME before the special query runs.
     */
    public int querySpecialAuthStatus(int authCode, String serviceName) {
        LogUtils.logDebug(SdkEnv.TAG, "queryAuthStatus()");
        if (currentRom == null || authCode < 1 || authCode > 83) {
            return 6;
        } else if (TextUtils.isEmpty(serviceName)) {
            return currentRom.queryAuthStatus(authCode);
        } else {
            if (authCode == 27) {
                SdkEnv.NL_SERVICE_NAME = serviceName;
            }
            return currentRom.querySpecialAuthStatus(authCode);
        }
    }

    public int queryAuthGuideCount(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "queryAuthGuideCount()");
        return AuthGuidePref.getAuthGuideCount(authCode);
    }

    /**
     * Returns two timestamps in order: the last guide for this code, then the last guide for any
     * code.
     */
    public List queryLastGuideTimePair(int authCode) throws RemoteException {
        LogUtils.logDebug(SdkEnv.TAG, "queryLastGuideTimePair()");
        long authTimestamp = AuthGuidePref.getAuthLastGuide(authCode);
        long lastAuthTimestamp = AuthGuidePref.getAnyAuthLastGuide();
        List<Long> resultList = new ArrayList<>();
        resultList.add(authTimestamp);
        resultList.add(lastAuthTimestamp);
        return resultList;
    }

    /**
     * Maps the boolean to status 4 when opened or 5 when closed, and only on a real change stamps
     * change times and broadcasts AUTH_ON_CHANGE_ACTION. For example stored 5 with opened true
     * writes 4 and broadcasts status 4; stored 4 with opened true writes 4 again silently. The
     * timeout timing is reset in both cases.
     */
    public void setAuthStatus(int authCode, boolean opened) throws RemoteException {
        LogUtils.logDebug(SdkEnv.TAG, "setAuthStatus()");
        int oldStatus = AuthGuidePref.getAuthStatus(authCode);
        boolean isChanged = true;
        if (opened) {
            AuthGuidePref.setAuthStatus(authCode, 4);
            if (oldStatus == 4) {
                isChanged = false;
            }
        } else {
            AuthGuidePref.setAuthStatus(authCode, 5);
            if (oldStatus == 5) {
                isChanged = false;
            }
        }

        if (isChanged) {
            LogUtils.logDebug(SdkEnv.TAG, "set last change time and send local broadcast to all processes");
            long authChangeTimestamp = System.currentTimeMillis();
            AuthGuidePref.setAuthLastChange(authCode, authChangeTimestamp);
            AuthGuidePref.setAnyAuthLastChange(authChangeTimestamp);

            Intent inf = new Intent("AUTH_ON_CHANGE_ACTION");
            inf.putExtra("auth_code", authCode);
            inf.putExtra("auth_status", opened ? 4 : 5);
            SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context.getApplicationContext(), inf);
        }

        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "reset timing for authCode " + authCode);
        }
        TimingModule.resetAuthCodeTimeoutTiming(authCode);
    }

    public boolean isRomAdapted() throws RemoteException {
        LogUtils.logDebug(SdkEnv.TAG, "isRomAdapted()");
        if (currentRom == null) {
            return false;
        }

        return currentRom.isAdapted();
    }

    /**
     * Uses the first entry whose rom id equals the Rom's report hit code and whose intent map
     * holds the code: its intent is started on SdkEnv.context and uiProxy is told with type 2 and
     * the entry's extra parameter. Returns false when no entry matches, leaving the Rom to guide.
     */
    private boolean openActivityByEntity(int authCode, List<DefaultStatusEntity> entityList, int reportHitCode) {
        for (DefaultStatusEntity entity : entityList) {
            if (entity.getRomId() == reportHitCode && entity.getIntentMap() != null
                    && entity.getIntentMap().containsKey(authCode)) {
                SdkEnv.context.startActivity(entity.getIntentMap().get(authCode));
                SdkEnv.uiProxy.onUIJump(2, authCode, entity.getUiJumpExtraParam());
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first entry with a matching rom id and a non-null intent map decides: SUPPORTED if
     * its intent for the code resolves to an activity, NOT_SUPPORTED if not, NOT_CONTAINS if the
     * map lacks the code. Later entries with the same id are not consulted.
     */
    private int jumpSupportedByEntity(int authCode, List<DefaultStatusEntity> entityList, int reportHitCode) {
        for (DefaultStatusEntity entity : entityList) {
            if (entity.getRomId() == reportHitCode && entity.getIntentMap() != null) {
                if (entity.getIntentMap().containsKey(authCode)) {
                    if (SdkEnv.context.getPackageManager().resolveActivity(entity.getIntentMap().get(authCode), 0) != null) {
                        return AUTH_JUMP_SUPPORTED;
                    } else {
                        return AUTH_JUMP_NOT_SUPPORTED;
                    }
                } else {
                    return AUTH_JUMP_NOT_CONTAINS;
                }
            }
        }
        return AUTH_JUMP_NOT_CONTAINS;
    }

    /**
     * An entity hit returns true at once without updating guide counters or reports. Otherwise
     * both guide times are stamped, both counters raised and reported, then the Rom opens its
     * guide; the per-code report key is 10 plus the code, so code 5 reports under 15.
     */
    public boolean startAuthGuide(int authCode) throws RemoteException {
        LogUtils.logDebug(SdkEnv.TAG, "startAuthGuide()");
        if (currentRom == null || authCode < 1 || authCode > 83) {
            return false;
        } else {
            if (entityList != null && openActivityByEntity(authCode, entityList, currentRom.getReportHitCode())) {
                return true;
            }
            long authShowTimestamp = System.currentTimeMillis();
            AuthGuidePref.setAuthLastGuide(authCode, authShowTimestamp);
            AuthGuidePref.setAnyAuthLastGuide(authShowTimestamp);
            AuthGuidePref.setAuthGuideCount(authCode, AuthGuidePref.getAuthGuideCount(authCode) + 1);
            AuthGuidePref.setAuthGuideTotalCount(AuthGuidePref.getAuthGuideTotalCount() + 1);

            ReportClient.countReport("authguide", 1, AuthGuidePref
                    .getAuthGuideTotalCount());
            ReportClient.countReport("authguide", 10 + authCode, AuthGuidePref
                    .getAuthGuideCount(authCode));

            return currentRom.startAuthGuide(authCode);
        }
    }

    public void reportGuideDialogShow(int authCode) throws RemoteException {
        LogUtils.logDebug(SdkEnv.TAG, "reportGuideDialogShow()");
        // Invalid input is ignored without a return value or error.
        if (currentRom == null || authCode < 1 || authCode > 83) {
            return;
        } else {
            long authShowTimestamp = System.currentTimeMillis();
            AuthGuidePref.setAuthLastShow(authCode, authShowTimestamp);
            AuthGuidePref.setAnyAuthLastShow(authShowTimestamp);
        }
    }

    public List queryLastDialogShowTimePair(int authCode) throws RemoteException {
        // Returns an empty list for invalid input, else the last show time for the code followed
        // by the last show time for any code.
        if (currentRom == null || authCode < 1 || authCode > 83) {
            return new ArrayList<Long>();
        } else {
            List<Long> resultList = new ArrayList<Long>();
            resultList.add(AuthGuidePref.getAuthLastShow(authCode));
            resultList.add(AuthGuidePref.getAnyAuthLastShow());
            return resultList;
        }
    }

    /**
     * An entity result wins when it is SUPPORTED or NOT_SUPPORTED; NOT_CONTAINS or a null entity
     * list falls through to the Rom, whose negative answer is counted in a report.
     */
    public boolean isActivityJumpSupported(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "isActivityJumpSupported()");
        if (currentRom == null) {
            return false;
        }

        if (entityList != null) {
            int result = jumpSupportedByEntity(authCode, entityList, currentRom.getReportHitCode());
            if (result == AUTH_JUMP_SUPPORTED) {
                return true;
            } else if (result == AUTH_JUMP_NOT_SUPPORTED) {
                return false;
            }
        }

        boolean result = currentRom.isActivityJumpSupported(authCode);
        if (!result) {
            ReportClient.countReport("ad", 83, 1);
        }
        return result;
    }

    public static final int DEFAULT_AUTH_REQUEST_CODE = 3;
    /**
     * Results of jumpSupportedByEntity; only NOT_CONTAINS lets isActivityJumpSupported consult the
     * Rom.
     */
    public static final int AUTH_JUMP_SUPPORTED = 1;
    public static final int AUTH_JUMP_NOT_SUPPORTED = 2;
    public static final int AUTH_JUMP_NOT_CONTAINS = 3;

    /**
     * True only for a non-empty group whose last same-auth timestamp is more than 86,400,000 ms
     * (one day) from now; Math.abs makes a stamp over a day in the future pass too. A stamp 25
     * hours old passes, one 2 hours old fails.
     */
    public boolean requestAuthFilter(String permGroup) {
        return (!TextUtils.isEmpty(permGroup) && Math.abs(AuthGuidePref.getSameAuthTimestamp(permGroup)
                - System.currentTimeMillis()) > 1 * 24 * 60 * 60 * 1000);
    }

    public boolean checkLegalAuthCode(final int authCode, String permGroup) {
        LogUtils.logDebug(SdkEnv.TAG, "checkLegalAuthCode()");
        // Legal means a code in 1..83 that is either 66 or 71, which need no group, or has a
        // non-empty permission group.
        if (authCode >= 1 && authCode <= 83) {
            return authCode == 66 || authCode == 71 || !TextUtils.isEmpty(permGroup);
        }

        return false;
    }

    /**
     * For ordinary codes the one-day group throttle applies and the group is stamped before
     * queueing, so a request that later returns false still holds the group back for a day.
     */
    public boolean requestAuth(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "requestAuth():");
        String permGroup = Rom.permGroupMap.get(authCode);
        if (!checkLegalAuthCode(authCode, permGroup)) {
            return false;
        }
        if (authCode != 66 && authCode != 71) {
            if (!requestAuthFilter(permGroup)) {
                return false;
            } else {
                AuthGuidePref.setSameAuthTimestamp(permGroup);
            }
        }
        return requestAuthByQueue(authCode, permGroup);
    }

    /**
     * Same legality check as requestAuth but without the one-day throttle or stamping.
     */
    public boolean requestAuthForUI(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "requestAuthForUI()");
        String permGroup = Rom.permGroupMap.get(authCode);
        if (!checkLegalAuthCode(authCode, permGroup)) {
            return false;
        }
        return requestAuthByQueue(authCode, permGroup);
    }

    /**
     * On Android M and later, shows or queues one request and returns true when it did either; a
     * granted permission returns false. Codes 66 and 71 are shown or queued whenever not granted.
     * Ordinary codes proceed if their group never showed the dialog or the system still allows a
     * rationale; otherwise false, as on older releases.
     */
    private boolean requestAuthByQueue(int authCode, String permGroup) {
        LogUtils.logDebug(SdkEnv.TAG, "requestAuthByQueue()");
        String realPerm = Rom.codePermMap.get(authCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (currentRom == null || !isRequestAuthSupported(authCode)) {
                return false;
            }
            // Used as a readiness probe: a NullPointerException from the preference layer means it
            // is not set up yet, and the request is refused.
            try {
                AuthGuidePrefWrapper.checkRequestPermissionActivityStatus();
            } catch (NullPointerException e) {
                LogUtils.logDebug(SdkEnv.TAG, "pref not ready and return false");
                return false;
            }
            // Ordinary codes need both a permission and a group; 66 and 71 may lack them.
            if ((TextUtils.isEmpty(realPerm) || TextUtils.isEmpty(permGroup))
                    && (authCode != 66 && authCode != 71)) {
                return false;
            }
            // The runtime check covers ordinary codes; 66 and 71 replace it with their own
            // settings checks below, though the log still prints the runtime result.
            boolean selfGranted = PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, realPerm);
            boolean granted = selfGranted;
            if (authCode == 66) {
                granted = PermissionUtils.checkSystemAlert(SdkEnv.context);
            } else if (authCode == 71) {
                // One Rom subclass always treats code 71 as not granted.
                if (currentRom instanceof NOKIARom) {
                    granted = false;
                    LogUtils.logDebug(SdkEnv.TAG, "currentRom instanceof NOKIARom，default denied");
                } else {
                    granted = PermissionUtils.checkWriteSettings(SdkEnv.context);
                    // For one Rom subclass at version code 5 the Rom's own guide is tried first,
                    // and its success ends the request without the request activity.
                    if (!granted && currentRom instanceof FlymeRom && ((FlymeRom) currentRom).getVersionCode() == 5) {
                        LogUtils.logDebug(SdkEnv.TAG, "currentRom instanceof FlymeRom 5，call startAuthGuide()");
                        if (currentRom.startAuthGuide(71)) {
                            return true;
                        }
                    }
                }
            }
            LogUtils.logDebug(SdkEnv.TAG, "perm granted " + selfGranted);
            // Read once here; startRequestPermissionActivity checks the flag again and queues the
            // code itself if the activity became shown in the meantime.
            boolean isShown = AuthGuidePrefWrapper.checkRequestPermissionActivityStatus();
            long lastShow = AuthGuidePrefWrapper.getRequestPermGroupDialogLastShow(permGroup);
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(SdkEnv.TAG, "last show " + lastShow);
            }
            if (granted) {
                return false;
            }
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME
                    + ".authguide.activity.RequestPermissionActivity");
            intent.putExtra("auth_code", authCode);
            intent.putExtra("request_code", 0);
            intent.putExtra("perm_string", realPerm);
            intent.putExtra("perm_group_string", permGroup);

            // Special codes never enter authCodeRecordList, and the method returns true even if
            // the queue refuses a duplicate.
            if (authCode == 66 || authCode == 71) {
                if (isShown) {
                    synchronized (queueLock) {
                        if (isAllowedAddToQueue(authCode)) {
                            authCodeCacheQueue.add(authCode);
                        }
                    }
                } else {
                    startRequestPermissionActivity(intent);
                }

                return true;
            }

            boolean shouldNotify = PermissionUtils
                    .invokeShouldShowRequestPermissionRationale(SdkEnv.context, realPerm);
            // 0 means no dialog is recorded for this group yet, so the first request is shown or
            // queued without the rationale check.
            if (lastShow == 0) {
                if (isShown) {
                    synchronized (queueLock) {
                        // Recorded so the next batch intent can carry which codes asked; the
                        // contains check keeps duplicates out.
                        if (!authCodeRecordList.contains(authCode)) {
                            authCodeRecordList.add(authCode);
                        }

                        if (isAllowedAddToQueue(authCode)) {
                            authCodeCacheQueue.add(authCode);
                        }
                    }
                } else {
                    startRequestPermissionActivity(intent);
                }
                return true;
            }
            LogUtils.logDebug(SdkEnv.TAG, "should show " + shouldNotify);
            // After the first dialog, the request is only repeated while the system still permits
            // a rationale; otherwise the method falls through to false.
            if (shouldNotify) {
                if (isShown) {
                    synchronized (queueLock) {
                        if (!authCodeRecordList.contains(authCode)) {
                            authCodeRecordList.add(authCode);
                        }

                        if (isAllowedAddToQueue(authCode)) {
                            authCodeCacheQueue.add(authCode);
                        }
                    }
                } else {
                    startRequestPermissionActivity(intent);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the request activity for one permission and blocks the calling thread until threadLock
     * is notified or 10,000 ms pass, then stores status 1 or 2 from the real grant result. Two ROM
     * families detected by RomUtils, and codes without a permission, return false at once.
     */
    public boolean requestAuthSync(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "requestAuthSync()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (RomUtils.isMiuiRom() || RomUtils.isFuntouchRom()) {
                return false;
            }
            String realPerm = Rom.codePermMap.get(authCode);
            if (TextUtils.isEmpty(realPerm)) {
                return false;
            }
            // wait releases threadLock, so several callers can wait at once. The intent has no
            // auth_code, so if the activity is already shown nothing is launched or queued and the
            // caller waits out the timeout.
            synchronized (threadLock) {
                LogUtils.logDebug(SdkEnv.TAG,
                        "thread id " + Thread.currentThread().getId() + " name " + Thread.currentThread().getName());

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME
                        + ".authguide.activity.RequestPermissionActivity");
                intent.putExtra("request_code", 0);
                intent.putExtra("perm_string", realPerm);
                startRequestPermissionActivity(intent);

                try {
                    LogUtils.logDebug(SdkEnv.TAG, "before wait");
                    threadLock.wait(THREAD_WAIT_INTERVAL);
                    LogUtils.logDebug(SdkEnv.TAG, "after  wait");
                } catch (InterruptedException e) {
                    LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                }
            }
            // Evaluated after the wait whether it ended by notify, timeout or interrupt.
            boolean authResult = PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, realPerm);
            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode,
                    authResult ? 1 : 2);
            return authResult;
        }
        return false;
    }

    /**
     * 启动权限申请界面；若界面已在显示，则将权限码加入缓存队列
     */
    private static synchronized boolean startRequestPermissionActivity(Intent intent) {

        // Expands permissions to groups, then either queues the intent's auth_code when the
        // activity is marked shown and returns false, or marks it shown, stamps the request time
        // and launches. Intents without auth_code are dropped while the activity is shown.
        LogUtils.logDebug(SdkEnv.TAG, "startRequestPermissionActivity : factory");
        permToGroup(intent);

        if (AuthGuidePrefWrapper.checkRequestPermissionActivityStatus()) {
            // Creates the queue if no init has done so yet.
            if(authCodeCacheQueue == null) {
                authCodeCacheQueue = new ConcurrentLinkedQueue<>();
            }
            int authCode = intent.getIntExtra("auth_code", 0);
            if (authCode != 0 && isAllowedAddToQueue(authCode)) {
                authCodeCacheQueue.add(authCode);
            }
            return false;
        }

        // The flag is set before launching so concurrent requests queue instead of opening a
        // second activity.
        AuthGuidePrefWrapper.setActivityShow();
        AuthGuidePrefWrapper.setRequestAuthTimestamp();
        boolean result = true;
        // Context.startActivity returns nothing, so in SDK mode result stays true; only
        // Factory.startActivity can report failure.
        if (SdkEnv.isWorkingAsSdk) {
            SdkEnv.context.startActivity(intent);
        } else {
            result = Factory.startActivity(SdkEnv.context, intent, "authguide", SdkEnv.PACKAGENAME
                    + ".authguide.activity.RequestPermissionActivity", Integer.MIN_VALUE);
        }
        // A failed launch clears the shown flag; otherwise later requests would keep being queued
        // behind an activity that never opened.
        if (!result) {
            AuthGuidePrefWrapper.setRequestActivityDestory();
        }
        return result;
    }

    /**
     * 将权限扩展为同一权限组下的所有权限
     */
    private static void permToGroup(Intent intent) {
        // Array extras take priority: when both arrays are present only the permission array is
        // replaced by its group expansion. Otherwise a single perm_string plus perm_group_string
        // become one-element arrays, with the permission expanded. With neither, as in
        // requestAuthSync's intent that has no group, the intent is left unchanged.
        String permString = intent.getStringExtra("perm_string");
        String permGroupString = intent.getStringExtra("perm_group_string");
        String[] permStringArray = intent.getStringArrayExtra("perm_string_array");
        String[] permGroupArray = intent.getStringArrayExtra("perm_group_array");
        if (permStringArray != null && permStringArray.length != 0 && permGroupArray != null && permGroupArray.length != 0) {
            intent.putExtra("perm_string_array", getPermFromGroup(permStringArray));
        } else if (!TextUtils.isEmpty(permString) && !TextUtils.isEmpty(permGroupString)) {
            intent.putExtra("perm_string_array", getPermFromGroup(new String[]{permString}));
            intent.putExtra("perm_group_array", new String[]{permGroupString});
        }
    }

    /**
     * Collects the groups of the given permissions from Rom.standardGroupMap, then returns every
     * permission mapped to one of those groups, in the map's iteration order. With A to G1, B to
     * G1 and C to G2, input {A} yields {A, B}.
     */
    private static String[] getPermFromGroup(String[] perm) {
        Set<String> groupList = new HashSet<>();
        for (String permString : perm) {
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(SdkEnv.TAG, "Rom.standardGroupMap.get(perm):" + Rom.standardGroupMap.get(permString));
            }
            groupList.add(Rom.standardGroupMap.get(permString));
        }
        List<String> permList = new ArrayList<>();
        Set<Map.Entry<String, String>> entrySet = Rom.standardGroupMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (groupList.contains(entry.getValue())) {
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(SdkEnv.TAG, "permList:" + entry.getKey());
                }
                permList.add(entry.getKey());
            }
        }

        String[] retval = new String[permList.size()];
        permList.toArray(retval);
        return retval;
    }

    /**
     * Used by batch and single requests on Android M and later; older releases get false. Fails
     * without a Rom, when the platform cannot request 66 or 71, or when the Rom does not support
     * the code. For 66 and 71 the answer is whether the setting is still off (one Rom subclass
     * always true for 71); for others it is false if granted, true if the group never showed a
     * dialog, else the rationale result.
     */
    public static boolean isRequestAuthSupported(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "isRequestAuthSupported()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (currentRom == null
                    || (authCode == 66 && !PermissionUtils.isAlertWindowRequestSupported())
                    || (authCode == 71 && !PermissionUtils.isWriteSettingsRequestSupported())
                    || !(currentRom.isAuthCodeRequestSupported(authCode))) {
                return false;
            }
            if (authCode == 66) {
                return !PermissionUtils.checkSystemAlert(SdkEnv.context);
            } else if (authCode == 71) {
                if (currentRom instanceof NOKIARom) {
                    LogUtils.logDebug(SdkEnv.TAG, "currentRom instanceof NOKIARom，default return true");
                    return true;
                } else {
                    return !PermissionUtils.checkWriteSettings(SdkEnv.context);
                }
            }
            String realPerm = Rom.codePermMap.get(authCode);
            String permGroup = Rom.permGroupMap.get(authCode);
            if (TextUtils.isEmpty(realPerm) || TextUtils.isEmpty(permGroup)) {
                return false;
            }

            boolean granted = PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, realPerm);
            LogUtils.logDebug(SdkEnv.TAG, "perm granted " + granted);
            if (!granted) {
                long lastShow = AuthGuidePrefWrapper.getRequestPermGroupDialogLastShow(permGroup);
                if (lastShow == 0) {
                    return true;
                } else {
                    boolean shouldNotify = PermissionUtils
                            .invokeShouldShowRequestPermissionRationale(SdkEnv.context.getApplicationContext(),
                                    realPerm);
                    if (SdkEnv.DEBUG) {
                        LogUtils.logDebug(SdkEnv.TAG, "should show result " + shouldNotify);
                    }
                    return shouldNotify;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when no Rom was detected.
     */
    public static int getAuthguideHitCode() {
        if (currentRom != null) {
            return currentRom.getReportHitCode();
        }
        return 0;
    }

    public static Rom getCurrentRom() {
        return currentRom;
    }

    /**
     * Thread whose looper hosts sHandler; it stays in Looper.loop until that looper is quit.
     */
    static class LooperThread extends Thread {
        public LooperThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Looper.prepare();
            // Handler() without an argument binds to this thread's looper, prepared just above, so
            // messages run here rather than on the sender's thread.
            sHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        switch (msg.what) {
                            case REQUEST_CACHE_QUEUE_AUTH:
                                LogUtils.logDebug(SdkEnv.TAG, "case REQUEST_CACHE_QUEUE_AUTH");
                                // Drains the queue under queueLock. Codes 66 and 71 are moved to
                                // the tail, and draining stops once only special codes remain.
                                // Ordinary codes still denied are gathered into one batch.
                                // Example: [66, 4, 71] becomes [4, 71, 66], then 4 is taken, then
                                // [66, 71] stops the loop; a batch for 4 launches and 66 and 71
                                // stay queued.
                                synchronized (queueLock) {
                                    List<Integer> authCodeList = new ArrayList<>();
                                    List<String> permList = new ArrayList<>();
                                    List<String> permGroupList = new ArrayList<>();
                                    while (authCodeCacheQueue.size() != 0) {
                                        int authCode = authCodeCacheQueue.poll();
                                        if (authCode == 66 || authCode == 71) {
                                            authCodeCacheQueue.add(authCode);
                                            if (authCodeCacheQueue.size() == 1) {
                                                LogUtils.logDebug(SdkEnv.TAG, "1 spec auth and break");
                                                break;
                                            } else if (authCodeCacheQueue.size() == 2) {
                                                boolean result = true;
                                                Iterator<Integer> iterator = authCodeCacheQueue.iterator();
                                                while (iterator.hasNext()) {
                                                    int auth = iterator.next();
                                                    if (auth != 66 && auth != 71) {
                                                        result = false;
                                                    }
                                                }
                                                if (result) {
                                                    LogUtils.logDebug(SdkEnv.TAG, "2 spec auth and break");
                                                    break;
                                                }
                                            }
                                        } else {
                                            if (SdkEnv.DEBUG) {
                                                LogUtils.logDebug(SdkEnv.TAG, "poll auth " + authCode + " from queue");
                                            }
                                            String realPerm = Rom.codePermMap.get(authCode);
                                            String permGroup = Rom.permGroupMap.get(authCode);
                                            // Codes without a permission mapping and codes already
                                            // granted leave the queue here without a request.
                                            if (!TextUtils.isEmpty(realPerm)) {
                                                boolean authStatus = PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, realPerm);
                                                if (SdkEnv.DEBUG) {
                                                    LogUtils.logDebug(SdkEnv.TAG, "auth status " + authStatus);
                                                }
                                                if (!authStatus) {
                                                    authCodeList.add(authCode);
                                                    permList.add(realPerm);
                                                    permGroupList.add(permGroup);
                                                }
                                            }
                                        }
                                    }
                                    // With no ordinary code left to ask, one special code is taken
                                    // from the head and requested alone; if its setting is already
                                    // on it is simply discarded.
                                    if (permList == null || permList.size() == 0) {
                                        if (authCodeCacheQueue.size() != 0) {
                                            int authCode = authCodeCacheQueue.poll();

                                            if (SdkEnv.DEBUG) {
                                                LogUtils.logDebug(SdkEnv.TAG, "request spec auth " + authCode);
                                            }
                                            if (authCode == 66 && PermissionUtils.checkSystemAlert(SdkEnv.context)) {
                                                LogUtils.logDebug(SdkEnv.TAG, "system alert on and return");
                                                return;
                                            } else if (authCode == 71 && PermissionUtils.checkWriteSettings(SdkEnv.context)) {
                                                LogUtils.logDebug(SdkEnv.TAG, "write setting on and return");
                                                return;
                                            }
                                            String realPerm = Rom.codePermMap.get(authCode);
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME
                                                    + ".authguide.activity.RequestPermissionActivity");
                                            intent.putExtra("auth_code", authCode);
                                            intent.putExtra("request_code", 0);
                                            intent.putExtra("perm_string", realPerm);
                                            // This intent carries an auth_code, so if the activity
                                            // is shown again the code goes back into the queue.
                                            startRequestPermissionActivity(intent);
                                        }
                                    } else {
                                        String[] permStringArray = new String[permList.size()];
                                        permList.toArray(permStringArray);
                                        String[] permGroupArray = new String[permGroupList.size()];
                                        permGroupList.toArray(permGroupArray);

                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME
                                                + ".authguide.activity.RequestPermissionActivity");
                                        intent.putExtra("perm_string_array", permStringArray);
                                        intent.putExtra("perm_group_array", permGroupArray);

                                        int i = 0;
                                        int[] authCodeArray = new int[authCodeRecordList.size()];
                                        for (Integer code : authCodeRecordList) {
                                            authCodeArray[i] = code;
                                            i++;
                                        }
                                        intent.putExtra("auth_code_record_array", authCodeArray);
                                        // The record list is emptied once its codes are copied,
                                        // whatever happens to the launch below.
                                        authCodeRecordList.clear();
                                        if (SdkEnv.DEBUG) {
                                            LogUtils.logDebug(SdkEnv.TAG, "perm_string_array size " +
                                                    permStringArray.length);
                                        }
                                        // If the activity is shown at this point the batch intent,
                                        // lacking auth_code, is dropped rather than queued.
                                        startRequestPermissionActivity(intent);
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        // Catching here keeps one failing message from ending the looper thread.
                        LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * Rejects a code already queued; 66 and 71 pass otherwise. An ordinary code is rejected when
     * its group equals that of the code the activity is showing or that of any ordinary code
     * already queued, so at most one queued ordinary code per group.
     */
    private static boolean isAllowedAddToQueue(int authCode) {
        boolean result = true;

        if (authCodeCacheQueue.contains(authCode)) {
            return false;
        }

        if (authCode == 66 || authCode == 71) {
            return true;
        }

        int activityShowingAuthCode = AuthGuidePrefWrapper.getActivityShowingAuthCode();
        if (Rom.permGroupMap.get(authCode).equals(Rom.permGroupMap.get(activityShowingAuthCode))) {
            result = false;
        }

        if (result) {
            Iterator<Integer> iterator = authCodeCacheQueue.iterator();
            while (iterator.hasNext()) {
                int auth = iterator.next();
                // 特殊权限没有权限组，跳过比较
                if (auth == 66 || auth == 71) {
                    continue;
                }
                if (Rom.permGroupMap.get(auth).equals(Rom.permGroupMap.get(authCode))) {
                    result = false;
                    break;
                }
                if (!isRequestAuthSupported(authCode)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 封装SharedPreferences
     */
    public interface SharedPrefInterface {
        SharedPreferences getSharedPreferences(Context context, String name);
    }

    /**
     * 封装sendBroadcast
     */
    public interface BroadcastInterface {
        void sendBroadcast(Context context, Intent intent);

        void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter);
    }

    /**
     * 封装UI提示
     */
    public interface UICallbackInterface {
        int SUGGEST_TYPE_ACTIVITY = 1;
        int SUGGEST_TYPE_TOAST = 2;
        int SUGGEST_TYPE_NOT_JUMP = 4;

        /**
         * Called with type 2 and the entry's extra parameter when a default-status intent is
         * started.
         */
        void onUIJump(int type, int authCode, String extraParam);
    }

    /**
     * 封装Root模块
     */
    public interface RootInterface {
        byte[] execp(String packageName, List<String> cmdList, long timeout);

        /**
         * Read by the delayed root task that init schedules; false means processAuthAsRoot is
         * skipped.
         */
        boolean isCurrentRootEnable();
    }
}
