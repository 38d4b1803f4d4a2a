/*
 * Manages location and activity services for the whole process through one shared instance. It
 * counts how many callers obtained that instance, and only the last destroy call stops its
 * workers. Location requests become LocationTask objects: continuous ones are kept in
 * listenerTasks, keyed by listener, so they can be replaced, re-optioned or stopped, while
 * one-shot ones are started and not stored. A second part drives an AutoServiceClient for
 * activity, place and step data. Any request*Updates call creates and registers that client if it
 * is missing, startSRService configures and starts or stops it, and stopSRService releases it and
 * clears cached values. When the option asks for simulation, tab-separated lines from its data are
 * replayed to the same listeners on the main thread.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.qihoo.srautosdk.QSRAutoHistory;
import com.qihoo.srautosdk.SRAutoManager;
import com.norbelix.mobile.lbs.location.device.DeviceUtils2;
import com.norbelix.mobile.lbs.location.device.HotspotManager;
import com.norbelix.mobile.lbs.location.device.LocationLog;
import com.norbelix.mobile.lbs.location.engine.DefaultLocationEngine;
import com.norbelix.mobile.lbs.location.engine.LocationEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QHLocationManager {
   /**
    * Static signer shared by every init overload, setApiKey and startSRService, so keys set before
    * makeInstance are in place when the service client is built.
    */
   public static InitSigner instanceSign = new InitSigner();
   static QHLocation cachedLocation;
   private static QHLocationManager instance;
   /**
    * Static, so it outlives any one manager; package code writes it through setLastKnownLocation.
    */
   private static QHLocation lastKnownLocation;
   /**
    * Maps each listener to its continuous LocationTask; one-shot tasks are never put here.
    */
   private Map listenerTasks;
   private AutoServiceClient srService;
   QHSRClientOption srOption;
   private Handler handler;
   /**
    * Guarded by the class lock: makeInstance raises it and destroy lowers it.
    */
   private int refCount;
   /**
    * Makes startEngines start the hotspot manager and engine only once per manager.
    */
   private boolean locationStarted;
   private QHLocation currentLocation;
   private LocationRequest engineCallback;
   String srActivity;
   String srPlace;
   long srSteps;
   IQHSRListener srListener;
   IQHSRActivityListener srActivityListener;
   IQHSRUserPlaceListener srUserPlaceListener;
   IQHSRUserStepsListener srUserStepsListener;
   IQHSRFavoritePlaceListener srFavoritePlaceListener;
   IQHSRUseProfileListener srUseProfileListener;
   /**
    * Index of the next simulated line to replay; it stays -1 until startSRService loads simulation
    * data.
    */
   private int simulateIndex = -1;
   private String[] simulateLines;
   private Handler simulateHandler;
   /**
    * Set when an option asks for simulation and consumed once at the end of startSRService.
    */
   private boolean simulateRequested;
   private AutoServiceClient.IntentListener srCallback;
   HandlerThread locationThread;
   LocationManager systemLocationManager;
   LocationEngine locationEngine;
   final Context context;
   HotspotManager hotspotManager;

   /**
    * Called only from makeInstance with the application context. Logging is initialised before the
    * first log call. The "location" thread is started here because getHandler builds its Handler
    * on this thread's looper. The engine is created but not started; startEngines starts it.
    */
   private QHLocationManager(Context context) {
      this.listenerTasks = new HashMap();
      this.handler = null;
      this.refCount = 0;
      this.hotspotManager = null;
      this.locationStarted = false;
      this.srActivity = "";
      this.srPlace = "";
      this.srSteps = 0L;
      this.srListener = null;
      this.srActivityListener = null;
      this.srUserPlaceListener = null;
      this.srUserStepsListener = null;
      this.srFavoritePlaceListener = null;
      this.srUseProfileListener = null;
      this.simulateHandler = null;
      this.simulateRequested = false;
      this.srCallback = new IntentDispatcher(this);
      this.context = context;
      instanceSign.init(context, null, null, null);
      LocationLog.init();
      LocationLog.log("new LocationManager: version=" + getVersion());
      this.hotspotManager = new HotspotManager(context);
      this.locationThread = new HandlerThread("location");
      this.locationThread.start();
      // "location" is the value of Context.LOCATION_SERVICE.
      this.systemLocationManager = (LocationManager)context.getSystemService("location");
      this.locationEngine = new DefaultLocationEngine(context);
      LocationLog.log("location inited");
   }

   static void setLastKnownLocation(QHLocation location) {
      lastKnownLocation = location;
   }

   public static void enablePrivacyProtected(boolean privacyProtected) {
      HotspotManager.privacyMode = privacyProtected;
   }

   public static String getVersion() {
      return "4.2.3";
   }

   /**
    * Null or empty input gives 0 without parsing. Non-numeric input such as "abc" throws
    * NumberFormatException, which is logged and also gives 0.
    */
   private static int parseIntOrZero(String value) {
      try {
         if(TextUtils.isEmpty(value)) {
            return 0;
         }

         return Integer.parseInt(value);
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      }
   }

   /**
    * Unregisters the receivers before stopping the service. Clearing the field lets a later
    * request*Updates or startSRService build a fresh client.
    */
   private void releaseSRService() {
      if (this.srService != null) {
         this.srService.unregisterReceivers();
         this.srService.stopAutoService();
         this.srService = null;
      }
   }

   public static void init(Context context, String apiKey, String apiSecret) {
      instanceSign.setKeys(context, apiKey, apiSecret);
   }

   public static boolean init(Context context) {
      return instanceSign.init(context, null, null, null);
   }

   public static boolean init(Context context, String apiKey) {
      return instanceSign.init(context, apiKey, null, null);
   }

   public static boolean init(Context context, String apiKey, String apiSecret, String subSource) {
      return instanceSign.init(context, apiKey, apiSecret, subSource);
   }

   /**
    * A null or empty appKey returns false without touching the signer; otherwise the appKey is
    * stored before init runs.
    */
   public static boolean initQuickApp(Context context, String apiKey, String appKey) {
      if(appKey != null && appKey.length() != 0) {
         instanceSign.appKey = appKey;
         return instanceSign.init(context, apiKey, null, null);
      } else {
         return false;
      }
   }

   public static boolean isDebug() {
      return LocationLog.isDebug();
   }

   // Replays the next line of the simulated SR data and schedules the following one.
   final void scheduleSimulation() {
      try {
         // If simulation was switched off in the option, pending posts are cancelled and the chain
         // ends here.
         if(!this.srOption.isSRSimulate()) {
            if (this.simulateHandler != null) {
               this.simulateHandler.removeCallbacksAndMessages(null);
            }
            return;
         }

         // When the index passes the last line, or a line has fewer than five fields, nothing more
         // is posted, so the replay ends at that line.
         if (this.simulateIndex < this.simulateLines.length) {
            String[] fields = this.simulateLines[this.simulateIndex++].split("\t");
            if (fields.length >= 5) {
               int recordType = parseIntOrZero(fields[0]);
               int delayMillis = parseIntOrZero(fields[3]) * 1000;
               switch (recordType) {
                  case 0:
                     if (this.srOption.isSRActivity()) {
                        // Each simulated event carries a fixed position and a Location with an
                        // empty provider name, whatever the line contains.
                        Location location = new Location("");
                        location.setLongitude(116.490821D);
                        location.setLatitude(39.983215D);
                        int activityType = parseIntOrZero(fields[2]);
                        long now = System.currentTimeMillis();
                        QMotionActivity activity = new QMotionActivity(activityType, 95, now, location);
                        activity.setAddress(fields[4]);
                        Intent intent = new Intent();
                        intent.setPackage(this.context.getPackageName());
                        intent.setAction("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE");
                        intent.putExtra("com.qihoo.srautosdk.activity_state", activity);
                        // Both the combined listener and the activity-specific listener receive
                        // the same object, and either may be null.
                        if (this.srListener != null) {
                           this.srListener.onReceiveActivity(activity);
                        }

                        if (this.srActivityListener != null) {
                           this.srActivityListener.onReceive(activity);
                        }
                     }
                     break;
                  case 1:
                     // Place lines are replayed only when places are enabled, just as activity
                     // lines need activity enabled; the delay below is still applied either way.
                     if (this.srOption.isSRPlaces()) {
                        Location location = new Location("");
                        location.setLongitude(116.490821D);
                        location.setLatitude(39.983215D);
                        int status = parseIntOrZero(fields[1]);
                        int placeType = parseIntOrZero(fields[2]);
                        long now = System.currentTimeMillis();
                        QUserPlace place = new QUserPlace(placeType, 95, now, location);
                        place.setAddress(fields[4]);
                        place.setStatus(status);
                        Intent intent = new Intent();
                        intent.setPackage(this.context.getPackageName());
                        intent.setAction("com.qihoo.srautosdk.intent.USER_PLACE_UPDATE");
                        intent.putExtra("com.qihoo.srautosdk.user_place", place);
                        if (this.srListener != null) {
                           this.srListener.onReceiveUserPlace(place);
                        }

                        if (this.srUserPlaceListener != null) {
                           this.srUserPlaceListener.onReceive(place);
                        }
                     }
                     break;
                  default:
                     break;
               }

               // The next step is posted on the main looper after this line's delay, so the
               // listeners are called on the main thread.
               this.simulateHandler = new Handler(Looper.getMainLooper());
               this.simulateHandler.postDelayed(new ManagerRunnable(this), delayMillis);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Uses the class lock, the same one makeInstance and destroy hold, so the count changes
    * atomically with the instance field.
    */
   private void incrementRef() {
      synchronized (QHLocationManager.class) {
         this.refCount++;
      }
   }

   /**
    * If an instance exists, its count is raised and it is returned even when context is null. With
    * no instance, a null context returns null. If construction throws, the error is logged and
    * null is returned, because instance stays unset. For example, two makeInstance calls followed
    * by one destroy leave the count at 1 and the manager running.
    */
   public static QHLocationManager makeInstance(Context context) {
      synchronized (QHLocationManager.class) {
         if(instance != null) {
            instance.incrementRef();
            return instance;
         }

         if(context == null) {
            return null;
         }

         try {
            instance = new QHLocationManager(context.getApplicationContext());
            instance.incrementRef();
         } catch (Throwable e) {
            e.printStackTrace();
         }

         return instance;
      }
   }

   /**
    * The static scan timeouts are written before the lookup, so they change even when an existing
    * instance is returned.
    */
   public static QHLocationManager makeInstance(Context context, int scanMinTimeout, int scanTimeout, int fastScanTimeout) {
      HotspotManager.scanMinTimeout = scanMinTimeout;
      HotspotManager.scanTimeout = scanTimeout;
      HotspotManager.fastScanTimeout = fastScanTimeout;
      return makeInstance(context);
   }

   public static void setDebug(boolean debug) {
      LocationLog.setDebug(debug);
   }

   public static void setOAID(String oaid) {
      DeviceUtils2.setOaid(oaid);
   }

   public static void setQihooID(String qihooId) {
      DeviceUtils2.setExtraId(qihooId);
   }

   /**
    * A null value is ignored; any other value replaces the shared host used by NetLocationClient.
    */
   public static void setURI_Authority(String authority) {
      if(authority != null) {
         try {
            NetLocationClient.host = authority;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public static void setURI_Path(String path) {
      if(path != null) {
         try {
            NetLocationClient.path = path;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Accepts only http or https, ignoring case, and stores the value as given, so "HTTPS" is kept
    * as "HTTPS"; anything else is ignored.
    */
   public static void setURI_Scheme(String scheme) {
      if(scheme != null) {
         try {
            if(scheme.toLowerCase().equals("http") || scheme.toLowerCase().equals("https")) {
               NetLocationClient.scheme = scheme;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   protected final QHSRClientOption getSRClientOption() {
      return this.srOption;
   }

   /**
    * Stores the latest location and request, which getCurrentLocation and getEngineCallback hand
    * back later.
    */
   final void bindEngine(QHLocation location, LocationRequest request) {
      this.currentLocation = location;
      this.engineCallback = request;
   }

   /**
    * isHome true tags the point "home"; false tags it "company".
    */
   public void addOftenLoc(double latitude, double longitude, String name, boolean isHome) {
      NetLocationClient.addPoiParam(latitude, longitude, name, isHome ? "home" : "company");
   }

   protected final String getSRActivity() {
      return this.srActivity;
   }

   protected final String getSRPlace() {
      return this.srPlace;
   }

   protected final long getSRSteps() {
      return this.srSteps;
   }

   /**
    * Lowers the count first and returns while other holders remain, so only the last caller tears
    * anything down.
    */
   public synchronized void destroy() {
      synchronized (QHLocationManager.class) {
         this.refCount--;
         if(this.refCount > 0) {
            return;
         }

         // Cleared while the count is held, so makeInstance cannot hand out this manager again.
         if(this == instance) {
            instance = null;
         }
      }

      try {
         // Each task is stopped in its own try, so one failing stop does not skip the rest.
         for (Map.Entry entry : (Set<Map.Entry>) this.listenerTasks.entrySet()) {
            try {
               ((LocationTask) entry.getValue()).stop();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         this.listenerTasks.clear();
         if(this.hotspotManager != null) {
            this.hotspotManager.stop();
         }

         if(this.locationThread != null) {
            this.locationThread.quit();
         }

         this.locationEngine.stop();
         LocationLog.log("QHLocationManager did destoryed");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Kept in a separate try, so the service client is released even if the cleanup above threw.
      try {
         this.releaseSRService();
         this.srCallback = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Fills only the gaps. The place is queried only when places are enabled and none is cached,
    * and steps are read only when the cached count is 0. queryCurrentPlaceType just sends a
    * request, so srPlace is not set here.
    */
   protected final synchronized void refreshSRState() {
      try {
         if(this.srOption != null && this.srOption.isSRPlaces() && TextUtils.isEmpty(this.srPlace)) {
            this.queryCurrentPlaceType();
         }

         if(this.srOption != null && this.srOption.isSRSteps() && this.srSteps == 0L) {
            this.srSteps = this.getLatestStepsnum();
         }
      } catch (Exception e) {
         System.out.println("querySRCurrentState: " + e.toString());
      }

   }

   /**
    * Guarded by locationStarted, so repeated calls do not restart the hotspot manager or the
    * engine.
    */
   final void startEngines() {
      if(!this.locationStarted) {
         this.hotspotManager.start();
         this.locationEngine.start();
         this.locationStarted = true;
      }

   }

   final QHLocation getCurrentLocation() {
      return this.currentLocation;
   }

   /**
    * Returns 0 when no service client exists, the same result as a day with no steps.
    */
   public synchronized long getChooseDayStepsnum(long dayTime) {
      return this.srService == null?0L:this.srService.autoSdk.getStepsnum(dayTime);
   }

   public Context getContext() {
      return this.context;
   }

   /**
    * Created lazily on the "location" thread's looper, so work posted here runs off the main
    * thread.
    */
   public Handler getHandler() {
      if(this.handler == null) {
         this.handler = new Handler(this.locationThread.getLooper());
      }

      return this.handler;
   }

   public HotspotManager getHotspotManager() {
      return this.hotspotManager;
   }

   public QHLocation getLastKnownLocation() {
      return lastKnownLocation;
   }

   /**
    * Returns an empty string when no service client exists.
    */
   public synchronized String getLatestActivity() {
      return this.srService == null?"":QSRAutoHistory.getInstance(this.srService.context).getLastActivity().getActivityName();
   }

   public synchronized String getLatestPlace() {
      return this.srService == null?"":QUserPlace.getPlaceTypeName(QSRAutoHistory.getInstance(this.srService.context).getLastPlace().getType());
   }

   public synchronized long getLatestStepsnum() {
      return this.srService == null?0L:this.srService.autoSdk.getStepsnum(System.currentTimeMillis());
   }

   /**
    * Returns null when no service client exists. The overload below uses the given context but
    * still needs a client to exist.
    */
   public synchronized Map getSRStackTopPackageNameList(long startTime, long endTime) {
      return this.srService == null?null:SRAutoManager.getAppUsage(startTime, endTime, this.srService.context);
   }

   public synchronized Map getSRStackTopPackageNameList(long startTime, long endTime, Context context) {
      return this.srService == null?null:SRAutoManager.getAppUsage(startTime, endTime, context);
   }

   final LocationRequest getEngineCallback() {
      return this.engineCallback;
   }

   /**
    * Sends an explicit intent to the service class in this app's package. The result comes back
    * later through the registered receivers, not as a return value. Without a client, nothing is
    * sent.
    */
   public synchronized void queryCurrentPlaceType() {
      if(this.srService != null) {
         AutoServiceClient client = this.srService;
         Intent intent = new Intent();
         intent.setAction("com.qihoo.srautosdk.intent.QUERY_CURRENT_PLACE_TYPE");
         intent.setClassName(client.context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
         client.context.startService(intent);
      }

   }

   public synchronized void queryFavoritePlaces() {
      if(this.srService != null) {
         AutoServiceClient client = this.srService;
         Intent intent = new Intent();
         intent.setAction("com.qihoo.srautosdk.intent.QUERY_FAVORITE_PLACE");
         intent.setClassName(client.context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
         client.context.startService(intent);
      }

   }

   public synchronized void queryUserProfile() {
      if(this.srService != null) {
         AutoServiceClient client = this.srService;
         Intent intent = new Intent();
         intent.setAction("com.qihoo.srautosdk.intent.QUERY_USER_PROFILE");
         intent.setClassName(client.context.getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
         client.context.startService(intent);
      }

   }

   /**
    * Clears the combined listener whatever argument is passed.
    */
   public synchronized void removeSRUpdates(IQHSRListener listener) {
      this.srListener = null;
   }

   /**
    * A listener with no continuous task is a no-op. Removing the task before stopping it keeps the
    * map free of stopped tasks.
    */
   public synchronized void removeUpdates(IQHLocationListener listener) {
      try {
         LocationTask task = (LocationTask)this.listenerTasks.remove(listener);
         if(task != null) {
            task.stop();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * A null option or listener throws, with both values in the message. A non-continuous option
    * goes to requestOnceLocation. A continuous one replaces any task already held for the same
    * listener, so each listener has at most one continuous task.
    */
   public synchronized void requestLocationUpdates(QHLocationClientOption option, IQHLocationListener listener, Looper looper) {
      if(option == null || listener == null) {
         throw new NullPointerException("option=" + option + ",listener=" + listener);
      }

      if(!option.isContinuous()) {
         this.requestOnceLocation(option, listener, looper);
      } else {
         try {
            if(this.listenerTasks.containsKey(listener)) {
               this.removeUpdates(listener);
            }

            LocationTask task = new LocationTask(listener, option, this, looper);
            task.onceLocationMode = false;
            this.listenerTasks.put(listener, task);
            task.start();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * The task is not stored, so removeUpdates and resetGpsOption cannot reach it after it starts.
    */
   public void requestOnceLocation(QHLocationClientOption option, IQHLocationListener listener, Looper looper) {
      if(option == null || listener == null) {
         throw new NullPointerException("option=" + option + ",listener=" + listener);
      }

      try {
         LocationTask task = new LocationTask(listener, option, this, looper);
         task.onceLocationMode = true;
         task.start();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Each request*Updates method fills one listener slot, replacing any earlier listener. If no
    * client exists, it creates and registers one but does not start the service; startSRService
    * does that.
    */
   public synchronized void requestSRActivityUpdated(IQHSRActivityListener listener) {
      this.srActivityListener = listener;
      if(this.srService == null) {
         this.srService = new AutoServiceClient(this.getContext(), this.srCallback);
         this.srService.registerReceivers();
      }

   }

   public synchronized void requestSRFavaritePlaceUpdates(IQHSRFavoritePlaceListener listener) {
      this.srFavoritePlaceListener = listener;
      if(this.srService == null) {
         this.srService = new AutoServiceClient(this.getContext(), this.srCallback);
         this.srService.registerReceivers();
      }

   }

   public synchronized void requestSRUpdates(IQHSRListener listener) {
      this.srListener = listener;
      if(this.srService == null) {
         this.srService = new AutoServiceClient(this.getContext(), this.srCallback);
         this.srService.registerReceivers();
      }

   }

   public synchronized void requestSRUseProfileUpdates(IQHSRUseProfileListener listener) {
      this.srUseProfileListener = listener;
      if(this.srService == null) {
         this.srService = new AutoServiceClient(this.getContext(), this.srCallback);
         this.srService.registerReceivers();
      }

   }

   public synchronized void requestSRUserPlaceUpdates(IQHSRUserPlaceListener listener) {
      this.srUserPlaceListener = listener;
      if(this.srService == null) {
         this.srService = new AutoServiceClient(this.getContext(), this.srCallback);
         this.srService.registerReceivers();
      }

   }

   public synchronized void requestSRUserStepsUpdates(IQHSRUserStepsListener listener) {
      this.srUserStepsListener = listener;
      if(this.srService == null) {
         this.srService = new AutoServiceClient(this.getContext(), this.srCallback);
         this.srService.registerReceivers();
      }

   }

   /**
    * Throws on null arguments. A listener without a continuous task is ignored.
    */
   public synchronized void resetGpsOption(QHLocationClientOption newOption, IQHLocationListener listener) {
      if (newOption == null || listener == null) {
         throw new NullPointerException("option=" + newOption + ",listener=" + listener);
      }

      try {
         LocationTask task = (LocationTask)this.listenerTasks.get(listener);
         if(task == null) {
            return;
         }

         task.updateOption(newOption);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Unlike resetGpsOption, null arguments are silently ignored. Only the indoor flag is copied
    * into the task's existing option.
    */
   public synchronized void resetIndoorLocOption(QHLocationClientOption option, IQHLocationListener listener) {
      if(option != null && listener != null) {
         try {
            LocationTask task = (LocationTask)this.listenerTasks.get(listener);
            if(task == null) {
               return;
            }

            task.option.setIndoorLoc(option.isIndoorLoc());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Sets a new key and passes null for the secret.
    */
   public void setApiKey(String newApiKey) {
      try {
         instanceSign.setKeys(this.context, newApiKey, null);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void setHostUrl(String hostUrl) {
   }

   /**
    * Stored on the hotspot manager as its source tag.
    */
   public void setUserId(String userId) {
      this.hotspotManager.sourceTag = userId;
   }

   /**
    * For a new client, the service is built only if activity, places or steps is enabled; the keys
    * and option flags are copied in before the receivers are registered and the service starts.
    * For an existing client, cached values of disabled features are cleared, and when all three
    * features are off the alarm is forced off and the service is stopped. A null option throws
    * inside the try and is only logged.
    */
   public synchronized void startSRService(QHSRClientOption option) {
      try {
         if (option.isSRSimulate()) {
            this.simulateRequested = true;
         }

         this.srOption = option;
         if (this.srService == null) {
            if (this.srOption.isSRActivity() || this.srOption.isSRPlaces() || this.srOption.isSRSteps()) {
               this.srService = new AutoServiceClient(this.getContext(), this.srCallback);
               AutoServiceClient client = this.srService;
               client.apiKey = instanceSign.getApiKey();
               client.apiSecret = instanceSign.getApiSecret();
               client.isDebug = this.srOption.isSRDebug();
               client.isForeground = this.srOption.isSRForeground();
               client.isAlarm = this.srOption.isSRAlarm();
               client.needPlace = this.srOption.isSRPlaces();
               client.needSteps = this.srOption.isSRSteps();
               client.extras = this.srOption.getSRExtras();
               client.registerReceivers();
               client.startAutoService();
            }
         } else {
            if (!this.srOption.isSRActivity()) {
               this.srActivity = "";
            }

            if (!this.srOption.isSRPlaces()) {
               this.srPlace = "";
            }

            if (!this.srOption.isSRSteps()) {
               this.srSteps = 0L;
            }

            AutoServiceClient client = this.srService;
            client.isDebug = this.srOption.isSRDebug();
            client.isForeground = this.srOption.isSRForeground();
            if (!this.srOption.isSRActivity() && !this.srOption.isSRPlaces() && !this.srOption.isSRSteps()) {
               client.isAlarm = false;
            } else {
               client.isAlarm = this.srOption.isSRAlarm();
            }

            client.needPlace = this.srOption.isSRPlaces();
            client.needSteps = this.srOption.isSRSteps();
            client.extras = this.srOption.getSRExtras();
            if (!this.srOption.isSRActivity() && !this.srOption.isSRPlaces() && !this.srOption.isSRSteps()) {
               client.stopAutoService();
            } else {
               client.startAutoService();
            }
         }

         if (this.simulateRequested) {
            this.simulateRequested = false;
            if (this.srOption.isSRSimulate()) {
               if (this.simulateHandler != null) {
                  this.simulateHandler.removeCallbacksAndMessages(null);
               }

               // Restarts the replay from the first line, split on CRLF. For example,
               // "0\t0\t2\t5\tA\r\n1\t1\t3\t0\tB" yields two lines: an activity of type 2 is sent
               // at once, and the place line follows 5000 ms later.
               String simulateData = this.srOption.getSRSimulateData();
               if (!TextUtils.isEmpty(simulateData)) {
                  this.simulateIndex = 0;
                  this.simulateLines = simulateData.split("\r\n");
                  this.scheduleSimulation();
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Releases the client and clears the option and cached values, so later getters see "" or 0 and
    * refreshSRState does nothing.
    */
   public synchronized void stopSRService() {
      try {
         this.releaseSRService();
         this.srOption = null;
         this.srActivity = "";
         this.srPlace = "";
         this.srSteps = 0L;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public interface IQHSRUseProfileListener {
      void onReceive(final QUserProfile profile);
   }

   public interface IQHSRFavoritePlaceListener {
      void onReceive(QFavoritePlace[] places, boolean updated);
   }

   /**
    * Combined callback for every kind of update; the simulation calls onReceiveActivity and
    * onReceiveUserPlace.
    */
   public interface IQHSRListener {
      void onReceiveActivity(final QMotionActivity activity);

      void onReceiveCurrentPlaceType(int placeType);

      void onReceiveFavaritePlace(QFavoritePlace[] places, boolean updated);

      void onReceiveSteps(long steps);

      void onReceiveUpdateDebug(QMotionActivity[] activities);

      void onReceiveUserPlace(final QUserPlace place);

      void onReceiveUserProfile(final QUserProfile profile);
   }

   public interface IQHSRActivityListener {
      void onReceive(final QMotionActivity activity);
   }

   public interface IQHSRUserPlaceListener {
      void onReceive(final QUserPlace place);
   }

   public interface IQHSRUserStepsListener {
      void onReceive(long steps);
   }
}
