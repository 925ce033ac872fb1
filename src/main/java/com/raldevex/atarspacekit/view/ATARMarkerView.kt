/*
 * Abstract base view that holds the state shared by marker views: visibility state, rotation,
 * screen position, targeting flag and tolerance frame size. It also holds three colors that are
 * read from resources when the view is constructed.
 */
package com.raldevex.atarspacekit.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View

import com.raldevex.atarspacekit.R
import com.raldevex.atarspacekit.model.MarkerVisibilityState

abstract class ATARMarkerView(context: Context) : View(context) {
    var markerVisibility: MarkerVisibilityState = MarkerVisibilityState.UNKNOWN
    var atarRotation: Float = 0f
    /**
     * Holds a single screen point as x at index 0 and y at index 1.
     */
    var screenPoint = FloatArray(2)
    var isTargeted: Boolean = false
    var toleranceFrameHeight: Int = 0
    var toleranceFrameWidth: Int = 0

    var correctToleranceFrameColor: Int = 0
    var incorrectToleranceFrameColor: Int = 0
    var crosshairColor: Int = 0

    /**
     * The colors are resolved once from the constructor's context, so later resource changes do
     * not reach an existing view.
     */
    init {
        correctToleranceFrameColor = ContextCompat.getColor(context, R.color.correct_tolerance_frame_color)
        incorrectToleranceFrameColor = ContextCompat.getColor(context, R.color.incorrect_tolerance_frame_color)
        crosshairColor = ContextCompat.getColor(context, R.color.crosshair_color)
    }
}
