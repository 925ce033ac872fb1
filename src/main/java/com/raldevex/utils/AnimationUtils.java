/*
 * Animates a view's height to show or hide it. expand grows the view from 1 px to its measured
 * full height and ends at WRAP_CONTENT; collapse shrinks it from its last measured height and then
 * sets it GONE. Each rewrites the layout params on every frame, with the duration taken from an
 * integer resource.
 */
package com.raldevex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.raldevex.PointAndPlay.R;

public class AnimationUtils {

    public static void expand(final View view) {
        view.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();
        // Starts at 1 px before becoming visible, so the view does not show at full height on the
        // first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame restores WRAP_CONTENT so the view can resize later; earlier
                // frames scale linearly, e.g. a 200 px target at 0.25 gives 50 px.
                view.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        expandAnimation.setDuration(view.getContext().getResources()
                .getInteger(R.integer.animation_duration_transition));
        view.startAnimation(expandAnimation);
    }

    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // The last frame hides the view instead of setting its height to 0, so the layout
                // params keep the previous frame's height until expand resets them.
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        collapseAnimation.setDuration(view.getContext().getResources()
                .getInteger(R.integer.animation_duration_transition));
        view.startAnimation(collapseAnimation);
    }
}
