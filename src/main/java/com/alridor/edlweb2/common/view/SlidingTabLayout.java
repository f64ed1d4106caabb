/*
 * Builds a TextView for each of the pager adapter's pages in a horizontal LinearLayout inside this
 * scroll view. Tapping a tab moves the pager, and the pager's page changes call select, which
 * marks the tab, scrolls it into view and triggers a redraw. dispatchDraw then draws the underline
 * beneath the tab stored in selected, the state that both paths share. The tabs are built once,
 * from the adapter's count at the time setViewPager is called.
 */
package com.alridor.edlweb2.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager, one per page title. A tap selects the page and the selected tab is
 * underlined. setViewPager(null) clears the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Colour of the underline of the tab at a position. */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    /**
     * Without a custom colorizer, every underline is white.
     */
    private TabColorizer tabColorizer = position -> Color.WHITE;
    private int selected;

    /**
     * Kept in a field so the same listener instance can be removed when the pager is replaced.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Together with the weight of 1 on each tab, this stretches a few tabs across the full
        // width instead of bunching them at the left.
        setFillViewport(true);
        indicatorHeight = dp(3);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager before the strip is rebuilt, so its page changes no
        // longer move these tabs.
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        tabStrip.removeAllViews();
        viewPager = pager;
        // A null pager or a pager with no adapter leaves the strip empty, so no underline is
        // drawn.
        if (pager == null || pager.getAdapter() == null) return;
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(dp(16), dp(12), dp(16), dp(12));
            final int position = i;
            // The listener reads the viewPager field, which at this point holds the pager being
            // set.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the pager's current page right away instead of waiting for a page change.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = tabStrip.getChildAt(position);
        // Scrolls so the tab starts a third of the way in from the left. A tab at 600 in a strip
        // 900 wide scrolls to 300.
        if (tab != null) smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null when there are no tabs or selected is out of range, and in that
        // case no underline is drawn.
        View tab = tabStrip.getChildAt(selected);
        if (tab == null) return;
        indicatorPaint.setColor(tabColorizer.getIndicatorColor(selected));
        // Drawn after the children so the bar lies over the bottom indicatorHeight pixels of the
        // tab, between its left and right edges.
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }
}
