/*
 * Two-option toggle built from the layout's first two inflated children. A click on either child
 * sets switchState. The setter updates the children's selected flags and notifies the listener
 * only when the state actually changes. The layout expects at least two children once inflation
 * has finished.
 */
package com.raldevex.atarspacekit.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

open class ATARSwitch(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    val leftChild: View
        get() = getChildAt(0)

    val rightChild: View
        get() = getChildAt(1)

    var listener: SwitchStateListener? = null

    /**
     * Because setting the current value does nothing, clicking the right child first fires no
     * callback.
     */
    var switchState: SwitchState = SwitchState.RIGHT
        set(switchState) {
            if (field != switchState) {
                field = switchState
                updateButtons()
                listener?.switchStateChanged(switchState)
            }
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        leftChild.setOnClickListener { switchState = SwitchState.LEFT }
        rightChild.setOnClickListener { switchState = SwitchState.RIGHT }
        // The setter never runs for the default RIGHT, so this call marks the right child as
        // selected at start.
        updateButtons()
    }

    private fun updateButtons() {
        leftChild.isSelected = switchState == SwitchState.LEFT
        rightChild.isSelected = switchState == SwitchState.RIGHT
    }

    /**
     * Only the two children's enabled flags change here.
     */
    override fun setEnabled(enabled: Boolean) {
        leftChild.isEnabled = enabled
        rightChild.isEnabled = enabled
    }

    enum class SwitchState {
        LEFT,
        RIGHT,
    }

    interface SwitchStateListener {
        fun switchStateChanged(state: SwitchState)
    }
}
