package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The start (./run): runs the app in Robolectric from the manifest's Application and launcher
 * activity, follows each activity and service the app starts (as Android does: a running
 * singleTask or singleTop activity gets the new intent), answers the app's permission requests,
 * draws the window at each step, prints the screen as text (with each map's camera, the posted
 * notifications and what the speaker says and plays) and reads commands on stdin, one a line:
 * screen, tap <id-name|text>, tap notification <title> [<action>], press <id-name|text>,
 * drag <id> <dx> <dy>, swipe <id> left|right, type <id-name> <text>, back, wait <ms>,
 * gps <lat> <lng>, wifi <bssid>..., screen-off, unlock, motion still|walk|drive <seconds>,
 * push [vivo|oppo] <title>|<text>|<jumpData>, deny <permission>, launch, open <uri>,
 * shot <file.png>, quit. It is the host's part only: the app's own code does all the rest. Named
 * so that surefire does not take it for a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppRunner.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ComponentName, Service> services = new HashMap<>();
    private final Set<String> denied = new HashSet<>();
    private final Random random = new Random();
    private Location lastFix;
    private boolean screenOn = true;
    private int startId;
    private long lastDraw;
    private int toastsSeen;
    private int outboxSeen;

    @Test
    public void session() throws Exception {
        AppHost.prepare(app());
        launch();
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (Throwable t) {
                System.out.println("! " + t);
            }
            settle(300);
            printScreen();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "screen":
                break;
            case "tap":
                if (rest.startsWith("notification ")) {
                    tapNotification(rest.substring(13).trim());
                } else {
                    tap(rest);
                }
                break;
            case "press":
                touch(find(rest), 0, 0, ViewConfiguration.getLongPressTimeout() + 100, 0);
                break;
            case "drag": {
                String[] d = rest.split("\\s+");
                touch(find(d[0]), Float.parseFloat(d[1]), Float.parseFloat(d[2]), 50, 10);
                break;
            }
            case "swipe": {
                View view = find(words[1]);
                touch(view, view.getWidth() * 0.6f * ("left".equals(words[2]) ? -1 : 1), 0, 0, 5);
                break;
            }
            case "type": {
                View view = find(words[1]);
                if (!(view instanceof EditText)) {
                    throw new IllegalArgumentException("no text field " + words[1]);
                }
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            case "gps":
                gps(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                break;
            case "wifi":
                wifi(rest.split("\\s+"));
                break;
            case "screen-off":
                screen(false);
                app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                break;
            case "unlock":
                screen(true);
                app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
                if (!stack.isEmpty()) {
                    resume(stack.get(stack.size() - 1));
                }
                break;
            case "motion":
                motion(words[1], Integer.parseInt(words[2]));
                break;
            case "push":
                if (words.length > 2 && (words[1].equals("vivo") || words[1].equals("oppo"))) {
                    pushThrough(words[1], words[2].split("\\|", 3));
                } else {
                    push(rest.split("\\|", 3));
                }
                break;
            case "deny":
                denied.add(rest);
                shadowOf(app()).denyPermissions(rest);
                break;
            case "launch":
                launch();
                break;
            case "open": {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rest));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app().startActivity(intent);
                break;
            }
            case "shot":
                shot(words[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** A tap on the app's icon: the launcher activity starts in the running process. */
    private void launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Starts an activity the way the system would: resolved from the manifest, then brought up; a
     * running singleTask (or singleInstance) activity, the running top of a singleTop one, or one
     * asked to the front gets the intent in onNewIntent instead.
     */
    private void start(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            answer(intent);
            return;
        }
        Intent resolved = new Intent(intent);
        ResolveInfo info = app().getPackageManager().resolveActivity(resolved, 0);
        if (info == null) {
            System.out.println("! no activity for " + intent);
            return;
        }
        resolved.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            int running = -1;
            for (int i = 0; i < stack.size(); i++) {
                running = stack.get(i).get().getClass() == type && !stack.get(i).get().isFinishing() ? i : running;
            }
            int mode = info.activityInfo.launchMode;
            boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            boolean top = running == stack.size() - 1 && (mode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (resolved.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            if (running >= 0 && (singleTask || top || (resolved.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)) {
                ActivityController<? extends Activity> controller = stack.get(running);
                for (int i = running + 1; singleTask && i < stack.size(); i++) {
                    stack.get(i).get().finish();
                }
                if (!singleTask && running < stack.size() - 1) {
                    pause(stack.get(stack.size() - 1));
                    stack.remove(running);
                    stack.add(controller);
                }
                controller.newIntent(resolved);
                System.out.println("* new intent for " + type.getName());
                if (!singleTask || running == stack.size() - 1) {
                    resume(controller);
                }
                return;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, resolved);
            if (!stack.isEmpty()) {
                pause(stack.get(stack.size() - 1));
            }
            stack.add(controller);
            controller.setup();
            System.out.println("* started " + type.getName());
        } catch (Throwable t) {
            System.out.println("! could not start " + resolved.getComponent().getClassName() + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    /** Pauses an activity and marks its record paused, as the system's activity thread does. */
    private static void pause(ActivityController<? extends Activity> controller) {
        if (!paused(controller.get(), null)) {
            controller.pause();
            paused(controller.get(), true);
        }
    }

    private static void resume(ActivityController<? extends Activity> controller) {
        if (paused(controller.get(), null)) {
            controller.resume();
            paused(controller.get(), false);
        }
    }

    /** Reads the paused flag of the activity's record in the activity thread, or sets it when set isn't null. */
    private static boolean paused(Activity activity, Boolean set) {
        Object thread = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                AppRunner.class.getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
        Map<?, ?> records = ReflectionHelpers.getField(thread, "mActivities");
        for (Object record : records.values()) {
            if (ReflectionHelpers.getField(record, "activity") == activity) {
                if (set != null) {
                    ReflectionHelpers.setField(record, "paused", set);
                }
                return ReflectionHelpers.getField(record, "paused");
            }
        }
        return false;
    }

    /** Lets time pass: the main looper runs, background threads get real time, started activities come up. */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            draw();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Brings up what the app started, answers what it asked, and drops what it finished. */
    private void follow() {
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            start(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            for (Intent next; (next = shadowOf(c.get()).getNextStartedActivity()) != null; ) {
                start(next);
            }
        }
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            startService(next);
        }
        for (Intent next; (next = shadowOf(app()).getNextStoppedService()) != null; ) {
            Service service = services.remove(next.getComponent());
            if (service != null) {
                service.onDestroy();
                System.out.println("* stopped " + service.getClass().getName());
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                try {
                    c.pause().stop().destroy();
                } catch (Throwable ignored) {
                    // already past those states
                }
                System.out.println("* finished " + c.get().getClass().getName());
                if (i == stack.size() && i > 0 && screenOn) {
                    resume(stack.get(i - 1));
                }
            }
        }
    }

    /** The system's permission dialog: the user allows what was asked, unless `deny` said otherwise. */
    private void answer(Intent request) {
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean allow = !denied.contains(permissions[i]);
            if (allow) {
                shadowOf(app()).grantPermissions(permissions[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            System.out.println("* asks " + permissions[i] + ": " + (allow ? "allowed" : "denied"));
        }
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Runs a service the app started, as Android does: created once (the same instance its binds
     * reach: Robolectric's real bound service of that component), then given each start.
     */
    private void startService(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
        if (info == null || !app().getPackageName().equals(info.serviceInfo.packageName)) {
            return;
        }
        ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Map<ComponentName, Object> bound = ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
        Object record = bound.get(name);
        if (record != null && ReflectionHelpers.<Map<?, ?>>getField(record, "binders").containsKey(new Intent.FilterComparison(intent))) {
            return; // a bind, which the bound service answered
        }
        Service service = services.get(name);
        if (service == null && record != null) {
            service = ReflectionHelpers.getField(record, "service");
        }
        try {
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                record = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(AppRunner.class.getClassLoader(),
                        "org.robolectric.shadows.RealBoundServices$ServiceRecord"), ReflectionHelpers.ClassParameter.from(ComponentName.class, name));
                ReflectionHelpers.setField(record, "service", service);
                bound.put(name, record);
            }
            if (services.put(name, service) == null) {
                System.out.println("* service " + name.getClassName());
            }
            service.onStartCommand(intent, 0, ++startId);
        } catch (Throwable t) {
            System.out.println("! could not start " + name.getClassName() + ": " + t);
        }
    }

    /** A fix from the GPS, seen by eight satellites, with its speed and bearing from the previous fix. */
    private void gps(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (lastFix != null && fix.getElapsedRealtimeNanos() > lastFix.getElapsedRealtimeNanos()) {
            fix.setSpeed(lastFix.distanceTo(fix) * 1e9f / (fix.getElapsedRealtimeNanos() - lastFix.getElapsedRealtimeNanos()));
            fix.setBearing((lastFix.bearingTo(fix) + 360) % 360);
        }
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        ((ShadowGpsStatusLocationManager) Shadow.extract(lm)).simulateSatellites(8);
        shadowOf(lm).simulateLocation(fix);
        lastFix = fix;
    }

    /** The hotspots a Wi-Fi scan finds, as the Wi-Fi service reports them. */
    private void wifi(String[] bssids) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        for (String bssid : bssids) {
            ScanResult hotspot = new ScanResult();
            hotspot.BSSID = bssid;
            hotspot.SSID = "hotspot-" + scan.size();
            hotspot.level = -50 - 5 * scan.size();
            hotspot.timestamp = SystemClock.elapsedRealtime() * 1000;
            scan.add(hotspot);
        }
        shadowOf(wifi).setScanResults(scan);
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** The screen goes off (the activity on it pauses) or on. */
    private void screen(boolean on) {
        screenOn = on;
        if (!on && !stack.isEmpty()) {
            pause(stack.get(stack.size() - 1));
        }
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(!on);
    }

    /**
     * The phone moves as the user does for that long: accelerometer samples every 200 ms whose
     * magnitude barely varies (still), varies a little (a car's shaking) or a lot (steps), with the
     * magnetometer's and a free proximity sensor's readings; after a `gps` fix, the GPS follows
     * the walk (1.4 m/s) or the drive (15 m/s) once a second.
     */
    private void motion(String kind, int seconds) throws InterruptedException {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        double spread = "still".equals(kind) ? 0.05 : "drive".equals(kind) ? 0.6 : "walk".equals(kind) ? 3 : -1;
        double speed = "drive".equals(kind) ? 15 : "walk".equals(kind) ? 1.4 : 0;
        if (spread < 0) {
            throw new IllegalArgumentException("still, walk or drive");
        }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
                .setValues(new float[]{proximity.getMaximumRange()}).build(), proximity);
        for (int i = 0; i < seconds * 5; i++) {
            float swing = "walk".equals(kind) ? (float) (spread * Math.sin(i * Math.PI / 2.5)) : 0;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{noise(spread),
                            9.8f + swing + noise(spread), noise(spread)}).build(), accelerometer);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[]{0f, 20f, -40f}).build(), magnetometer);
            // a phone that moves reports it by GPS too, once a second, from the last fix on
            if (i % 5 == 4 && speed > 0 && lastFix != null) {
                double bearing = Math.toRadians(lastFix.hasBearing() ? lastFix.getBearing() : 45);
                gps(lastFix.getLatitude() + speed * Math.cos(bearing) / 111320,
                        lastFix.getLongitude() + speed * Math.sin(bearing) / (111320 * Math.cos(Math.toRadians(lastFix.getLatitude()))));
            }
            // the phone's time and the recognizer's threads both go on for the 200 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
            follow();
        }
    }

    private float noise(double spread) {
        return (float) (random.nextGaussian() * spread);
    }

    /** A message from the push server, handed to the push stand-in's hub. */
    private void push(String[] parts) {
        if (parts.length < 2) {
            throw new IllegalArgumentException("push <title>|<text>|<jumpData>");
        }
        PushMessageModel message = new PushMessageModel();
        message.messageId = "push-" + System.currentTimeMillis();
        message.messageType = PushMessageModel.TYPE_NOTIFICATION_ARRIVED;
        message.messageSource = "qihoo";
        message.title = parts[0];
        message.description = parts[1];
        message.content = parts[1];
        message.jumpData = parts.length > 2 ? parts[2] : null;
        message.laterAction = 1;
        PushMessageManager.getInstance().sendMessage(app(), message);
    }

    /**
     * A notification message through a maker's push service, which posts it itself. Its tap sends
     * what that service sends: vivo's client its click broadcast to the app's receiver, opening the
     * app (vivo_notify_effect 1), with the keys of the jump data as the message's parameters (none
     * without jump data); OPPO's service the app's landing activity with the message's extras,
     * opening the app (oppo_click_action_type 0).
     */
    private void pushThrough(String maker, String[] parts) throws Exception {
        if (parts.length < 2) {
            throw new IllegalArgumentException("push vivo|oppo <title>|<text>|<jumpData>");
        }
        String id = maker + "-" + System.currentTimeMillis();
        String jumpData = parts.length > 2 ? parts[2] : "";
        PendingIntent tap;
        if (maker.equals("vivo")) {
            Intent click = new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app().getPackageName())
                    .putExtra("type", "notification_clicked").putExtra("skip_content", new JSONObject()
                            .put("message_id", id).put("title", parts[0]).put("description", parts[1])
                            .put("jump_data", jumpData).put("vivo_notify_effect", "1").toString());
            JSONArray entries = new JSONArray(jumpData.isEmpty() ? "[]" : jumpData);
            Bundle params = new Bundle();
            for (int i = 0; i < entries.length(); i++) {
                for (Iterator<String> keys = entries.getJSONObject(i).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.putString(key, entries.getJSONObject(i).getString(key));
                }
            }
            tap = PendingIntent.getBroadcast(app(), id.hashCode(), params.isEmpty() ? click : click.putExtra("params", params),
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            tap = PendingIntent.getActivity(app(), id.hashCode(), new Intent().setClassName(app(), "com.taldalor.TaldaLorActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("message_id", id).putExtra("title", parts[0])
                    .putExtra("description", parts[1]).putExtra("jump_data", jumpData)
                    .putExtra("oppo_click_action_type", "0"), PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(maker, maker, NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id.hashCode(), new Notification.Builder(app(), maker).setSmallIcon(app().getApplicationInfo().icon)
                .setContentTitle(parts[0]).setContentText(parts[1]).setContentIntent(tap).setAutoCancel(true).build());
    }

    private static List<StatusBarNotification> notifications() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<StatusBarNotification> shown = new ArrayList<>();
        Collections.addAll(shown, shadowOf(manager).getActiveNotifications());
        return shown;
    }

    /**
     * A tap on a posted notification: its content intent goes out, and an auto-cancel one goes away;
     * or, after its title, the title of one of its actions: that action's intent goes out.
     */
    private void tapNotification(String target) throws Exception {
        for (StatusBarNotification posted : notifications()) {
            Notification notification = posted.getNotification();
            String title = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            for (Notification.Action action : actions(notification)) {
                if (target.equals(title + " " + action.title)) {
                    action.actionIntent.send();
                    return;
                }
            }
            if (target.equals(title)) {
                notification.contentIntent.send();
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(posted.getTag(), posted.getId());
                }
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + target);
    }

    private static Notification.Action[] actions(Notification notification) {
        return notification.actions == null ? new Notification.Action[0] : notification.actions;
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // A dialog of an activity under the current one is covered by it
            Activity owner = ownerOf(dialog);
            if (dialog.isShowing() && (owner == null || owner == current())) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity ownerOf(Dialog dialog) {
        for (Context c = dialog.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
        }
        return dialog.getOwnerActivity();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /** The window a finger or a key reaches: the dialog on top, else the activity's. */
    private View top() {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            throw new IllegalStateException("nothing on screen");
        }
        return roots.get(0);
    }

    /** BACK, as the key gives it: down and up to the top window. */
    private void back() {
        View top = top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A tap, as a finger gives it, on the top window only: the nearest clickable view from the one
     * touched gets the click (none if it is disabled), or, inside a list, its row is clicked through
     * the list.
     */
    private void tap(String target) {
        View view = find(top(), target);
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        if (view instanceof TextView && clickSpan((TextView) view, target)) {
            return;
        }
        // A finger on a view that takes focus in touch mode gives it focus first
        if (view.isFocusableInTouchMode()) {
            view.requestFocus();
        }
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.isClickable()) {
                if (v.isEnabled()) {
                    v.performClick();
                }
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (list.isEnabled() && position != AdapterView.INVALID_POSITION) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (!(v.getParent() instanceof View)) {
                System.out.println("! nothing clickable at " + target);
                return;
            }
        }
    }

    /**
     * A finger on the middle of the view, through the window's touch handling: down, held for
     * holdMs, moved by dx, dy in steps (16 ms apart), and up.
     */
    private void touch(View view, float dx, float dy, long holdMs, int steps) {
        // a finger reaches only what is on screen: a scrolled-away view is scrolled to first
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        finger(root, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            finger(root, down, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
        }
        finger(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void finger(View root, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A link inside a text: the span whose text is the target gets the click. */
    private boolean clickSpan(TextView view, String target) {
        CharSequence text = view.getText();
        if (!(text instanceof Spanned) || text.toString().equals(target)) {
            return false;
        }
        Spanned spanned = (Spanned) text;
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            String spanText = text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            if (spanText.equals(target) || text.toString().indexOf(target) == spanned.getSpanStart(span)) {
                span.onClick(view);
                return true;
            }
        }
        return false;
    }

    private View find(String target) {
        View view = find(top(), target);
        if (view == null) {
            throw new IllegalArgumentException("no view " + target);
        }
        return view;
    }

    /** By id name first, then by exact text, then by text that contains the target. */
    private View find(View root, String target) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            if (target.equals(idName(v))) {
                return v;
            }
        }
        for (View v : views) {
            if (v instanceof TextView && target.equals(String.valueOf(((TextView) v).getText()))) {
                return v;
            }
        }
        for (View v : views) {
            if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(target)) {
                return v;
            }
        }
        return null;
    }

    private void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void printScreen() {
        // The account stand-in's outbox: the SMS and e-mail codes a phone or mailbox would receive
        List<ShadowLog.LogItem> outbox = ShadowLog.getLogsForTag("AccountServer");
        for (; outboxSeen < outbox.size(); outboxSeen++) {
            System.out.println("outbox: " + outbox.get(outboxSeen).msg);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (StatusBarNotification posted : notifications()) {
            Bundle extras = posted.getNotification().extras;
            StringBuilder buttons = new StringBuilder();
            for (Notification.Action action : actions(posted.getNotification())) {
                buttons.append(" [").append(action.title).append(']');
            }
            System.out.println("notification: " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + extras.getCharSequence(Notification.EXTRA_TEXT) + buttons);
        }
        Activity activity = current();
        System.out.println("== " + (activity == null ? "(no activity)" : activity.getClass().getName()));
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            System.out.println("-- dialog " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), 1);
        }
        if (activity != null) {
            print(activity.getWindow().getDecorView(), 1);
        }
        System.out.flush();
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        String id = idName(view);
        if (id != null && !id.equals("content") && !id.startsWith("action_") && !id.equals("decor_content_parent")) {
            line.append('#').append(id).append(' ');
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                line.append('"').append(text.toString().replace('\n', ' ')).append("\" ");
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                line.append("hint:\"").append(((EditText) view).getHint()).append("\" ");
            }
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? "[x] " : "[ ] ");
        }
        if (view.getClass().getSimpleName().equals("MapGLSurfaceView")) {
            // the map stand-in draws nothing: its camera and overlays stand for the picture
            line.append(ShadowMapJNI.describe(ReflectionHelpers.getField(view, "mapHandle"))).append(' ');
        }
        if (line.length() > 0) {
            StringBuilder indent = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                indent.append("  ");
            }
            System.out.println(indent + view.getClass().getSimpleName() + " " + line.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), line.length() > 0 ? depth + 1 : depth);
            }
        }
    }

    /** Draws the windows on screen, as the display does each frame (what advances as it draws advances). */
    private void draw() {
        if (SystemClock.uptimeMillis() - lastDraw < 16) {
            return;
        }
        lastDraw = SystemClock.uptimeMillis();
        for (View root : roots()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = roots().isEmpty() ? null : roots().get(roots().size() - 1);
        if (root == null) {
            throw new IllegalStateException("nothing on screen");
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            View top = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("* saved " + file);
    }
}
