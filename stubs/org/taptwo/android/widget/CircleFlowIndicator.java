// Stand-in for ViewFlow's CircleFlowIndicator (org.taptwo.android.widget), with the members the
// app calls: a row of dots, one per page, the current page's dot filled, following a ViewPager.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int pageCount = 0;
    private int currentPage = 0;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout attributes are only passed on to View here, so the radius stays at four
        // density-independent pixels and both dots are dark grey, unlike the library's indicator,
        // which reads its colours and radius from those attributes.
        radius = 4 * getResources().getDisplayMetrics().density;
        activePaint.setColor(Color.DKGRAY);
        inactivePaint.setColor(Color.DKGRAY);
        inactivePaint.setStyle(Paint.Style.STROKE);
    }

    public void setPageCount(int count) {
        pageCount = count;
        requestLayout();
        invalidate();
    }

    public void onPageSwitched(int page) {
        currentPage = page;
        invalidate();
    }

    /** Follows the pager's selected page from now on. */
    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageSwitched(position);
            }
        });
        onPageSwitched(pager.getCurrentItem());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageCount * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (3 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** The dots are centred, three radii apart. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = (getWidth() - pageCount * 3 * radius) / 2 + 1.5f * radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(left + i * 3 * radius, y, radius, i == currentPage ? activePaint : inactivePaint);
        }
    }
}
