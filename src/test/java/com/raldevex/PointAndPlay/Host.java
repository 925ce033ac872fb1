package com.raldevex.PointAndPlay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.atarspacekit.events.AtarEventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** What the phone gives the app and Robolectric's device lacks: used by the start and the tests. */
public final class Host {

    private Host() {
    }

    /** Robolectric's Wi-Fi has no DHCP gateway; the app reaches its modem there. */
    public static void pointWiFiGatewayAtThisMachine() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, least significant byte first as Android stores it
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The app's buses are static and outlive a test's app: their subjects (static final) drop its listeners and last values before the next test of the class. */
    @SuppressWarnings("unchecked")
    public static void freshBuses() throws ReflectiveOperationException {
        for (Object bus : new Object[] {AppEventBus.INSTANCE, AtarEventBus.INSTANCE})
            for (Field field : bus.getClass().getDeclaredFields())
                if (Subject.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Object subject = field.get(bus);
                    Class<?> type = subject instanceof BehaviorSubject ? BehaviorSubject.class : PublishSubject.class;
                    Field subscribers = type.getDeclaredField("subscribers"), empty = type.getDeclaredField("EMPTY");
                    subscribers.setAccessible(true);
                    empty.setAccessible(true);
                    ((java.util.concurrent.atomic.AtomicReference<Object>) subscribers.get(subject)).set(empty.get(null));
                    if (type == BehaviorSubject.class) {
                        Field value = type.getDeclaredField("value");
                        value.setAccessible(true);
                        ((java.util.concurrent.atomic.AtomicReference<Object>) value.get(subject)).set(null);
                    }
                }
    }

    /** The phone's accelerometer, compass and gyroscope, which Robolectric's device lacks. */
    public static void fitSensors() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY})
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        for (String feature : new String[] {"accelerometer", "compass", "gyroscope"})
            shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.sensor." + feature, true);
    }

    /** Runs the main looper, pausing briefly for Rx timers and threads, until the condition holds (10 s at most). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in 10 s");
            Thread.sleep(20);
        }
    }

    /** Steps the wizard forward as its screens do (requestNextState, past the 400 ms throttle) until it is in the state. */
    public static void wizardForwardTo(com.raldevex.PointAndPlay.ui.WizardManager.WizardProgressState state) throws InterruptedException {
        for (int i = 0; i < 30 && com.raldevex.PointAndPlay.app.App.getWizardManager().getWizardState() != state; i++) {
            com.raldevex.PointAndPlay.event.AppEventBus.INSTANCE.getRequestNextState().onNext(kotlin.Unit.INSTANCE);
            Thread.sleep(410);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (com.raldevex.PointAndPlay.app.App.getWizardManager().getWizardState() != state)
            throw new AssertionError("wizard did not reach " + state);
    }

    /** A GPS fix, sent as the app's location updates send it; returns once the data source knows it. */
    public static void locate(double latitude, double longitude) throws InterruptedException {
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        com.raldevex.atarspacekit.events.AtarEventBus.INSTANCE.getDeviceLocationChange().onNext(here);
        idleUntil(() -> com.raldevex.PointAndPlay.app.App.getDataSource().getDeviceLocation() != null
                && com.raldevex.PointAndPlay.app.App.getDataSource().getDeviceLocation().getLatitude() == latitude);
    }

    /** The buses are static: ends this test's wizard so that the next test's App is the only one stepping. */
    public static void closeWizard() {
        com.raldevex.PointAndPlay.app.App.getWizardManager().close();
    }

}
