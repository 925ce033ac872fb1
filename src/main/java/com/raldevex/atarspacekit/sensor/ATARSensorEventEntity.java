/*
 * Turns device sensor streams into orientation, direction and magnetometer accuracy events on the
 * shared AtarEventBus. resumeSensorReadings first clears old subscriptions and then picks a source
 * for the rotation matrix: the rotation vector sensor when it is requested and present, otherwise
 * smoothed accelerometer and magnetometer readings. Each source remaps the matrix into
 * preallocated arrays that were used to build one DeviceDirection instance, and that instance is
 * published on each update. In precise mode those sources stop publishing, and gravity plus
 * magnetometer streams recompute only orientationVector[0] before publishing. pauseSensorReadings
 * and close clear all subscriptions.
 */
package com.raldevex.atarspacekit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.raldevex.atarspacekit.events.AtarEventBus;
import com.raldevex.atarspacekit.model.DeviceDirection;
import com.raldevex.atarspacekit.util.MathUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.IOException;

public class ATARSensorEventEntity implements Closeable {

    private SensorManager m_sensorManager = null;

    private WindowManager windowManager = null;

    //RxJAVA
    private final AtarEventBus atarBus = AtarEventBus.INSTANCE;
    private final CompositeDisposable sensorDisposables = new CompositeDisposable();
    private final Context context;

    // Holding on to the vars used in the sensor callbacks to prevent continuous allocation
    private final float[] orientationVector = new float[3];
    private final float[] rotationMatrix = new float[16];
    private final float[] remappedRotationMatrix = new float[16];
    /**
     * Built once from these arrays and published unchanged on every update, so no new object is
     * created per sensor event.
     */
    private final DeviceDirection deviceDirectionHolder = new DeviceDirection(orientationVector, remappedRotationMatrix, rotationMatrix);

    private final float[] m_normGravityVector = new float[3];
    private final float[] m_normMagFieldValues = new float[3];
    /**
     * Magnitudes are taken before normalising; calculatePreciseAzimuth uses them to reject weak or
     * nearly parallel fields.
     */
    private double m_normGravity;
    private double m_normMagField;

    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];



    public ATARSensorEventEntity(Context context) {
        this.context = context;
        m_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void resumeSensorReadings(boolean useOnlyRotationVectorToGetBearing) {
        resumeSensorReadings(useOnlyRotationVectorToGetBearing, false);
    }

    public void resumeSensorReadings(boolean useOnlyRotationVectorToGetBearing, boolean useOnlyPreciseDirection) {
        // Clearing first means a repeated resume does not leave duplicate sensor subscriptions
        // running.
        pauseSensorReadings();
        subscribeToSensorEvents(useOnlyRotationVectorToGetBearing, useOnlyPreciseDirection);
    }

    public void pauseSensorReadings() {

        sensorDisposables.clear();
    }

    @Override
    public void close() throws IOException {
        // After close the manager is null, so resumeSensorReadings would fail at its first
        // getDefaultSensor call.
        m_sensorManager = null;
        sensorDisposables.clear();
    }

    private void subscribeToSensorEvents(boolean useOnlyRotationVectorToGetBearing, boolean useOnlyPreciseDirection) {

        //Orientation

        sensorDisposables.add(DeviceOrientationFlowable.create(context, SensorManager.SENSOR_DELAY_UI)
                .subscribeOn(Schedulers.computation(), false)
                .distinctUntilChanged()
                .subscribe(atarBus.getDeviceOrientationChange()::onNext));

        //Direction

        final Sensor rotationSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Falls back to the accelerometer and magnetometer when the rotation vector was not
        // requested or the device has none.
        if (useOnlyRotationVectorToGetBearing && rotationSensor != null) {
            int delayType = useOnlyPreciseDirection ? SensorManager.SENSOR_DELAY_NORMAL : SensorManager.SENSOR_DELAY_FASTEST;
            sensorDisposables.add(SensorEventFlowable.create(m_sensorManager, rotationSensor, delayType)
                    .subscribeOn(Schedulers.computation(), false)
                    .subscribe((sensorEvent) -> {
                        m_sensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
                        calculateDirectionFromRotation();
                        // In precise mode this still refreshes the orientation arrays but leaves
                        // publishing to the gravity and magnetic streams set up below.
                        if (!useOnlyPreciseDirection) {
                            publishDeviceDirectionChange();
                        }
                    }));
        } else {

            final Sensor accelerometerSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometerSensor != null) {
                sensorDisposables.add(SensorEventFlowable.create(m_sensorManager, accelerometerSensor, SensorManager.SENSOR_DELAY_UI)
                        .subscribeOn(Schedulers.computation(), false)
                        .subscribe((sensorEvent) -> {
                            // Each of the accelerometer and magnetometer callbacks smooths only
                            // its own reading and then tries to build the matrix from the latest
                            // pair.
                            smoothlyUpdateReading(accelerometerReading, sensorEvent.values);
                            // getRotationMatrix returns false when the readings cannot yield a
                            // matrix, for example with near-zero gravity, and nothing is computed
                            // or published in that case.
                            if (m_sensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading)) {
                                calculateDirectionFromRotation();
                                if (!useOnlyPreciseDirection) {
                                    publishDeviceDirectionChange();
                                }
                            }
                        }));
            } else {
                Log.e("sensorEventEntity", "Accelerometer unavailable!");
            }

            final Sensor magneticFieldSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (magneticFieldSensor != null) {
                sensorDisposables.add(SensorEventFlowable.create(m_sensorManager, magneticFieldSensor, SensorManager.SENSOR_DELAY_UI)
                        .subscribeOn(Schedulers.computation(), false)
                        .subscribe(sensorEvent -> {
                            smoothlyUpdateReading(magnetometerReading, sensorEvent.values);
                            if (m_sensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading)) {
                                calculateDirectionFromRotation();
                                if (!useOnlyPreciseDirection) {
                                    publishDeviceDirectionChange();
                                }
                            }
                        }));
            } else {
                Log.e("sensorEventEntity", "Magnetic field sensor unavailable!");
            }
        }

        // Accuracy events are reported in every mode and delivered on the main thread, so in
        // fallback mode the magnetometer feeds two separate subscriptions.
        final Sensor magneticSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticSensor != null) {
            sensorDisposables.add(SensorAccuracyFlowable.create(m_sensorManager, magneticSensor, SensorManager.SENSOR_DELAY_UI)
                    .subscribeOn(Schedulers.computation(), false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(atarBus.getMagneticSensorAccuracyChange()::onNext));
        }

        // Precise mode adds gravity and magnetometer streams, and either one arriving triggers a
        // new azimuth and a publish.
        if (useOnlyPreciseDirection) {

            final Sensor gravitySensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (gravitySensor != null) {
                sensorDisposables.add(SensorEventFlowable.create(m_sensorManager, gravitySensor, SensorManager.SENSOR_DELAY_UI)
                        .subscribeOn(Schedulers.computation(), false)
                        .subscribe(sensorEvent -> {
                            // The previous normalised vector is kept so the new one can be
                            // smoothed against it, and the magnitude is read before normalising.
                            float[] prevNormGravityVector = m_normGravityVector.clone();
                            copyElements(m_normGravityVector, sensorEvent.values);
                            m_normGravity = MathUtils.norm(m_normGravityVector);
                            MathUtils.normalize(m_normGravityVector);
                            lowPass(prevNormGravityVector, m_normGravityVector);
                            calculatePreciseAzimuth();
                            publishDeviceDirectionChange();
                        }));
            } else {
                Log.e("sensorEventEntity", "Gravity sensor unavailable!");
            }

            final Sensor magneticFieldSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (magneticFieldSensor != null) {
                sensorDisposables.add(SensorEventFlowable.create(m_sensorManager, magneticFieldSensor, SensorManager.SENSOR_DELAY_UI)
                        .subscribeOn(Schedulers.computation(), false)
                        .subscribe(sensorEvent -> {
                            // Mirrors the gravity callback for the magnetic field, using the same
                            // clone, normalise and smooth order.
                            float[] prevNormMagFieldVector = m_normMagFieldValues.clone();
                            copyElements(m_normMagFieldValues, sensorEvent.values);
                            m_normMagField = MathUtils.norm(m_normMagFieldValues);
                            MathUtils.normalize(m_normMagFieldValues);
                            lowPass(prevNormMagFieldVector, m_normMagFieldValues);
                            calculatePreciseAzimuth();
                            publishDeviceDirectionChange();
                        }));
            } else {
                Log.e("sensorEventEntity", "Magnetic field sensor unavailable!");
            }
        }
    }

    private void smoothlyUpdateReading(float[] prevTargetValues, float[] newValues) {
        // The old values are cloned before being overwritten so lowPass can blend the new values
        // toward them in place; for example, old 10 and new 0 leave 9.
        float[] prev = prevTargetValues.clone();
        copyElements(prevTargetValues, newValues);
        lowPass(prev, prevTargetValues);
    }

    /**
     * Recomputes {@link #deviceDirectionHolder} from rotation data calculated in {@link #rotationMatrix}
     */
    private void calculateDirectionFromRotation() {
        // Remapping X to X and Y to Z gives angles for a device held upright, as for a camera
        // view, and getOrientation fills orientationVector in radians.
        m_sensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedRotationMatrix);
        m_sensorManager.getOrientation(remappedRotationMatrix, orientationVector);
    }

    public void publishDeviceDirectionChange() {
        atarBus.getDeviceDirectionChange().onNext(deviceDirectionHolder);
    }

    private void calculatePreciseAzimuth() {
        // i is the cross product of the magnetic field and gravity, a horizontal vector
        // perpendicular to both.
        final float[] i = new float[]{
                m_normMagFieldValues[1] * m_normGravityVector[2] - m_normMagFieldValues[2] * m_normGravityVector[1],
                m_normMagFieldValues[2] * m_normGravityVector[0] - m_normMagFieldValues[0] * m_normGravityVector[2],
                m_normMagFieldValues[0] * m_normGravityVector[1] - m_normMagFieldValues[1] * m_normGravityVector[0],
        };
        final double normi = MathUtils.norm(i);
        // When the method returns early, orientationVector[0] keeps its previous azimuth and the
        // caller still publishes it.
        if (m_normGravity * m_normMagField * normi < 0.1f) {
            // Gravity or magnetic field too weak, or nearly parallel to each other
            return;
        }

        MathUtils.normalize(i);
        float dotProduct = MathUtils.dotProduct(m_normGravityVector, m_normMagFieldValues);

        // j is the magnetic field minus its component along gravity, which leaves the horizontal
        // part of the field.
        final float[] j = new float[]{
                m_normMagFieldValues[0] - dotProduct * m_normGravityVector[0],
                m_normMagFieldValues[1] - dotProduct * m_normGravityVector[1],
                m_normMagFieldValues[2] - dotProduct * m_normGravityVector[2]
        };

        MathUtils.normalize(j);
        // compute the azimuth (rotation around the Z axis)
        float axisCorrection = 0f;
        // Adds a quarter turn in radians per display rotation step, so ROTATION_90 adds PI/2,
        // while ROTATION_0 and any other value add nothing.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                axisCorrection = (float) (Math.PI / 2.0f);
                break;
            case Surface.ROTATION_180:
                axisCorrection = (float) Math.PI;
                break;
            case Surface.ROTATION_270:
                axisCorrection = (float) (Math.PI * 1.5f);
                break;
        }

        // If either x or y is exactly zero, azimuth stays 0 and the stored result is the display
        // correction alone.
        final float y = i[1] - j[0];
        final float x = i[0] + j[1];
        float azimuth = 0;

        if ((y != 0) && (x != 0)) {
            azimuth = (float) Math.atan2(y, x);
        }
        // The sum is not wrapped, so ROTATION_270 with an azimuth of PI stores 2.5 PI.
        orientationVector[0] = axisCorrection + azimuth;
    }

    private static void lowPass(final float prevValues[], final float values[]) {
        // Each element moves 90 percent of the way back to its previous value, so prev 1 and new 0
        // give 0.9 and changes take several updates to settle.
        final float smoothing = 0.9f;

        for (int i = 0; i < prevValues.length; ++i) {
            values[i] += smoothing * (prevValues[i] - values[i]);
        }
    }

    private static void copyElements(final float target[], final float src[]) {
        // Only target.length values are copied, so extra source values are ignored and a shorter
        // source throws an index exception.
        System.arraycopy(src, 0, target, 0, target.length);
    }


}
