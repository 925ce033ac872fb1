/*
 * Turns OrientationEventListener angle callbacks into a Flowable of DeviceOrientation values with
 * hysteresis. create gives each subscriber its own listener, ties disposal to disabling it, then
 * enables it. Each callback's angle is classified, checked against the last emitted orientation,
 * and emitted only if it passes the switching margin.
 */
package com.raldevex.atarspacekit.sensor

import android.content.Context
import android.view.OrientationEventListener
import com.raldevex.atarspacekit.model.DeviceOrientation
import com.raldevex.atarspacekit.model.DeviceOrientation.*
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import kotlin.jvm.JvmStatic

@Suppress("unused")
object DeviceOrientationFlowable {

    @JvmStatic
    fun create(context: Context, rate: Int): Flowable<DeviceOrientation> {
        // LATEST keeps only the newest orientation when the subscriber lags, and every
        // subscription holds its own hysteresis state.
        return Flowable.create({ emitter: FlowableEmitter<DeviceOrientation> ->
            val listener = AtarOrientationEventListener(context, rate, emitter)
            // Set before enabling so that disposing the subscription disables the listener and
            // stops its callbacks.
            emitter.setCancellable { listener.disable() }
            listener.enable()
        }, BackpressureStrategy.LATEST)
    }

    private class AtarOrientationEventListener(context: Context,
                                               rate: Int,
                                               private val emitter: FlowableEmitter<DeviceOrientation>)
        : OrientationEventListener(context, rate) {

        /**
         * Null until the first emission, so the first callback always emits whatever orientation
         * it reads.
         */
        private var previouslyEmittedOrientation: DeviceOrientation? = null

        companion object {
            /**
             * Angles in degrees; 22.5 is how far a reading must go past the boundary between two
             * neighbouring orientations before the stream switches.
             */
            private const val HALF_DIVISION = 22.5
            private const val FULL_CIRCLE = 360.0
            private const val HEADING_PORTRAIT = 0.0
            private const val HEADING_LANDSCAPE = 90.0
            private const val HEADING_REVERSED_PORTRAIT = 180.0
            private const val HEADING_REVERSED_LANDSCAPE = 270.0
        }

        override fun onOrientationChanged(orientationDeg: Int) {
            val orientation = DeviceOrientation.fromOrientationDegrees(orientationDeg)

            // A change to a neighbouring orientation is emitted only once the angle is
            // more than 22.5° past the boundary with the previously emitted orientation.

            val shouldEmitOrientation = when (previouslyEmittedOrientation) {
                null -> true
                // From UNKNOWN any known orientation is emitted at once, but another UNKNOWN is
                // not.
                UNKNOWN -> orientation != UNKNOWN
                // Only a move to a neighbouring orientation needs the margin; any other result,
                // including the same orientation again or UNKNOWN, is emitted.
                PORTRAIT -> when (orientation) {
                    // Example: leaving PORTRAIT for LANDSCAPE needs more than 90 − 22.5 = 67.5°,
                    // so a LANDSCAPE reading at 60° is dropped while 70° is emitted.
                    LANDSCAPE -> orientationDeg > HEADING_LANDSCAPE - HALF_DIVISION
                    REVERSED_LANDSCAPE -> orientationDeg < HEADING_REVERSED_LANDSCAPE + HALF_DIVISION
                    else -> true
                }
                REVERSED_PORTRAIT -> when (orientation) {
                    LANDSCAPE -> orientationDeg < HEADING_LANDSCAPE + HALF_DIVISION
                    REVERSED_LANDSCAPE -> orientationDeg > HEADING_REVERSED_LANDSCAPE - HALF_DIVISION
                    else -> true
                }
                LANDSCAPE -> when (orientation) {
                    PORTRAIT -> orientationDeg < HEADING_PORTRAIT + HALF_DIVISION
                    REVERSED_PORTRAIT -> orientationDeg > HEADING_REVERSED_PORTRAIT - HALF_DIVISION
                    else -> true
                }
                REVERSED_LANDSCAPE -> when (orientation) {
                    // Portrait sits at 0/360, so coming from REVERSED_LANDSCAPE the reading must
                    // exceed 360 − 22.5 = 337.5°.
                    PORTRAIT -> orientationDeg > FULL_CIRCLE - HALF_DIVISION
                    REVERSED_PORTRAIT -> orientationDeg < HEADING_REVERSED_PORTRAIT + HALF_DIVISION
                    else -> true
                }
            }

            if (shouldEmitOrientation) {
                emitter.onNext(orientation)
                previouslyEmittedOrientation = orientation
            }
        }
    }
}
