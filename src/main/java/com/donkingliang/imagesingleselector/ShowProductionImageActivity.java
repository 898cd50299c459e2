/*
 * Full-screen pager over a shared list of image paths, one page per path. onCreate reads the list
 * from ImagePathHolder, so a caller must set it before starting this screen. The pager, its
 * adapter and the "n/total" text all read that same list, and the start page comes from the
 * intent.
 */
package com.donkingliang.imagesingleselector;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imagesingleselector.entry.ImagePathHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * The gallery's preview: pages through the paths in ImagePathHolder, opened at "select_position".
 */
public class ShowProductionImageActivity extends Activity {
    ViewPager viewPager;
    TextView indicatorText;
    ArrayList<String> paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_production_image);
        this.paths = ImagePathHolder.getPaths();
        this.viewPager = (ViewPager) findViewById(R.id.vp_image);
        this.indicatorText = (TextView) findViewById(R.id.tv_indicator);
        this.viewPager.setAdapter(new PathPagerAdapter());
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int position = getIntent().getIntExtra("select_position", 0);
        // Without animation, so the pager jumps straight to the chosen page instead of scrolling
        // there from page 0.
        this.viewPager.setCurrentItem(position, false);
        // The page listener fires only when the page changes, so opening at page 0 would leave the
        // indicator blank without this call.
        showIndicator(position);
    }

    private void showIndicator(int position) {
        // One-based: position 2 of five paths shows "3/5".
        this.indicatorText.setText((position + 1) + "/" + this.paths.size());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish(): no enter animation for the screen underneath, and activity_out for
        // this one as it leaves.
        overridePendingTransition(0, R.anim.activity_out);
    }

    private final class PathPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // whole test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ShowProductionImageActivity.this);
            // fitCenter keeps the whole image visible inside the page.
            Glide.with(ShowProductionImageActivity.this).load(new File(paths.get(position))).fitCenter().into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
