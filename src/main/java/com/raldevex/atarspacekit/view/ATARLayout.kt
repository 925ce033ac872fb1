package com.raldevex.atarspacekit.view

import android.content.Context
import android.widget.RelativeLayout

/**
 * Full-size layer of the camera view that holds the marker, trail and path views. Each child is
 * laid out over the whole area and draws at its own screen coordinates.
 */
class ATARLayout(context: Context) : RelativeLayout(context) {

    /**
     * Redraws every child after their screen points have been recalculated.
     */
    fun invalidateChildren() {
        for (i in 0 until childCount) {
            getChildAt(i).invalidate()
        }
    }

}
