/*
 * Exposes a sensor's accuracy level as a Flowable. Each subscription registers its own listener,
 * seeds the stream with the accuracy carried by the first sensor event, then forwards every
 * accuracy-change callback; disposal unregisters the listener.
 */
package com.raldevex.atarspacekit.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import kotlin.jvm.JvmStatic

@Suppress("unused")
object SensorAccuracyFlowable {

    /** LATEST backpressure strategy **/
    @JvmStatic
    fun create(sensorManager: SensorManager,
               sensor: Sensor,
               samplingPeriod: Int): Flowable<Int> {
        return Flowable.create({ emitter: FlowableEmitter<Int> ->
            val sensorEventListener = AtarSensorAccuracyListener(emitter)
            // Unregistering on disposal stops this subscription's listener from receiving sensor
            // callbacks.
            emitter.setCancellable { sensorManager.unregisterListener(sensorEventListener) }
            sensorManager.registerListener(sensorEventListener, sensor, samplingPeriod)
        }, BackpressureStrategy.LATEST)
    }

    private class AtarSensorAccuracyListener(private val emitter: FlowableEmitter<Int>) : SensorEventListener {

        /**
         * Cleared after the first reading, so later sensor events are ignored and only accuracy
         * callbacks emit.
         */
        private var firstSensorEvent = true

        override fun onSensorChanged(event: SensorEvent) {
            if (firstSensorEvent) {
                firstSensorEvent = false
                emitter.onNext(event.accuracy)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            emitter.onNext(accuracy)
        }
    }
}
