package com.raldevex.PointAndPlay.event

import android.os.Bundle

import com.raldevex.PointAndPlay.ui.WizardManager

/**
 * Event data used for notifying that the current state in the wizard flow has changed.
 */
class WizardStateChangeEventData @JvmOverloads constructor(activityClass: Class<*>, extras: Bundle?,
                                 val state: WizardManager.WizardProgressState,
                                 val didDecrement: Boolean) :
  DoStartActivityEventData(activityClass, extras) {
  /**
   * Always the inverse of didDecrement, so every state change counts as either an increment or a
   * decrement.
   */
  val didIncrement = !didDecrement
}
