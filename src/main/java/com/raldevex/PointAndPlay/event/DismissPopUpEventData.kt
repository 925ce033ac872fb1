/*
 * Pairs a dismissed PopUp with the PopUpButtonTag that closed it, and answers which button was
 * tapped.
 */
package com.raldevex.PointAndPlay.event

import com.raldevex.PointAndPlay.ui.dialog.PopUp
import com.raldevex.PointAndPlay.ui.dialog.PopUpButtonTag

data class DismissPopUpEventData(val popUp: PopUp, private val buttonTag: PopUpButtonTag) {

    fun didUserTapOnPositiveButton() : Boolean {
        return this.buttonTag == PopUpButtonTag.POSITIVE
    }

    fun didUserTapOnNegativeButton() : Boolean {
        return this.buttonTag == PopUpButtonTag.NEGATIVE
    }

    /**
     * Gives false for any tag that is neither POSITIVE nor NEGATIVE.
     */
    fun didUserTapOnAnyButton() : Boolean {
        return didUserTapOnNegativeButton() || didUserTapOnPositiveButton()
    }

}
