package com.raldevex.PointAndPlay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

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

    /** The phone's accelerometer, compass and gyroscope, which Robolectric's device lacks. */
    public static void fitSensors() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY})
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        for (String feature : new String[] {"accelerometer", "compass", "gyroscope"})
            shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.sensor." + feature, true);
    }

}
