/*
 * ScrollView that reports when scrolling has stopped by polling its scroll position every newCheck
 * milliseconds after startScrollerTask. It also stores a dragging flag for callers but never reads
 * the flag itself.
 */
package com.raldevex.PointAndPlay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SFScrollView extends ScrollView {

    public interface OnScrollStoppedListener{
        void onScrollStopped();
    }

    private OnScrollStoppedListener onScrollStoppedListener;

    private int     initialPosition;
    /**
     * Delay between position checks, in the milliseconds that postDelayed takes.
     */
    private int     newCheck = 100;
    private boolean m_isDraggingScrollView = false;

    public SFScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener){
        onScrollStoppedListener = listener;
    }

    private Runnable scrollerTask = new Runnable() {// Any code to be executed upon stop of the scroll
        public void run() {
            int newPosition = getScrollY();
            // Fires once the position holds between two checks: starting at 0, then reading 250,
            // 400 and 400 at 100 ms steps calls the listener at the third check. With no listener,
            // polling just ends.
            if(initialPosition - newPosition == 0){//has stopped

                if(onScrollStoppedListener!=null){
                    onScrollStoppedListener.onScrollStopped();
                }
            }else{
                initialPosition = getScrollY();
                SFScrollView.this.postDelayed(scrollerTask, newCheck);
            }
        }
    };

    public void startScrollerTask(){

        initialPosition = getScrollY();
        this.postDelayed(scrollerTask, newCheck);
    }

    public void setIsDraggingScrollView(boolean isDraggingScrollView) {
        m_isDraggingScrollView = isDraggingScrollView;
    }

    public boolean isDraggingScrollView() {
        return m_isDraggingScrollView;
    }
}
