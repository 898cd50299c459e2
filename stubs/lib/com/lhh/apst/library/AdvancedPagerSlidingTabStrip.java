package com.lhh.apst.library;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Replacement for the tab strip library (not served by any registry): one equal-width icon tab
 * per page of a ViewPager. The pager's adapter implements {@link a}: the tabs show its
 * drawable ids, the selected icon for the current page and the normal icon for the others, sized
 * to its bounds. Tapping a tab shows its page.
 */
public class AdvancedPagerSlidingTabStrip extends LinearLayout {

    /** Icon provider the pager adapter implements. */
    public interface a {
        /** Selected-state icon of a page (a drawable resource id). */
        Object a(int position);

        /** Normal-state icon of a page (a drawable resource id). */
        Object c(int position);

        /** Bounds of every icon. */
        Rect c();
    }

    private ViewPager pager;

    public AdvancedPagerSlidingTabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Each tab is as high as the provider's icon bounds and fits its icon in them.
        int height = ((a) adapter).c().height();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
            tab.setContentDescription(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            LayoutParams params = new LayoutParams(0, height, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(tab, params);
        }
        // Added, not set: the pager's owner may set its own listener too.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIcons();
            }
        });
        updateIcons();
    }

    private void updateIcons() {
        a provider = (a) this.pager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == this.pager.getCurrentItem();
            ImageView tab = (ImageView) getChildAt(i);
            tab.setSelected(selected);
            tab.setImageResource((Integer) (selected ? provider.a(i) : provider.c(i)));
        }
    }
}
