package com.raldevex.PointAndPlay.ui.view;

import android.util.TypedValue;
import android.widget.ScrollView;

import com.raldevex.PointAndPlay.R;

public class SFScrollViewFixed extends ScrollView {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is capped with AT_MOST, so content may be shorter. The dimension's value is
        // passed through a dp-to-pixel conversion.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.storm_proof_scroll_max_height), getResources().getDisplayMetrics()), MeasureSpec.AT_MOST));
    }

    protected SFScrollViewFixed() {
        super(null);
    }
}
