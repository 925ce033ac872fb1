/*
 * Declares an interface with no methods.
 */
package com.raldevex.PointAndPlay.ui.dialog;

public interface PopUpDelegate {
}
