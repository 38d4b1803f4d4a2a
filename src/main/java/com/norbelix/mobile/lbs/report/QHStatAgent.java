/*
 * Static entry point of an analytics reporting agent: host code calls init, the lifecycle hooks
 * (registerActivity, or onResume and onPause), and the event, page, account, tag and
 * super-property methods. Each call packages its data into a BackgroundTask and hands it to the
 * executor from EventReporter.getExecutor, which reports it through ReportFacade, EventReporter or
 * Uploader. Session and page timing live in static fields: startSession stamps sessionStartTime
 * and resumeElapsedTime, and recordPause and onPageEnd read them back to compute durations. Many
 * tasks call init themselves, so early calls still initialize the agent. Most methods catch
 * Throwable and only log it, and internal failures can be re-reported through onError with level
 * "dcsdk".
 */
package com.norbelix.mobile.lbs.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.norbelix.mobile.lbs.report.abtest.ABTestConfig;
import com.norbelix.mobile.lbs.report.abtest.ABTestListener;
import com.norbelix.mobile.lbs.report.abtest.ABTestLog;
import com.norbelix.mobile.lbs.report.abtest.ABTestManager;
import com.norbelix.mobile.lbs.report.abtest.ABTestSnapshot;
import com.norbelix.mobile.lbs.report.config.CloudControl;
import com.norbelix.mobile.lbs.report.event.EventControl;
import com.norbelix.mobile.lbs.report.event.EventReporter;
import com.norbelix.mobile.lbs.report.event.Scheduler;
import com.norbelix.mobile.lbs.report.event.StartupTasks;
import com.norbelix.mobile.lbs.report.social.PlatformData;
import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.ConnectivityReceiver;
import com.norbelix.mobile.lbs.report.support.CrashHandler2;
import com.norbelix.mobile.lbs.report.support.DateStore;
import com.qihoo.sdk.report.internal.FileLocker;
import com.norbelix.mobile.lbs.report.support.FileUtils2;
import com.norbelix.mobile.lbs.report.support.HeaderBuilder;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.PayloadBuilder;
import com.norbelix.mobile.lbs.report.support.ReportPrefs;
import com.norbelix.mobile.lbs.report.support.ReportState;
import com.norbelix.mobile.lbs.report.support.SessionManager;
import com.norbelix.mobile.lbs.report.support.SessionStore;
import com.norbelix.mobile.lbs.report.upload.AppStartUploader;
import com.norbelix.mobile.lbs.report.upload.Uploader;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QHStatAgent
{
  public static final String TAG="QHStatAgent";
  /**
   * When false, recordPause still stores pause time and duration but no longer emits a page
   * record; changed only through openActivityDurationTrack.
   */
  private static boolean activityDurationTrack = true;
  /**
   * Set once registerActivity has run; from then on the manual onResume and onPause methods return
   * without recording, so a resume or pause is not counted twice.
   */
  private static boolean activityRegistered;
  /**
   * Becomes true on the first callback-driven resume; until then onActivityPaused assumes it
   * missed the resume and opens a session itself.
   */
  private static boolean activityResumed;
  /**
   * elapsedRealtime stamped by startSession; pause duration is the current elapsedRealtime minus
   * this value.
   */
  private static long resumeElapsedTime;
  /**
   * The only instance, handed out by getQHStatAgent; all agent state is held in static fields.
   */
  private static QHStatAgent instance = new QHStatAgent();
  /**
   * Set at the end of init even when its body threw, so the init body runs at most once per
   * process.
   */
  private static boolean initialized;
  private static String channel;
  private static long timeoutMillis = 5000L;
  private static boolean loggingEnabled;
  private static CrashHandler2 crashHandler;
  /**
   * Activity name from the last startSession; onPause reports against this name rather than its
   * argument.
   */
  private static String currentActivityName;
  /**
   * Page id, wall-clock start and elapsed start saved by onPageStart and read by onPageEnd; only
   * one page is tracked at a time.
   */
  private static String currentPageId;
  private static long pageStartElapsedTime;
  private static long pageStartTime;
  /**
   * Wall-clock milliseconds of the last startSession, handed to SessionManager.checkSession by
   * many calls; while it is 0 recordPause does nothing.
   */
  static long sessionStartTime;
  /**
   * Guards survivalFeedback so its connectivity listener is added once.
   */
  private static boolean survivalRegistered;
  /**
   * Set by startSession when the client header could not be sent for lack of network;
   * NetworkRecoveryListener retries a forced send while it is true.
   */
  static boolean uploadFailed;
  /**
   * Marks a forced retry in progress inside NetworkRecoveryListener, which returns early while it
   * is set.
   */
  static boolean uploading;
  private static HandlerThread workerThread;
  private static boolean enabledFlag = true;
  public static ABTestApi qhABTestAPI=null;//A/BTest

  public static final String sdkVersion = "2.16.4_1aaf24f5";

  /**
   * Private so callers use the static API and getQHStatAgent.
   */
  private QHStatAgent()
  {
  }

  /**
   * Read by NetworkRecoveryListener on the next network or screen-on event to decide whether to
   * force a send.
   */
  public static void setUploadFailed(boolean paramBoolean) {
    Logger2.debug("QHStatAgent", "setUploadFailed isUploadFailed: " + paramBoolean);
    uploadFailed = paramBoolean;
  }

  /**
   * Synchronized so concurrent first calls cannot both run the body. The application context, the
   * AB test setup, Scheduler and the survival listener are set up right here; the rest of the
   * setup is handed to the executor as a BackgroundTask.
   */
  public static synchronized void init(final Context context)
  {
    Logger2.debug("QHStatAgent", "init");
    if (initialized) {
      return;
    }
    // Falls back to the context passed in if getApplicationContext throws.
    Context localContext = context;
    try {
      localContext = context.getApplicationContext();
    }
    catch (Throwable localThrowable1)
    {
    }
    try
    {
      AppContext.init(localContext);

      // Each ABTestConfig field is replaced only when a non-empty value is available, for example
      // a stored "uid" preference written by setUserId; otherwise the config keeps its own
      // defaults.
      if (QHConfig.isAutoInitABTest()) {
    	     ABTestConfig localABTestConfig = new ABTestConfig();
    	     if (!TextUtils.isEmpty(Logger2.getChannel(context)))
    	       localABTestConfig.channel = Logger2.getChannel(context);
    	     if (isLoggingEnabled())
    	       ABTestLog.enabled = true;
    	     if (QHConfig.isDebugMode(context))
    	       localABTestConfig.debugMode = true;
    	     String str = ReportPrefs.getString(context, "uid", "");
    	     if (!TextUtils.isEmpty(str))
    	       localABTestConfig.userId = str;
    	     if (QHConfig.getABTestSetting() != null)
    	       localABTestConfig.setting = QHConfig.getABTestSetting();
    	     ABTestManager.init(context, Logger2.getAppKey(context), localABTestConfig);
    	   }



      Scheduler.init(localContext);

      // Adds the connectivity listener that sends survival reports; survivalFeedback itself skips
      // this on repeat calls.
      survivalFeedback(localContext);

      final Context localContext1 = localContext;
      // The steps below run in the order written and share one catch, so if any step throws, every
      // later step, such as the network listener or StartupTasks, is skipped without a log.
      BackgroundTask localBackgroundTask = new BackgroundTask(false) {
        @Override
        public final void runTask() {
          try {
            ReportState.init(localContext1);

            Uploader.init(localContext1);

            // Adds the NetworkRecoveryListener, which flushes pending data when the network
            // returns.
            startListener(localContext1);

            AppContext.initInBackground(localContext1);

            // Cloud control settings are not refreshed in manual mode or safe mode.
            if ((!QHConfig.isManualMode(context)) && (!QHConfig.isSafeModel(context))) {
              CloudControl.update(localContext1);
            }

            // A missing app key or channel is only logged; setup carries on.
            if (TextUtils.isEmpty(Logger2.getAppKey(localContext1)))
            {
              Logger2.error("QHStatAgent", "Qdas SDK error appkey=null  please set appkey");
            }

            if (TextUtils.isEmpty(Logger2.getChannel(localContext1)))
              Logger2.warn("QHStatAgent", "Qdas SDK error channel=null  please set channel");

            StartupTasks.run(localContext1);
          }
          catch (Throwable localThrowable)
          {
          }
        }

        private void startListener(Context context)
        {
              try
              {
                  Logger2.debug("QHStatAgent", "startListener");

                  ConnectivityReceiver.addListener(context, new NetworkRecoveryListener(context));
                }
                catch (Throwable localThrowable1) {
                  Logger2.debug("QHStatAgent", "startListener", localThrowable1);
                }
        }
      };
      EventReporter.getExecutor(localContext).execute(localBackgroundTask);
    }
    catch (Throwable localThrowable2) {
      // Failures during init are re-reported as SDK errors only when bit flag 2 is set in the
      // error report flags.
      if (Logger2.hasFlag(AppContext.getErrorReportFlags(), 2)) {
        onError(context, Logger2.getStackTraceString(localThrowable2), "dcsdk");
      }
      Logger2.debug("QHStatAgent", "", localThrowable2);
    }
    // Set after the catch, so a failed init is not retried by later calls.
    initialized = true; //ignore exception
  }

  /**
   * Installs activity lifecycle callbacks that replace the manual onResume and onPause calls. A
   * null application or a second call returns without effect.
   */
  public static void registerActivity(final Application paramApplication)
  {
    Logger2.debug("QHStatAgent", "registerActivity: application " + paramApplication);
    try {
      Logger2.debug("registerActivity", "init");
      if (paramApplication == null) {
        return;
      }
      if (activityRegistered) {
        return;
      }
      activityRegistered = true;
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ) {
        paramApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
          // elapsedRealtime when the callbacks were installed; it stands in as the resume time if
          // the first callback seen is a pause.
          final long createdAt = SystemClock.elapsedRealtime();

          public final void onActivityCreated(Activity paramActivity, Bundle paramBundle)
          {
          }

          public final void onActivityDestroyed(Activity paramActivity)
          {
          }

          public final void onActivityPaused(Activity paramActivity)
          {
            try {
              Context localContext = AppContext.getAppContext(paramActivity);
              String str = paramActivity.getLocalClassName();
              long l = SystemClock.elapsedRealtime();
              Logger2.debug("registerActivity", "onActivityPaused:" + str);
              // Example: callbacks are installed at elapsed 10,000 ms while an activity is already
              // visible, and the first callback is a pause at 25,000 ms. activityResumed is still
              // false, so startSession gets 10,000 and recordPause receives 15,000 ms of duration.
              if (!QHStatAgent.activityResumed)
              {
                QHStatAgent.startSession(localContext, str, this.createdAt);
                Logger2.debug("registerActivity", "是在onResume之后调用的初始化。需要补上onResume(" + this.createdAt + ")," + "使用时长为:" + (l - this.createdAt));
              }
              // startSession sets resumeElapsedTime synchronously, so the duration here already
              // uses the substituted start when one was needed.
              QHStatAgent.recordPause(localContext, str, System.currentTimeMillis(), l - QHStatAgent.resumeElapsedTime);
            }
            catch (Throwable localThrowable) {
              Logger2.debug("QHStatAgent", "onActivityPaused", localThrowable);
            }
          }

          public final void onActivityResumed(Activity paramActivity)
          {
            try {
              QHStatAgent.activityResumed = true;
              String str = paramActivity.getLocalClassName();
              Logger2.debug("registerActivity", "onActivityResumed:" + str);
              QHStatAgent.startSession(AppContext.getAppContext(paramActivity), str, SystemClock.elapsedRealtime());
            }
            catch (Throwable localThrowable) {
              Logger2.debug("QHStatAgent", "onActivityResumed", localThrowable);
            }
          }

          public final void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle)
          {
          }

          public final void onActivityStarted(Activity paramActivity)
          {
          }

          public final void onActivityStopped(Activity paramActivity)
          {
          }
        });
        return;
      }
    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "registerActivity", localThrowable);
    }
  }

  /**
   * Sends the app-start report through AppStartUploader; the survival listener calls it, and any
   * failure is only logged.
   */
  protected static void startSurvivalService(Context paramContext)
  {
    try {
      AppStartUploader.upload(paramContext);
    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "startSurvivalService", localThrowable);
    }
  }

  public static QHStatAgent getQHStatAgent()
  {
    return instance;
  }

  /**
   * Calls init, then hands a task to the executor that makes CrashHandler2 the default
   * uncaught-exception handler. The previous default handler is kept in its defaultHandler field,
   * and the handler gets the application context.
   */
  public static void onError(Context context)
  {
    Logger2.debug("QHStatAgent", "onError: context: " + context);
    try {
      init(context);

      final Context appContext = AppContext.getAppContext(context);
      Thread localThread = new Thread(new BackgroundTask(false) {
    	  @Override
    	  public final void runTask()
    	    throws Throwable
    	  {
    		QHStatAgent.crashHandler=CrashHandler2.getInstance();
    		CrashHandler2 handler = QHStatAgent.crashHandler;
    		handler.context = appContext;
    		handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    		Thread.setDefaultUncaughtExceptionHandler(handler);
    	  }
    	});
      EventReporter.getExecutor(appContext).execute(localThread);
    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "onError", localThrowable);
    }
  }

  /**
   * Same as the three-argument form with a null level.
   */
  public static void onError(Context context, String error) {
    Logger2.debug("QHStatAgent", "onError: context: " + context + " error: " + error);
    onError(context, error, null);
  }

  /**
   * Builds an error payload and reports it through ReportFacade.reportException under the current
   * session id. The work runs inside the task, so the caller only pays for the hand-off.
   */
  public static void onError(Context context, final String error, final String level)
  {
    Logger2.debug("QHStatAgent", "onError: context: " + context + " error: " + error + " level: " + level);
    try {
      final Context appContext = AppContext.getAppContext(context);
      BackgroundTask localBackgroundTask = new BackgroundTask(true){
    	@Override
    	public final void runTask()
    	  throws Throwable
    	{
    	  try {
    		QHStatAgent.init(appContext);
              // Errors with level "dcsdk" are capped by AppContext.sdkErrorCount: with the count
              // at 3, a fourth such error returns before any payload is built. Other levels are
              // not counted.
              if ((level != null) && (level.equalsIgnoreCase("dcsdk"))) {
                if (AppContext.sdkErrorCount >= 3) {
                  return;
                }
                AppContext.sdkErrorCount += 1;
              }

              JSONObject localJSONObject = PayloadBuilder.buildErrorPayload(error, level, Logger2.getActivityName(appContext), System.currentTimeMillis(), AppContext.getVersionName());
              Logger2.debug("QHStatAgent", localJSONObject.toString());
              Context localContext = AppContext.getAppContext(appContext);
              ReportFacade.reportException(localContext, SessionManager.getSessionId(localContext), localJSONObject);
              // In debug mode with a network, the error is also sent right away as a forced send.
              if ((QHConfig.isDebugMode(localContext)) && 
                (Logger2.isNetworkAvailable(localContext))) {
                Logger2.sendData(appContext, true);
              }
            } catch (Throwable localThrowable) {
              Logger2.debug("QHStatAgent", "postErrorInfo", localThrowable);
            }
          }
    	};
      EventReporter.getExecutor(appContext).execute(localBackgroundTask);
    }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "onError", localThrowable);
    }
  }

  /**
   * Reports a social login record as a "social" event, provided permission 17 is enabled. It
   * initializes the agent first if needed.
   */
  public static void onSocialEvent(Context paramContext, final PlatformData paramPlatformData)
  {
    Logger2.debug("QHStatAgent", "onSocialEvent: context: " + paramContext + " platformData: " + paramPlatformData);
    try {
      final Context localContext = AppContext.getAppContext(paramContext);
      if (!initialized) {
        init(paramContext);
      }

      BackgroundTask localBackgroundTask = new BackgroundTask(true)
      {
        @Override
        public final void runTask()
          throws Throwable
        {
          try
          {
            if (!AppContext.getPermissions(localContext).isEnabled(17)) {
              return;
            }
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("time", paramPlatformData.getTime());
            // Platform and gender are sent as enum ordinals, so reordering those enum constants
            // changes the reported numbers.
            localJSONObject.put("plat", paramPlatformData.getPlatform().ordinal());
            localJSONObject.put("uid", paramPlatformData.getUserId());
            localJSONObject.put("wid", paramPlatformData.getWeiboId());
            localJSONObject.put("name", paramPlatformData.getName());
            if (paramPlatformData.getGender() != null) {
              localJSONObject.put("gender", paramPlatformData.getGender().ordinal());
            }

            // The upload level is fixed at L5 for social events.
            DataUploadLevel localDataUploadLevel = DataUploadLevel.L5;
            // The sink is created on first use if init has not yet set it up.
            if (ReportFacade.sink == null)
            {
            	ReportFacade.init(localContext);
            }
            String str = Logger2.getAppKey(localContext);
            ReportFacade.sink.reportEventData(localContext, str, "social", localJSONObject, localDataUploadLevel);
            if (localDataUploadLevel == DataUploadLevel.L9)
              Logger2.sendData(localContext, true);
            else {
              ReportFacade.resetReportPolicy(localContext);
            }
            // In debug mode with a network, a forced send follows the normal storage.
            if ((QHConfig.isDebugMode(localContext)) && 
              (Logger2.isNetworkAvailable(localContext)))
              try {
                Logger2.sendData(localContext, true);
              } catch (Throwable localThrowable3) {
                Logger2.debug("QHStatAgent", "fail to post socialEventContent");
              }
            return;
          }
          catch (Throwable localThrowable4) {
            if (Logger2.hasFlag(AppContext.getErrorReportFlags(), 2)) {
              QHStatAgent.onError(localContext, Logger2.getStackTraceString(localThrowable4), "dcsdk");
            }
            Logger2.debug("QHStatAgent", "Exception occurred in onSocialEvent()", localThrowable4);
          }
        }
      };
      EventReporter.getExecutor(localContext).execute(localBackgroundTask);
    }
    catch (Throwable localThrowable1)
    {
      Logger2.debug("QHStatAgent", "onSocialEvent", localThrowable1);
    }
  }

  /**
   * All onEvent and onStatusEvent overloads lead to recordEvent; any argument missing from a
   * signature defaults to value 1, level L5, plan A, and a null label, map, test case and tag.
   */
  public static void onEvent(Context paramContext, String paramString)
  {
    Logger2.debug("QHStatAgent", "onEvent conetext: " + paramContext + " event_id: " + paramString);
    recordEvent(paramContext, paramString, null, null, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
  }

  /**
   * The int is passed through as the event value in place of the default 1.
   */
  public static void onEvent(Context paramContext, String paramString, int paramInt)
  {
    Logger2.debug("QHStatAgent", "onEvent conetext: " + paramContext + " event_id: " + paramString + " acc: " + paramInt);
    recordEvent(paramContext, paramString, null, null, paramInt, DataUploadLevel.L5, SamplingPlan.A, null, null);
  }

  public static void onEvent(Context paramContext, String paramString1, String paramString2, int paramInt)
  {
    Logger2.debug("QHStatAgent", "onEvent conetext: " + paramContext + " event_id: " + paramString1 + " label: " + paramString2 + " acc: " + paramInt);
    recordEvent(paramContext, paramString1, paramString2, null, paramInt, DataUploadLevel.L5, SamplingPlan.A, null, null);
  }

  /**
   * The caller's level is only a fallback: resolveUploadLevel may replace it with the level from
   * the event control list.
   */
  public static void onEvent(Context paramContext, String paramString1, String paramString2, int paramInt, DataUploadLevel paramDataUploadLevel, SamplingPlan paramSamplingPlan)
  {
    Logger2.debug("QHStatAgent", "onEvent: context: " + paramContext + " event_id: " + paramString1 + " label: " + paramString2 + " acc: " + paramInt + " level: " + paramDataUploadLevel + " plan: " + paramSamplingPlan);

    recordEvent(paramContext, paramString1, paramString2, null, paramInt, paramDataUploadLevel, paramSamplingPlan, null, null);
  }

  public static void onEvent(Context paramContext, String paramString, Map<String, String> paramMap)
  {
    Logger2.debug("QHStatAgent", "onEvent: context: " + paramContext + " event_id: " + paramString + " map: " + paramMap);

    recordEvent(paramContext, paramString, null, paramMap, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
  }

  public static void onEvent(Context paramContext, String paramString, Map<String, String> paramMap, int paramInt)
  {
    Logger2.debug("QHStatAgent", "onEvent: context: " + paramContext + " event_id: " + paramString + " map: " + paramMap + " acc: " + paramInt);
    recordEvent(paramContext, paramString, null, paramMap, paramInt, DataUploadLevel.L5, SamplingPlan.A, null, null);
  }

  public static void onEvent(Context paramContext, String paramString, Map<String, String> paramMap, int paramInt, DataUploadLevel paramDataUploadLevel, SamplingPlan paramSamplingPlan)
  {
    Logger2.debug("QHStatAgent", "onEvent: context: " + paramContext + " event_id: " + paramString + " map: " + paramMap + " acc: " + paramInt + " level: " + paramDataUploadLevel + " plan: " + paramSamplingPlan);

    recordEvent(paramContext, paramString, null, paramMap, paramInt, paramDataUploadLevel, paramSamplingPlan, null, null);
  }

  /**
   * The only onEvent form that carries an AB test case and tag; it has no label.
   */
  public static void onEvent(Context paramContext, String paramString1, Map<String, String> paramMap, int paramInt, DataUploadLevel paramDataUploadLevel, SamplingPlan paramSamplingPlan, String paramString2, AbTestTag paramAbTestTag)
  {
    Logger2.debug("QHStatAgent", "onEvent: context: " + paramContext + " event_id: " + paramString1 + " map: " + paramMap + " acc: " + paramInt + " level: " + paramDataUploadLevel + " plan: " + paramSamplingPlan + " testCase: " + paramString2 + " testTag: " + paramAbTestTag);

    recordEvent(paramContext, paramString1, null, paramMap, paramInt, paramDataUploadLevel, paramSamplingPlan, paramString2, paramAbTestTag);
  }

  /**
   * The status is stored as the event value, so it takes the same path as onEvent with a count.
   */
  public static void onStatusEvent(Context paramContext, String paramString, int paramInt)
  {
    Logger2.debug("QHStatAgent", "onStatusEvent: context: " + paramContext + " event_id: " + paramString + " status: " + paramInt);

    recordEvent(paramContext, paramString, null, null, paramInt, DataUploadLevel.L5, SamplingPlan.A, null, null);
  }

  public static void onStatusEvent(Context paramContext, String paramString1, String paramString2, int paramInt)
  {
    Logger2.debug("QHStatAgent", "onStatusEvent: context: " + paramContext + " event_id: " + paramString1 + "label: " + paramString2 + " status: " + paramInt);

    recordEvent(paramContext, paramString1, paramString2, null, paramInt, DataUploadLevel.L5, SamplingPlan.A, null, null);
  }

  /**
   * The level is fixed at L5, while the sampling plan and AB test values come from the caller.
   */
  public static void onStatusEvent(Context paramContext, String paramString1, String paramString2, int paramInt, SamplingPlan paramSamplingPlan, String paramString3, AbTestTag paramAbTestTag)
  {
    Logger2.debug("QHStatAgent", "onStatusEvent: context: " + paramContext + " event_id: " + paramString1 + "label: " + paramString2 + " status: " + paramInt + " plan: " + paramSamplingPlan + " testCase: " + paramString3 + " testTag: " + paramAbTestTag);

    recordEvent(paramContext, paramString1, paramString2, null, paramInt, DataUploadLevel.L5, paramSamplingPlan, paramString3, paramAbTestTag);
  }

  /**
   * Same as the four-argument form with a null label.
   */
  public static void onPushEvent(Context paramContext, String paramString, long paramLong)
  {
    Logger2.debug("QHStatAgent", "onPushEvent context: " + paramContext + " messageId: " + paramString + " type: " + paramLong);

    onPushEvent(paramContext, paramString, paramLong, null);
  }

  /**
   * Unlike recordEvent, this path tries an immediate network send before falling back to local
   * storage. The id, type and label go into a map under the reserved event name "__DC_PUSH__".
   */
  public static void onPushEvent(Context context, final String str, final long l, final String str2)
  {
    Logger2.debug("QHStatAgent", "onPushEvent: " + String.format(new StringBuilder("context: ").append(context).append("message_id: %s type: %d lable: %s").toString(), new Object[] { str, Long.valueOf(l), str2 }));
    try
    {
      // The session check and the timestamp below happen on the caller's thread, so a slow
      // executor does not shift the event time.
      SessionManager.checkSession(context, sessionStartTime);

      final Context localContext = AppContext.getAppContext(context);

      HashMap localHashMap = new HashMap();
      localHashMap.put("id", str);
      localHashMap.put("type", String.valueOf(l));
      localHashMap.put("label", str2);

      final String str3 = "__DC_PUSH__";
      final Map<String, String> localMap = localHashMap;

      final long l1 = System.currentTimeMillis();

      BackgroundTask localBackgroundTask = new BackgroundTask(true){
        @Override
        public final void runTask()
        {
          try {
            // The facade and uploader are initialized here if needed, because push events may
            // arrive before init has finished.
            if (!ReportFacade.isInitialized())
              ReportFacade.init(localContext);
            if (!Uploader.hasSenders()) {
              Uploader.init(localContext);
            }
            // Without permission 16 the event is dropped after a warning.
            if (!AppContext.getPermissions(localContext).isEnabled(16)) {
              Logger2.warn("QHStatAgent", "Qdas SDK  没有开通'自定义事件'权限，如需开通，请联系数据中心");

              return;
            }

            JSONObject localJSONObject = PayloadBuilder.buildEventPayload(localContext, str3, null, localMap, 1, null, null, l1);

            // In recorder, manual or safe mode the event is only stored. Otherwise it is sent now,
            // and it is stored only if the send fails and performance level 2 is off. The type
            // sets the batch flag: types 1 and 3 send "type":1, while type 2 passes 0, so the
            // field is omitted.
            if ((QHConfig.isRecorderMode()) || (QHConfig.isManualMode(localContext)) || (QHConfig.isSafeModel(localContext))) {
              ReportFacade.reportEvent(localContext, localJSONObject, false, DataUploadLevel.L5);
            } else if ((!sendEventJson(localContext, "event", localJSONObject, l == 1L ? 1L : l == 3L ? 1L : 0L)) && 
              (!QHConfig.isPerformanceLevel(2))) {
              Logger2.debug("QHStatAgent", "发送失败，加入本地缓存");
              ReportFacade.reportEvent(localContext, localJSONObject, false, DataUploadLevel.L5);
            }
          }
          catch (Throwable localThrowable3) {
            if (Logger2.hasFlag(AppContext.getErrorReportFlags(), 2)) {
              QHStatAgent.onError(localContext, Logger2.getStackTraceString(localThrowable3), "dcsdk");
            }
            Logger2.debug("QHStatAgent", "", localThrowable3);
          }
        }
      };
      EventReporter.getExecutor(localContext).execute(localBackgroundTask);
    }
    catch (Throwable localThrowable1)
    {
      Logger2.debug("QHStatAgent", "onPushEvent", localThrowable1);
    }
  }

  /**
   * Wraps a single payload as {key:[payload]} and adds "type" only when the flag is positive. It
   * refreshes cloud control, then returns Uploader.sendNow's result. A JSON error while wrapping
   * is logged, and whatever was built so far is still sent.
   */
  private static boolean sendEventJson(Context paramContext, String paramString, JSONObject paramJSONObject, long paramLong)
  {
    JSONObject localJSONObject = new JSONObject();
    try {
      JSONArray localJSONArray = new JSONArray();
      localJSONArray.put(paramJSONObject);
      localJSONObject.put(paramString, localJSONArray);
      if (paramLong > 0L)
        localJSONObject.put("type", paramLong);
    }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "", localThrowable);
    }
    Logger2.debug("QHStatAgent", localJSONObject.toString());

    CloudControl.update(paramContext);
    return Uploader.sendNow(paramContext, localJSONObject);
  }

  /**
   * Maps the download fields to short keys (si, type, fm, pos, at, rid, label) and records them as
   * the reserved event "__DC_DOWN__" with value 1.
   */
  public static void onDownEvent(Context paramContext, String paramString1, long paramLong, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, DataUploadLevel paramDataUploadLevel, SamplingPlan paramSamplingPlan)
  {
    Logger2.debug("QHStatAgent", "onDownEvent: context: " + paramContext + " resource_id: " + paramString1 + " type: " + paramLong + " source: " + paramString2 + " position: " + paramString3 + " operation: " + paramString4 + " refererId: " + paramString5 + "label: " + paramString6 + "uploadLevel: " + paramDataUploadLevel + " samplingPlan: " + paramSamplingPlan);

    HashMap localHashMap = new HashMap();
    localHashMap.put("si", paramString1);
    localHashMap.put("type", String.valueOf(paramLong));
    localHashMap.put("fm", paramString2);
    localHashMap.put("pos", paramString3);
    localHashMap.put("at", paramString4);
    localHashMap.put("rid", paramString5);
    localHashMap.put("label", paramString6);

    onEvent(paramContext, "__DC_DOWN__", localHashMap, 1, paramDataUploadLevel, paramSamplingPlan);
  }

  /**
   * 注册事件： 设置用户注册事件,开发者自定义字段,账号注册的提供商(可空)
   */
  public static void onRegister(String accountId,Map<String,Object> vars)
  {
	  onRegister(accountId,null,vars);
  }
  /**
   * An empty account id is rejected before any work is handed off. The caller's vars are copied
   * now, so later changes by the caller do not reach the event. The provider is added only if
   * non-empty, and accountId overwrites any same-named var.
   */
  public static void onRegister(String accountId, String accountProvider,final Map<String,Object> vars)
  {
    try
    {
       if (TextUtils.isEmpty(accountId)) {
        Logger2.warn("QHStatAgent", "onRegister accoundId 不能为空 ");
        return;
       }
       final Map<String,Object> props =new HashMap<String,Object>();
       if(vars != null && vars.size() > 0)
       {
    	   props.putAll(vars);
       }
	   final String str2=accountProvider;
	   final String str1=accountId;
       BackgroundTask localBackgroundTask = new BackgroundTask(false)
       {
         @Override
         public final void runTask() throws Throwable{

	   	   if(!TextUtils.isEmpty(str2))
	   	   {
	   		   props.put("accountProvider", str2);
	   	   }
	   	   props.put("accountId", str1);

           Context localContext = AppContext.getContext();
           // Reports directly through EventReporter at L9 with plan NONE, so resolveUploadLevel is
           // not consulted. EventControl is then told that "$on_register" happened.
           EventReporter.reportEvent(localContext, "$on_register", null, props, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE,null,null);
           EventControl.notifyEvent(localContext, "$on_register");
			}
       };
       EventReporter.getExecutor(AppContext.getContext()).submit(localBackgroundTask);
     }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "onRegister", localThrowable);
    }
  }

/**
 * 设置账号登陆,登陆时需调用。注意当更换登录用户时，需要先调用onAccountLogout()，再调用onAccountLogin()。
 */
public static void onAccountLogin(final String accountId,final String accountProvider)
{
  // Stores the account id and provider in ReportState under "uid" and "uid_provider", where
  // onAccountLogout reads them back. It then records "$account_login" at L9 through recordEvent,
  // which hands off a second task and lets the event control list override the level.
  try
  {
	if (TextUtils.isEmpty(accountId)) {
      Logger2.warn("QHStatAgent", "accountId  不能为空");
      return;
    }
    final Context localContext = AppContext.getContext();

    BackgroundTask localBackgroundTask = new BackgroundTask(true)
    {
      @Override
      public final void runTask()throws Throwable
      {
        ReportState.putValue(localContext, "uid", (Object) accountId);
        ReportState.putValue(localContext, "uid_provider", (Object) accountProvider);

        Map localMap = new HashMap();
        localMap.put("accountId", accountId);
        localMap.put("accountProvider", accountProvider);

        QHStatAgent.recordEvent(localContext, "$account_login", null, localMap, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE,null,null);
      }
    };
    EventReporter.getExecutor(localContext).execute(localBackgroundTask);
  }
  catch (Throwable localThrowable)
  {
    Logger2.debug("QHStatAgent", "onAccountLogin", localThrowable);
  }
}

/**
 * Same as the two-argument form with a null provider.
 */
public static void onAccountLogin(String paramString)
{
  onAccountLogin(paramString, null);
}

/**
 * 本行为是可选的，仅在“切换登录时”或“登出时” 需要调用。确保登陆信息已经通过onAccountLogin传递进来。
 */
public static void onAccountLogout()
{
  // Reads back the ids saved by onAccountLogin. If both are empty it only warns. Otherwise it
  // records "$account_logout" and then clears both values, so a second logout right after finds
  // nothing to report.
  try {
    final Context localContext = AppContext.getContext();

    BackgroundTask localBackgroundTask = new BackgroundTask(true)
    {
      @Override
      public final void runTask()
        throws Throwable
      {
        String str1 = ReportState.getString(localContext, "uid", (String) null);
        String str2 = ReportState.getString(localContext, "uid_provider", (String) null);

        if ((TextUtils.isEmpty(str1)) && (TextUtils.isEmpty(str2)))
        {
          Logger2.warn("QHStatAgent", "accountId and accountProvider 都为空");

          return;
        }

        Map localMap = new HashMap();
        localMap.put("accountId", str1);
        localMap.put("accountProvider", str2);

        QHStatAgent.recordEvent(localContext, "$account_logout", null, localMap, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE,null,null);
        ReportState.putValue(localContext, "uid", (Object) null);
        ReportState.putValue(localContext, "uid_provider", (Object) null);
      }
    };
    EventReporter.getExecutor(localContext).execute(localBackgroundTask);
  }
  catch (Throwable localThrowable) {
    Logger2.debug("QHStatAgent", "onAccountLogout", localThrowable);
  }
}

/***
 * ★收入 填写充值事件
 */
public static void onPay(final String item, final double amount,Map<String,Object> vars)
{
  // The vars are copied on the caller's thread. Inside the task, "item" is added only when
  // non-empty, while "amount" is always stored as a Double and overwrites any var of that name.
  // The event goes out at L9 with plan NONE, and EventControl is notified.
  try
  {
    final Map<String,Object> props =new HashMap<String,Object>();
    if(vars != null && vars.size() > 0)
    {
 	   props.putAll(vars);
    }

    final Context appContext=AppContext.getContext();
    BackgroundTask localBackgroundTask = new BackgroundTask(false)
    {
      @Override
      public final void runTask(){

      	if(!TextUtils.isEmpty(item))
      	{
      	   props.put("item", item);
      	}
      	props.put("amount", amount);

        EventReporter.reportEvent(appContext, "$on_pay", null, props, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE,null,null);
        EventControl.notifyEvent(appContext, "$on_pay");
	   }
    };
    EventReporter.getExecutor(appContext).submit(localBackgroundTask);
  }
  catch (Throwable localThrowable)
  {
    Logger2.debug("QHStatAgent", "onPay", localThrowable);
  }
}

/**
* ★收入 填写交易事件
*/
public static void onOrder(final String eventTransactionId,final String eventCurrencyType,final double eventCurrencyAmount)
{
  // Puts the transaction id, currency type and amount under $-prefixed keys and reports "$order"
  // at L9 with plan NONE directly through EventReporter, then notifies EventControl.
  try
  {
    final Context appContext=AppContext.getContext();
    BackgroundTask localBackgroundTask = new BackgroundTask(false)
    {
      @Override
      public final void runTask(){

        Map props =new HashMap();
      	props.put("$transactionId", eventTransactionId);
        props.put("$currenyType", eventCurrencyType);
        props.put("$currencyAmount", eventCurrencyAmount);

        EventReporter.reportEvent(appContext, "$order", null, props, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE,null,null);
        EventControl.notifyEvent(appContext, "$order");
	   }
    };
    EventReporter.getExecutor(appContext).submit(localBackgroundTask);
  }
  catch (Throwable localThrowable)
  {
    Logger2.debug("QHStatAgent", "onOrder", localThrowable);
  }
}

  /**
   * Checks the session and copies the caller's map on the calling thread. The upload level is
   * resolved and the event reported inside the background task, so the caller's map can be reused
   * right after return.
   */
  private static void recordEvent(Context context, String eventName, String label, Map<String, String> customEventKV, int eventValue, DataUploadLevel uploadLevel, SamplingPlan samplingPlan, String testCase, AbTestTag testTag)
  {
    try
    {
      final Context appContext = AppContext.getAppContext(context);
      SessionManager.checkSession(appContext, sessionStartTime);
      final Map<String,String> eventKV =new HashMap<String,String>();
      if(customEventKV != null && customEventKV.size() > 0)
      {
   	      eventKV.putAll(customEventKV);
      }

  	  final String eventId=eventName;
      final DataUploadLevel confUploadLevel = uploadLevel;
  	  final Map<String, String> customEventExtra = eventKV;
      final int customEventValue = eventValue;
      final SamplingPlan confSamplingPlan = samplingPlan;
      final String abtTestCase = testCase;
      final AbTestTag abtTestTag = testTag;
  	  final String eventLabel=label;

  	  BackgroundTask localBackgroundTask = new BackgroundTask(false)
  	  {
  	      @Override
  	      public final void runTask()  throws Throwable {
  	      //process upload level
  	        DataUploadLevel resolvedUploadLevel = QHStatAgent.resolveUploadLevel(appContext, eventId, confUploadLevel);

  			EventReporter.reportEvent(appContext, eventId, eventLabel, customEventExtra, customEventValue, resolvedUploadLevel, confSamplingPlan, abtTestCase, abtTestTag);
  		  }
  		};
  	  EventReporter.getExecutor(appContext).execute(localBackgroundTask);
    }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "onEvent", localThrowable);
    }
  }

  /**
   * Looks up the event name in the stored event control list. With no entry, the caller's level is
   * kept. A "t" key makes EventControl notify the event, and "l" replaces the level only for 5 or
   * 9. Example: {"l":9} turns L5 into L9, while {"l":1} keeps L5. A parse error also keeps the
   * caller's level.
   */
  private static DataUploadLevel resolveUploadLevel(Context appContext, String eventId, DataUploadLevel fallbackUploadLevel)
  {
    try
    {
      String eventJson = SessionStore.getValue(appContext, "SP_EVENTLIST_FILE_NAME", eventId);

      if (TextUtils.isEmpty(eventJson)) {
        Logger2.debug("QHStatAgent", "onEvent eventName is not in control eventList eventName: " + eventId);
        return fallbackUploadLevel;
      }
      JSONObject parsedEvent = new JSONObject(eventJson);
      if (parsedEvent.has("t"))
      {
        EventControl.notifyEvent(appContext, eventId);
      }
      if (parsedEvent.has("l"))
      {
         int controlledLevel = parsedEvent.getInt("l");
         if (controlledLevel == 5)
           fallbackUploadLevel = DataUploadLevel.L5;
         else if (controlledLevel == 9)
           fallbackUploadLevel = DataUploadLevel.L9;
      }
    }
    catch (Throwable localThrowable)
    {
    }
    return fallbackUploadLevel;
  }

  /**
   * Only used when registerActivity has not installed callbacks. The name comes from the last
   * startSession, and the duration is the elapsed time since that resume.
   */
  public static void onPause(Context context)
  {
	Logger2.debug("QHStatAgent", "onPause: context: " + context);
    try
    {
      if (!activityRegistered) {
        recordPause(AppContext.getAppContext(context), currentActivityName, System.currentTimeMillis(), SystemClock.elapsedRealtime() - resumeElapsedTime);
      }

    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "onPause", localThrowable);
    }
  }
  /**
   * Does nothing if no resume has been recorded yet (sessionStartTime is 0). Otherwise it captures
   * the session start now, so a resume arriving before the task runs cannot change this record's
   * start time.
   */
  private static void recordPause(final Context context, final String str, final long l, final long l2)
  {
	try{
	      if (sessionStartTime <= 0L) {
	          if (isLoggingEnabled())
	            Log.w("QHStatAgent", "start is 0");
	          return;
	      }
	      final long startTime = sessionStartTime;

	      BackgroundTask localBackgroundTask = new BackgroundTask(true)
	      {
	        @Override
	        public final void runTask()
	        {
	          try
	          {
	            // The pause time is saved both in SessionManager and in SessionStore, where
	            // startSession resets it to 0 on the next resume.
	            SessionManager.setPauseTime(context, l);
	            SessionStore.putValue(context, "QH_SDK_sessionID", "session_last_onpause_time", Long.valueOf(l));
	            try
	            {
	              if (!QHStatAgent.initialized) {
	                QHStatAgent.init(context);
	              }
	              // Session duration is updated before the optional page record, and a failure in
	              // either is only logged, without the dcsdk error report used by the outer catch.
	              SessionManager.updateDuration(context, str, l2, l);
	              if (QHStatAgent.activityDurationTrack) {
	                // The page record uses the session start and the pause wall-clock time as
	                // bounds, with the elapsed-clock duration.
	                recordPage(context, str, startTime, l, l2, null, null, AbTestTag.A);
	              }
	            } catch (Throwable localThrowable) {
	              Logger2.debug("QHStatAgent", "postOnPauseInfo", localThrowable);
	            }
	          } catch (Throwable localThrowable2) {
	            if (Logger2.hasFlag(AppContext.getErrorReportFlags(), 2)) {
	              QHStatAgent.onError(context, Logger2.getStackTraceString(localThrowable2), "dcsdk");
	            }
	          }
	        }
	      };
	      EventReporter.getExecutor(context).execute(localBackgroundTask);
		}
	    catch (Throwable localThrowable)
	    {
	      Logger2.debug("QHStatAgent", "onPause", localThrowable);
	    }
  }
  /**
   * Ignored once registerActivity is active; the activity name is taken from the context through
   * Logger2.getActivityName.
   */
  public static void onResume(Context paramContext)
  {
	Logger2.debug("QHStatAgent", "onResume: context: " + paramContext);
    try {
      if (!activityRegistered) {
        startSession(AppContext.getAppContext(paramContext), Logger2.getActivityName(paramContext), SystemClock.elapsedRealtime());
      }
    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "onResume", localThrowable);
    }
  }
  /**
   * Same as onResume(Context) but with a caller-given activity name.
   */
  public static void onResume(Context context, String paramString)
  {
    Logger2.debug("QHStatAgent", String.format(new StringBuilder("onResume conetext: " + context).append("activityName: %s ").toString(), new Object[] { paramString }));
    try {
      if (!activityRegistered) {
        startSession(AppContext.getAppContext(context), paramString, SystemClock.elapsedRealtime());
      }
    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "onResume", localThrowable);
    }
  }

  /**
   * 记录onResume的时间,并在后台开始会话、上报客户端信息
   */
  private static void startSession(final Context context, String paramString, long l)
  {
	  try{
	      // These stamps are written on the caller's thread before the task is handed off, so a
	      // pause that follows at once already sees the new start times.
	      sessionStartTime = System.currentTimeMillis();
	      resumeElapsedTime = l;
	      currentActivityName = paramString;
	      Logger2.debug("Session", "onResume------->" + currentActivityName);
		  BackgroundTask localBackgroundTask = new BackgroundTask(true)
	  	  {
		    @Override
		    public final void runTask()
			{
			  try {
                // Zeroing the last pause time marks the session as active again.
                SessionStore.putValue(context, "QH_SDK_sessionID", "session_last_onpause_time", Long.valueOf(0L));

				QHStatAgent.init(context);

				// Only a new session saves today's StartDate, which NetworkRecoveryListener
				// requires before uploading, and reports the client header. Within this branch the
				// header is reported with type 3.
				Boolean sendClient = SessionManager.isNewSession(context, sessionStartTime);
                if (sendClient) {
              	  DateStore.saveToday(context, DateStore.Key.StartDate.name());

              	  JSONObject clientInfo = HeaderBuilder.build(context, Logger2.getAppKey(context));
                  Logger2.debug("QHStatAgent", clientInfo.toString());

                  ReportFacade.reportTimed(context, clientInfo, sendClient ? 3L : 0L, DataUploadLevel.L5);
                  // When offline, the header stays stored and uploadFailed is set, so the next
                  // network event forces a send.
                  if (Logger2.isNetworkAvailable(context))
                  {
                	Logger2.sendData(context, sendClient);
                  }
                  else
                  {
                    Logger2.debug("clientData", clientInfo.toString());
                    QHStatAgent.setUploadFailed(true);
                  }
                }
              } catch (Throwable localThrowable) {
                if (Logger2.hasFlag(AppContext.getErrorReportFlags(), 2)) {
                  QHStatAgent.onError(context, Logger2.getStackTraceString(localThrowable), "dcsdk");
                }
              }
			}
		  };
	      EventReporter.getExecutor(context).execute(localBackgroundTask);
	  }
	  catch(Throwable localThrowable){
		 Logger2.debug("QHStatAgent", "", localThrowable);
	  }
  }

  /**
   * Saves the page id with wall-clock and elapsed start times. A second onPageStart before
   * onPageEnd overwrites the first page.
   */
  public static void onPageStart(Context context, String pageId)
  {
    Logger2.debug("QHStatAgent", String.format(new StringBuilder("onPageStart conetext: " + context).append("pageId: %s ").toString(), new Object[] { pageId }));
    try {
      if (!initialized) {
        init(context);
      }
      pageStartTime = System.currentTimeMillis();
      pageStartElapsedTime = SystemClock.elapsedRealtime();
      currentPageId = pageId;
      Logger2.debug("Page", "Start:" + pageId + "," + pageStartTime);
    }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "onPageStart", localThrowable);
    }
  }

  /**
   * Same as the full form with no label, no test case and tag A.
   */
  public static void onPageEnd(Context paramContext, String paramString)
  {
    Logger2.debug("QHStatAgent", String.format(new StringBuilder("onPageEnd conetext: " + paramContext).append("pageId: %s ").toString(), new Object[] { paramString }));

    onPageEnd(paramContext, paramString, null, null, AbTestTag.A);
  }

  /**
   * Same as the full form with a label, no test case and tag A.
   */
  public static void onPageEnd(Context paramContext, String paramString1, String paramString2)
  {
	Logger2.debug("QHStatAgent", String.format(new StringBuilder("onPageEnd conetext: " + paramContext).append("pageId: %s label: %s").toString(), new Object[] { paramString1, paramString2 }));

    onPageEnd(paramContext, paramString1, paramString2, null, AbTestTag.A);
  }

  /**
   * Duration comes from the elapsed clock: a start at elapsed 5,000 ms and an end at 8,200 ms
   * gives 3,200 ms. A mismatched page id is only logged, and the record is still sent with the end
   * id and the previous start. A null pageId throws inside the try, so nothing is recorded.
   */
  public static void onPageEnd(Context pageContext, String pageId, String label, String testCase, AbTestTag testTag)
  {
	Logger2.debug("QHStatAgent", String.format(new StringBuilder("onPageEnd conetext: " + pageContext).append("pageId: %s label: %s testCase: %s AbTestTag: %s").toString(), new Object[] { pageId, label, testCase, testTag }));
    try{
      long pageEndTime=System.currentTimeMillis();
      long durationRealTime=SystemClock.elapsedRealtime()-pageStartElapsedTime;
      String startPageId=currentPageId;
      long lastPageStartTime= pageStartTime;
      Logger2.debug("Page", "End:" + pageId + "," + pageEndTime + ",startId=" + startPageId + ",durRealTime=" + durationRealTime);
      if(!pageId.equalsIgnoreCase(startPageId))
         Logger2.error("Page", "onPageEnd时的页面名与onPageStart时的页面名不一样，抛弃前一个页面的数据");

      recordPage(AppContext.getAppContext(pageContext),pageId,lastPageStartTime,pageEndTime,durationRealTime,label,testCase,testTag);
    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "onPageEnd", localThrowable);
    }
  }
  /**
   * Runs only when permission 11 is on and AppContext.shouldReport allows "activity"; otherwise it
   * warns and logs both checks.
   */
  private static void recordPage(final Context context, final String pageId, final long startTime, final long endTime, final long duration, final String label, final String testCaseId, final AbTestTag testTag) {
    BackgroundTask localBackgroundTask = new BackgroundTask(true)
    {
      @Override
      public final void runTask() throws Throwable{
        try {
          if (!QHStatAgent.initialized)
          {
            QHStatAgent.init(context);
          }

          if ((AppContext.getPermissions(context).isEnabled(11)) && 
        		  (AppContext.shouldReport(context, "activity"))) {

            // The level is read from the preference key "DataUploadLevelPage" with a default of
            // "L5". A stored string that is not a DataUploadLevel name makes valueOf throw, and
            // the catch below drops the record.
            String localDataUploadLevel = ReportPrefs.getString(context, "DataUploadLevel" + DataType.Page.name(), "L5");

            JSONObject localJSONObject = PayloadBuilder.buildSessionPayload(pageId, startTime, endTime, duration, label, testCaseId, testTag);

            Logger2.debug("QHStatAgent", localJSONObject.toString());

            Context localContext = context;
            String str = SessionManager.getSessionId(localContext);
            DataUploadLevel laLevel = DataUploadLevel.valueOf(localDataUploadLevel);
            if (ReportFacade.sink == null)
            {
            	ReportFacade.init(localContext);
            }
            String appKey = Logger2.getAppKey(localContext);
            // Pages are stored as typed "activity" data under the current session id. After that
            // the report policy is reset, and in debug mode with a network the data is sent at
            // once.
            ReportFacade.sink.reportTypedData(localContext, appKey, "activity", str, localJSONObject, laLevel);
            ReportFacade.resetReportPolicy(localContext);
            if ((QHConfig.isDebugMode(context)) && 
              (Logger2.isNetworkAvailable(context))) {
              Logger2.debug("activityInfo", localJSONObject.toString());
              Logger2.sendData(context, true);
            }
            return;
          }
          Logger2.warn("QHStatAgent", "Qdas SDK 没有开通'页面访问路径'权限或者设置了'采样'，如有问题请联系数据中心");

          Logger2.debug("QHStatAgent", "ActivityFlag:" + AppContext.getPermissions(context).isEnabled(11) + ",shouldReport:" + AppContext.shouldReport(context, "activity"));
        }
        catch (Exception localException) {
          if (Logger2.hasFlag(AppContext.getErrorReportFlags(), 2)) {
            QHStatAgent.onError(context, Logger2.getStackTraceString(localException), "dcsdk");
          }
          Logger2.debug("QHStatAgent", "", localException);
        }
      }
    };
    EventReporter.getExecutor(context).execute(localBackgroundTask);
  }

  /**
   * A null context throws to the caller because getApplicationContext is called outside any try.
   * In the task, safe mode skips the upload. Otherwise it initializes, checks the session and
   * forces an upload.
   */
  public static void upload(Context context)
  {
    Logger2.debug("QHStatAgent", "upload: context: " + context);
    final Context appContext = context.getApplicationContext();
    BackgroundTask localBackgroundTask = new BackgroundTask(false){
		    @Override
		    public final void runTask() throws Throwable {
				try {
					if (QHConfig.isSafeModel(context))
					{
						Logger2.debug("QHStatAgent", "now is safe model"); return;
					}

				        QHStatAgent.init(appContext);
				        SessionManager.checkSession(appContext,QHStatAgent.sessionStartTime);
				        Logger2.uploadNow(appContext, true);
				          }
				          catch (Throwable localThrowable)
				          {
				            Logger2.debug("QHStatAgent", "upload", localThrowable);
				          }
			}

    		};
    EventReporter.getExecutor(appContext).execute(localBackgroundTask);
  }

  /**
   * Only 0 and 1 are accepted; any other value, such as 2, changes nothing. Moving to 1 from a
   * current policy of 0 first sends stored data without forcing. Moving to 0 from 1 clears the
   * policy. The accepted value is then stored as a Long under "local_report_policy".
   */
  @SuppressLint({"InlinedApi"})
  public static void setDefaultReportPolicy(Context context, int reportModel)
  {
      Logger2.debug("QHStatAgent", "setDefaultReportPolicy: context: " + context + " reportModel: " + reportModel);
      try
      {
        QHStatAgent.init(context);
        Context localContext = AppContext.getAppContext(context);
        Logger2.debug("reportType", String.valueOf(reportModel));
        if ((reportModel == 0) || (reportModel == 1))
        {
          if (reportModel == 1)
          {
            if (Logger2.getReportPolicy(localContext) == 0)
            {
              Logger2.sendData(localContext, false);
            }
          } else if (reportModel == 0)
          {
            if (Logger2.getReportPolicy(localContext) == 1)
              Logger2.clearReportPolicy(localContext);
          }

          long l = reportModel;
          ReportState.putValue(localContext, "local_report_policy", (Object) Long.valueOf(l));
        }
      }
      catch (Throwable localThrowable)
      {
        Logger2.debug("QHStatAgent", "setDefaultReportPolicy", localThrowable);
      }
  }

  /**
   * Read by init to switch on AB test logging and by recordPause for its warning.
   */
  public static boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  public static void setLoggingEnabled(boolean enableLogging) {
    Logger2.debug("QHStatAgent", "setLoggingEnabled enableLogging: " + enableLogging);
    loggingEnabled = enableLogging;
  }

  /**
   * Saves the tags in preferences and writes them into the report header field "tag".
   */
  public static void setTags(Context context, final String tags)
  {
    Logger2.debug("QHStatAgent", "setTags: context: " + context + " tags: " + tags);
    try
    {
      final Context localContext = AppContext.getAppContext(context);

      BackgroundTask localBackgroundTask = new BackgroundTask(true)
      {
        @Override
        public final void runTask() {
          ReportPrefs.putString(localContext, "tag", tags);
          HeaderBuilder.putField(localContext, Logger2.getAppKey(localContext), "tag", tags);
        }
      };
      EventReporter.getExecutor(localContext).execute(localBackgroundTask);
    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "setTags", localThrowable);
    }
  }

  /**
   * A null context is rejected before the application context is looked up. The value is written
   * to preferences and into the header slot chosen by tagIndex.
   */
  public static void setExtraTag(Context context, final String tagValue, final ExtraTagIndex tagIndex)
  {
    Logger2.debug("QHStatAgent", "setExtraTag: context: " + context + " tagValue: " + tagValue + " ExtraTagIndex:" + tagIndex);
    try {
      if (context == null) {
        Logger2.error("QHStatAgent", "参数context为空值，请传入非空值");
        return;
      }
      final Context localContext = AppContext.getAppContext(context);

      BackgroundTask localBackgroundTask = new BackgroundTask(true)
      {
        @Override
        public final void runTask()
        {
          ReportPrefs.putExtraTag(localContext, tagValue, tagIndex);
          HeaderBuilder.putExtraTag(localContext, tagValue, tagIndex);
        }
      };
      EventReporter.getExecutor(localContext).execute(localBackgroundTask);
    }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "setExtraTag", localThrowable);
    }
  }

  /**
   * Writes "uid" to ReportPrefs, the same key init reads to fill the AB test user id, and writes
   * header field "u".
   */
  @Deprecated
  public static void setUserId(Context context, final String userId)
  {
    Logger2.debug("QHStatAgent", "setUserId: context: " + context + " userId: " + userId);
    try
    {
      final Context localContext = AppContext.getAppContext(context);

      BackgroundTask localBackgroundTask = new BackgroundTask(true)
      {
        @Override
        public final void runTask() {
          ReportPrefs.putString(localContext, "uid", userId);
          HeaderBuilder.putField(localContext, Logger2.getAppKey(localContext), "u", userId);
        }
      };
      EventReporter.getExecutor(localContext).execute(localBackgroundTask);
    }
    catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "setUserId", localThrowable);
    }
  }

  /**
   * Runs on the caller's thread and updates header field "ch". The value is kept only in a static
   * field, which getChannel returns no matter which context is passed; it stays null until
   * setChannel is called.
   */
  public static void setChannel(Context context, String paramString)
  {
    Logger2.debug("QHStatAgent", "setChannel: context: " + context + " channel: " + paramString);
    try {
      channel = paramString;
      HeaderBuilder.putField(context, Logger2.getAppKey(context), "ch", channel);
    }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "setChannel", localThrowable);
    }
  }

  public static String getChannel(Context paramContext) {
    return channel;
  }

  /**
   * Returns null instead of throwing when Logger2.getM2 fails.
   */
  public static String getM2(Context context)
  {
    try
    {
      return Logger2.getM2(context);
    } catch (Throwable localThrowable) {
      Logger2.debug("QHStatAgent", "getM2", localThrowable);
    }
    return null;
  }

  /**
   * Calls init first. The flag takes effect for pause tasks that have not yet run.
   */
  public static void openActivityDurationTrack(Context context, boolean enabled)
  {
    Logger2.debug("QHStatAgent", "openActivityDurationTrack: context: " + context + "enabled: " + enabled);
    try {
      init(context);
      activityDurationTrack = enabled;
    }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "openActivityDurationTrack", localThrowable);
    }
  }

  /**
   * Adds a connectivity listener only on the first call. On each network change or screen-on it
   * checks the session and may send the app-start report.
   */
  @Deprecated
  public static void survivalFeedback(final Context context)
  {
    Logger2.debug("QHStatAgent", "survivalFeedback context: " + context);
    try {
      final Context localContext = AppContext.getAppContext(context);
      Logger2.debug("survivalFeedback", "registed=" + survivalRegistered);
      if (!survivalRegistered) {
    	ConnectivityReceiver.addListener(localContext,new ConnectivityReceiver.ConnectivityListener() {

			@Override
			public void onNetworkChanged(boolean networkIsAvailable, int networkClass) {
	         		  Logger2.debug("survivalFeedback", "onConnectivityChanged:networkIsAvailable="+networkIsAvailable+",networkClass="+networkClass);
	           		  updateNetworkState(networkIsAvailable,networkClass);

			}

			@Override
			public void onScreenOn(boolean networkIsAvailable, int networkClass) {
				Logger2.debug("survivalFeedback", "onScreenOn:networkIsAvailable="+networkIsAvailable+",networkClass="+networkClass);
    		    updateNetworkState(networkIsAvailable,networkClass);

			}
			private void updateNetworkState(boolean networkIsAvailable, int networkClass){

	              Logger2.debug("survivalFeedback", "当前网络名称：" + networkClass + ",networkIsAvailable:" + networkIsAvailable);

	              try {
	                SessionManager.checkSession(context, QHStatAgent.sessionStartTime);
	                // Manual and safe modes send nothing, and debug mode sends on every event.
	                if (QHConfig.isManualMode(localContext)) {
	                  return;
	                }
	                if (QHConfig.isSafeModel(localContext)) {
	                  return;
	                }

	                if (QHConfig.isDebugMode(localContext)) {
	                  Logger2.debug("survivalFeedback", "当前开启了调试模式");

	                  QHStatAgent.startSurvivalService(localContext);

	                  return;
	                }

	                // For networkClass -101 a report goes out only if none was sent today. For any
	                // other class it goes out when the survival interval has passed or none was
	                // sent today.
	                if (networkClass == -101) {
	                  if (!DateStore.isToday(localContext, DateStore.Key.SurvivalSendDate.name())) {
	                    QHStatAgent.startSurvivalService(localContext);
	                    return;
	                  }
	                }
	                else if ((DateStore.isIntervalPassed(localContext, DateStore.Key.SurvivalSendTime.name(), AppContext.getSurvivalInterval(localContext))) || (!DateStore.isToday(localContext, DateStore.Key.SurvivalSendDate.name()))) {
	                  QHStatAgent.startSurvivalService(localContext);
	                  return;
	                }
	              }
	              catch (Throwable localThrowable) {
	                Logger2.debug("QHStatAgent", "", localThrowable);
	              }

			}
			@Override
			public void onScreenOff() {
			}
    	  });
        survivalRegistered = true;
      }
    }
    catch (Throwable localThrowable)
    {
      Logger2.debug("QHStatAgent", "survivalFeedback", localThrowable);
    }
  }

  /**
   * Rejects a null context and a null or empty map. It converts the map to JSON and saves it on
   * the caller's thread. It differs from setSuperPropertiesOnce only in the flag passed to
   * Logger2.saveSuperProperties.
   */
  public static void setSuperProperties(Context paramContext, Map<String,String> paramMap)
  {
	if (paramContext == null || paramMap == null || paramMap.size() <= 0) {
		 Logger2.debug("QHStatAgent", "设置超级属性失败,请检查是否正确传入context、map集合中是否有元素存在");
	 	 return;
	}
    JSONObject localJSONObject = new JSONObject(paramMap);
    Logger2.saveSuperProperties(paramContext.getApplicationContext(), localJSONObject, false);
  }

  /**
   * Same checks and conversion as setSuperProperties, but passes true as the final flag.
   */
  public static void setSuperPropertiesOnce(Context paramContext, Map<String,String> paramMap)
  {
	if (paramContext == null || paramMap == null || paramMap.size() <= 0) {
	 Logger2.debug("QHStatAgent", "设置超级属性失败,请检查是否正确传入context、map集合中是否有元素存在");
	 return;
	}
    JSONObject localJSONObject = new JSONObject(paramMap);
    Logger2.saveSuperProperties(paramContext.getApplicationContext(), localJSONObject, true);
  }

  /**
   * Inside a BackgroundTask, removes one key from the QH_SDK_superProperties JSON file while
   * holding the "superProperties" FileLocker. A missing or empty file is left untouched. The lock
   * is released and closed in finally, even when reading or parsing fails.
   */
  public static void removeSuperProperties(Context paramContext, final String paramString)
  {
	if (paramContext == null || TextUtils.isEmpty(paramString)) {
	 Logger2.debug("QHStatAgent", "删除超级属性失败,请检查传入context、name的值");
	 return;
	}
	final Context str1=paramContext.getApplicationContext();
	final String str2=paramString;
	BackgroundTask localBackgroundTask = new BackgroundTask(false)
	{
	  @Override
	  public final void runTask()throws Throwable
	  {
		FileLocker localEventStore = null;
	    try {
	      localEventStore = FileLocker.forContext(str1, "superProperties");
	      localEventStore.lock();
	      String json = FileUtils2.readFile(FileUtils2.getDirPath(str1) + "QH_SDK_superProperties");
	      if (!TextUtils.isEmpty(json)) {
	        JSONObject localJSONObject = new JSONObject(json);
	        localJSONObject.remove(str2);
	        FileUtils2.writeFile(FileUtils2.getDirPath(str1) + "QH_SDK_superProperties", localJSONObject.toString());
	      }
	    }
	    catch (Throwable localThrowable2) {
	      Logger2.debug("QHStatAgent", "removeSuperProperties", localThrowable2);
	    }
	    finally {
	  	  if (localEventStore != null)
	  	  try {
	  	    localEventStore.unlock();
	  		localEventStore.close();
	  	  } catch (Throwable localThrowable1) {
	  		Logger2.debug("QHStatAgent", "fileLock unlock or close error", localThrowable1);
	  	  }
	  	  }

	  }
	};
    EventReporter.getExecutor(str1).execute(localBackgroundTask);
  }

  /**
   * Deletes the whole super-properties file under the same "superProperties" lock. The lock is
   * taken only if the file exists, so nothing is locked when there is nothing to delete.
   */
  public static void removeAllSuperProperties(Context paramContext)
  {
	if (paramContext == null) {
	 Logger2.debug("QHStatAgent", "删除超级属性失败,请检查传入context的值");
	 return;
	}
	final Context str1=paramContext.getApplicationContext();

	BackgroundTask localBackgroundTask = new BackgroundTask(false)
	{
	  @Override
	  public final void runTask()throws Throwable
	  {
		FileLocker eventStore=null;
		try {
		  File localFile = new File(FileUtils2.getDirPath(str1) + "QH_SDK_superProperties");
		  if (localFile.exists()) {
			eventStore=FileLocker.forContext(str1, "superProperties");
		    eventStore.lock();
		    FileUtils2.deleteFile(localFile);
		  }
  		}
  	    catch (Throwable localThrowable2) {
  	      Logger2.debug("QHStatAgent", "removeAllSuperProperties", localThrowable2);
  	    }
  	    finally {
  		  if (eventStore != null)
  		    try {
  		      eventStore.unlock();
  			  eventStore.close();
  		    } catch (Throwable localThrowable1) {
  			  Logger2.debug("QHStatAgent", "fileLock unlock or close error", localThrowable1);

  		    }

  		  }
	  }
	};
    EventReporter.getExecutor(str1).execute(localBackgroundTask);
  }

  /**
   * This and the three AB test methods below look up the ABTestManager instance for the current
   * app key, which is the key init passes to ABTestManager.init when automatic AB testing is on.
   */
  public static void setCustomLabels(Map<String, Object> labels) {
    Logger2.debug("QHStatAgent", "setCustomLabels labels: " + labels);
    ABTestManager.getInstance(Logger2.getAppKey(AppContext.getContext())).setCustomLabels(labels);
  }

  public static void onNewIntent(Intent intent) {
    Logger2.debug("QHStatAgent", "onNewIntent");
    ABTestManager.getInstance(Logger2.getAppKey(AppContext.getContext())).onNewIntent(intent);
  }

  public static void setListener(ABTestListener listener) {
    Logger2.debug("QHStatAgent", "setListener listener: " + listener);
    ABTestManager.getInstance(Logger2.getAppKey(AppContext.getContext())).setListener(listener);
  }

  public static ABTestSnapshot getSnapshot() {
    Logger2.debug("QHStatAgent", "getSnapshot ");
    return ABTestManager.getInstance(Logger2.getAppKey(AppContext.getContext())).getSnapshot();
  }

  /**
   * Returns a new, empty builder on each call.
   */
  public static ProfileBuilder getProfileBuilder()
  {
    return new ProfileBuilder();
  }

  /**
   * Ten extra tag slots, passed to ReportPrefs.putExtraTag and HeaderBuilder.putExtraTag.
   */
  public static enum ExtraTagIndex
  {
    i1, 
    i2, 
    i3, 
    i4, 
    i5, 
    i6, 
    i7, 
    i8, 
    i9, 
    i10;
  }

  /**
   * Levels 5 and 9 from the event control list map to L5 and L9. recordPage rebuilds a level from
   * its stored name with valueOf, so renaming a constant breaks the stored preference values.
   */
  public static enum DataUploadLevel
  {
    L1, L5, L9;
  }

  /**
   * The constant's name forms the preference key, "DataUploadLevelPage", that recordPage reads.
   */
  public static enum DataType
  {
    Page;
  }

  /**
   * A is the default for the public event methods. NONE is used by the register, account, pay and
   * order events.
   */
  public static enum SamplingPlan
  {
    A, 
    B, 
    NONE;
  }
  /**
   * Holds a profile id, a name, a property map, a tag set and a lock object; only its fields are
   * declared here.
   */
  public static final class ProfileBuilder
  {
    private final Object lock = new Object();
    private String profileId = null;
    private String profileName = null;
    private HashMap<String, String> properties = new HashMap();
    private HashSet<String> tags = new HashSet();
  }
}
