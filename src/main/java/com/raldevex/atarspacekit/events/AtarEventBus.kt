/*
 * Process-wide RxJava subjects for direction, location, orientation, sensor accuracy, AR freeze
 * and navigation events. BehaviorSubject streams replay their latest value to new subscribers,
 * while PublishSubject streams deliver only later events.
 */
package com.raldevex.atarspacekit.events

import android.location.Location
import com.raldevex.atarspacekit.model.DeviceDirection
import com.raldevex.atarspacekit.model.DeviceOrientation
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

object AtarEventBus {
    val deviceDirectionChange = PublishSubject.create<DeviceDirection>()
    val deviceLocationChange = BehaviorSubject.create<Location>()
    val deviceOrientationChange = BehaviorSubject.create<DeviceOrientation>()
    val magneticSensorAccuracyChange = BehaviorSubject.create<Int>()
    val arFreezeStateChangeRequest = BehaviorSubject.create<Boolean>()
    val navigationRequest = PublishSubject.create<String>()
}
