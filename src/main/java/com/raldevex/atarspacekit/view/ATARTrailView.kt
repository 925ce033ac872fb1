package com.raldevex.atarspacekit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * ATARTrailView is a trail view that can draw a trails of marks continuously.
 * The trail view takes a list of (x, y) points and draws a line through each point.
 * Each point can be represented as pairs and settles on the canvas relative
 * to the view's coordinate system.
 */
class ATARTrailView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }
    private val path = Path()

    /**
     * A float array which contains any number of points (x, y) to be
     * drawn on the canvas. Can be null.
     * @see .onDraw
     */
    private var screenPoints: FloatArray? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Storing new points does not redraw the view. invalidate() is needed for onDraw to use them.
     */
    fun setScreenPoints(screenPoints: FloatArray?) {
        this.screenPoints = screenPoints
    }

    /**
     * Method that draws a trail for each point
     * given in `screenPoints` array.
     * @see .screenPoints
     *
     * @param canvas a reference to the canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Removes any existing path
        path.reset()

        screenPoints?.apply {
            // For example, [0, 0, 10, 5] draws one segment from (0, 0) to (10, 5). An odd length
            // leaves an x without a y, so nothing is drawn.
            if (isEmpty() || size % 2 != 0) {
                return
            }

            path.moveTo(get(0), get(1))

            // Iterates over the array of point coordinates and creates
            // a corresponding path
            for (i in 2 until size step 2) {
                val x = get(i)
                val y = get(i + 1)

                path.lineTo(x, y)
                // Moving to the point just reached makes each segment a separate contour, so no
                // line joins are stroked.
                path.moveTo(x, y)
            }

            // All segments are drawn in a single call.
            canvas.drawPath(path, paint)
        }


    }
}
