package com.raldevex.PointAndPlay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.raldevex.PointAndPlay.R;

public class SFScrollViewFixed extends ScrollView {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is capped with AT_MOST, so content may be shorter. The dimension is already in
        // pixels.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.storm_proof_scroll_max_height), MeasureSpec.AT_MOST));
    }

    public SFScrollViewFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
