/*
 * Reuses InitialActivity's behaviour unchanged under a separate activity class.
 */
package com.raldevex.PointAndPlay.ui.activity;

public class InitialActivityWithSplash extends InitialActivity {

}
