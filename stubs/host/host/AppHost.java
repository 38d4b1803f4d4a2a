package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.norbelix.mobile.lbs.aitraffic.media.MediaService;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.qos.QosService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the device and the system give the installed app here, before its screens start: the
 * stand-in servers, the package's signing certificate, and the binders of the app's own services
 * that its code binds (Robolectric binds no service by itself), and a media player that can open
 * what the app plays (Robolectric's player opens only sources it is told of: every source here is
 * a three-minute track that takes 300 ms to prepare). The runner and the tests that start the app
 * from its launcher call prepare().
 */
public final class AppHost {

    private AppHost() {
    }

    public static void prepare(Application app) {
        StandInServer.start();
        AppSignature.install(app);
        try {
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 300));
        offer(app, MediaService.class, new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        offer(app, QosService.class, new Intent("com.qihoo360.qos.QosService"));
        offer(app, AccountService.class, new Intent("com.qihoo360.accounts.action.START_SERVICE").putExtra("sdk_version", 2));
    }

    private static void offer(Application app, Class<? extends Service> type, Intent intent) {
        ComponentName name = new ComponentName(app, type);
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent.setComponent(name)));
    }
}
