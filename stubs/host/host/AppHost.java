package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the device and the system give the installed app here, before its screens start: the
 * stand-in servers, the package's signing certificate, the permissions granted at install (the
 * normal ones; a dangerous one only when the app asks and the user allows it), the app's own
 * services created when the app first binds them (Robolectric's real bound services), a media
 * player that can open what the app plays (Robolectric's player opens only sources it is told of:
 * every source here is a three-minute track that takes 300 ms to prepare), and what a new phone
 * has: mounted external storage with 8 GB free, a home launcher, the system settings screens
 * (SettingsScreen), an accelerometer, a magnetometer and a proximity sensor. The runner and the
 * tests that start the app from its launcher call prepare().
 */
public final class AppHost {

    private static final String HOME = "com.bbk.launcher2";

    private AppHost() {
    }

    public static void prepare(Application app) {
        StandInServer.start();
        AppSignature.install(app);
        shadowOf(app).grantPermissions(installGranted(app).toArray(new String[0]));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 300));
        System.setProperty("robolectric.bindRealServices", "true");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 2097152, 2097152);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName launcher = new ComponentName(HOME, HOME + ".Launcher");
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, home);
        ComponentName settings = new ComponentName("com.android.settings", SettingsScreen.class.getName());
        pm.addActivityIfNotPresent(settings);
        for (String action : new String[]{Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(settings, filter);
            filter = new IntentFilter(filter);
            filter.addDataScheme("package");
            pm.addIntentFilterForActivity(settings, filter);
        }
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY}) {
            Sensor sensor = ShadowSensor.newInstance(type);
            shadowOf(sensor).setMaximumRange(type == Sensor.TYPE_PROXIMITY ? 5f : 100f);
            shadowOf(sensors).addSensor(sensor);
        }
    }

    /** The permissions the manifest asks for that are not dangerous: those a phone grants at install. */
    private static List<String> installGranted(Application app) {
        List<String> granted = new ArrayList<>();
        PackageManager pm = app.getPackageManager();
        try {
            for (String permission : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (!DANGEROUS.contains(permission)) {
                    granted.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return granted;
    }

    /** The platform's dangerous (runtime) permissions among those the manifest asks for. */
    private static final Set<String> DANGEROUS = new HashSet<>(Arrays.asList(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS));
}
