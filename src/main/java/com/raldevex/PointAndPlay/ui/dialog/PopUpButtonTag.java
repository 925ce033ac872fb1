/*
 * Records which button, if any, closed a popup; each constant holds an int code.
 */
package com.raldevex.PointAndPlay.ui.dialog;

public enum PopUpButtonTag {
    UNASSIGNED(0),
    NEGATIVE(-1),
    POSITIVE(1);

    private int m_tag;

    PopUpButtonTag(int value) {
        m_tag = value;
    }
}
