// Stand-in for the ViewPagerIndicator library's CirclePageIndicator, written for this app from its
// callers, not the library's code. It draws one circle per screenful of pager pages and fills the
// one holding the pager's current page.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

    private final float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewPager.OnPageChangeListener pageListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    invalidate();
                }
            };

    private ViewPager viewPager;
    private int currentPage;
    private int visiblePages = 1;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.DKGRAY);
    }

    /** Follows view's page changes, starting at initialPosition. */
    public void setViewPager(ViewPager view, int initialPosition) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setCurrentItem(initialPosition);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /** The pager shows this many pages at once, so each circle stands for that many pages. */
    public void setNumberOfVisiblePages(int visiblePages) {
        this.visiblePages = Math.max(1, visiblePages);
        requestLayout();
        invalidate();
    }

    private int circleCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return (adapter.getCount() + visiblePages - 1) / visiblePages;
    }

    /** Width of the circles in a row: each is 2 * radius across with a radius-wide gap between. */
    private float rowWidth(int count) {
        return count == 0 ? 0 : count * 2 * radius + (count - 1) * radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getPaddingLeft() + rowWidth(circleCount()) + getPaddingRight()
                + strokePaint.getStrokeWidth());
        int height = (int) Math.ceil(getPaddingTop() + 2 * radius + getPaddingBottom()
                + strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = circleCount();
        if (count == 0) {
            return;
        }
        int current = currentPage / visiblePages;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float availableWidth = getWidth() - left - getPaddingRight();
        float availableHeight = getHeight() - top - getPaddingBottom();
        float cx = left + (availableWidth - rowWidth(count)) / 2 + radius;
        float cy = top + availableHeight / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx, cy, radius, i == current ? fillPaint : strokePaint);
            cx += 3 * radius;
        }
    }
}
