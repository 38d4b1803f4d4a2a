package com.qihoo360.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.norbelix.mobile.lbs.aitraffic.utils.IQOSService;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class QosServiceTest {

    private final Intent bind = new Intent("com.qihoo360.qos.QosService");

    /** The host doesn't start services on bind: the service's own binder is handed to binders. */
    private IBinder startService(Application app) {
        bind.setPackage(app.getPackageName());
        ServiceController<QosService> controller = Robolectric.buildService(QosService.class, bind).create();
        IBinder binder = controller.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QosService.class), binder);
        return binder;
    }

    @Test
    public void theServiceAnswersTheOaidOverItsBinder() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        IBinder binder = startService(app);

        final AtomicReference<String> oaid = new AtomicReference<>();
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                oaid.set(DeviceUtils.getOAID(app));
            }
        });
        caller.start();
        while (caller.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            caller.join(20);
        }

        assertTrue(oaid.get(), oaid.get().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        IQOSService service = IQOSService.Stub.asInterface(binder);
        assertEquals(oaid.get(), service.getOAID());
        assertTrue(service.isSupported());
        assertTrue(service.isServiceReady());
        assertTrue(!service.getAAID().equals(service.getOAID()));
    }

    @Test
    public void afterUnbindTheIdsAreGoneUntilTheNextBind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = startService(app);
        IQOSService service = IQOSService.Stub.asInterface(binder);
        String oaid = service.getOAID();

        QosService qos = Robolectric.buildService(QosService.class, bind).create().get();
        qos.onUnbind(bind);
        assertNull(service.getOAID());

        qos.onBind(bind);
        assertEquals(oaid, service.getOAID());
    }
}
