/*
 * Runnable that writes a stored message into a fragment's label, forces the scroll view to redraw
 * and re-layout, then reruns the fragment's initial view setup.
 */
package com.raldevex.PointAndPlay.ui.fragment.message;

class MessageLabelUpdater implements Runnable {
    String message;
    ScrollableMessageFragment fragment;
    MessageLabelUpdater() {
        super();
    }

    public void run() {
        fragment.m_messageLabel.setText(message);
        fragment.m_scrollView.invalidate();
        fragment.m_scrollView.requestLayout();
        fragment.initialViewSetup();
    }
}
