/*
 * Streams SensorEvent objects from one sensor at the given sampling period as a Flowable. Each
 * subscription registers its own listener, forwards every event unchanged and unregisters on
 * disposal, so this listener only receives events while someone is subscribed.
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

/**
 * Create a [Flowable] of [SensorEvent] with [LATEST][BackpressureStrategy.LATEST] [BackpressureStrategy].
 */
@Suppress("unused")
object SensorEventFlowable {

    @JvmStatic
    fun create(sensorManager: SensorManager,
               sensor: Sensor,
               samplingPeriod: Int): Flowable<SensorEvent> {
        // LATEST drops intermediate events when the subscriber is slower than the sampling rate,
        // keeping only the newest.
        return Flowable.create({ emitter: FlowableEmitter<SensorEvent> ->
            val sensorEventListener = AtarSensorEventListener(emitter)
            emitter.setCancellable { sensorManager.unregisterListener(sensorEventListener) }
            sensorManager.registerListener(sensorEventListener, sensor, samplingPeriod)
        }, BackpressureStrategy.LATEST)
    }

    private class AtarSensorEventListener(private val emitter: FlowableEmitter<SensorEvent>) : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent) = emitter.onNext(event)

        @Suppress("UNUSED_PARAMETER")
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }
}
