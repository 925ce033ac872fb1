/*
 * Draws a polyline through the (x, y) pairs in screenPoints, then draws each name in pointNames at
 * the point whose index it is keyed by. Each label is rotated by atarRotation around its own
 * point. Nothing is drawn while screenPoints is null, empty or of odd length.
 */
package com.raldevex.atarspacekit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import java.util.HashMap

class ATAREquatorialPathView : View {
    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val path = Path()
    private var textHeight: Int = 0

    var atarRotation: Float = 0f

    var screenPoints: FloatArray? = null

    var pointNames = HashMap<Int, String>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Clears the previous frame's segments so that they are not drawn again.
        path.rewind()
        screenPoints?.apply {
            // This return leaves onDraw itself, because apply is inline, so no path and no labels
            // are drawn.
            if (size % 2 != 0 || size == 0) {
                return
            }
            path.moveTo(get(0), get(1))
            for (i in 2 until size step 2) {
                val x = get(i)
                val y = get(i + 1)
                path.lineTo(x, y)
                // Starting a new contour at every vertex turns the path into separate two-point
                // segments.
                path.moveTo(x, y)
            }
            canvas.drawPath(path, pathPaint)
            pointNames.forEach { (index, pointName) ->
                val x = this[2 * index]
                val y = this[2 * index + 1]
                // save and restore keep each label's rotation from carrying over to the next
                // label.
                canvas.save()
                canvas.rotate(atarRotation, x, y)
                canvas.drawText(pointName, x, y - textHeight / 2, textPaint)
                canvas.restore()
            }
        }
    }

}
