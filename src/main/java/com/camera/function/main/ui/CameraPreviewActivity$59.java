package com.camera.function.main.ui;

import android.view.View;

import com.camera.function.main.filter.helper.FilterFactory;
import com.camera.function.main.filter.helper.FilterType;
import com.s10.camera.R;

import java.util.Random;

    /**
     * Random filter button. It picks an index and applies it to the renderer, both filter lists
     * and the filter button state.
     */
    final class CameraPreviewActivity$59 implements View.OnClickListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$59(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onClick(View view) {
            Random random = new Random();
            // With 10 types, nextInt(10) yields 0 to 9, so every entry can come up, including the
            // current one.
            int filterIndex = random.nextInt(FilterType.values().length);
            this.this$0.glRender.setFilterType( FilterType.values()[filterIndex]);
            this.this$0.applyFilterEffect(FilterFactory.create( FilterType.values()[filterIndex]));
            this.this$0.filterList.select(filterIndex);
            this.this$0.filterAdapter.setSelectedPosition(filterIndex);
            this.this$0.filterActive = true;
            this.this$0.removeFilterEffectView.setVisibility(View.VISIBLE);
            this.this$0.removeStickerEffectView.setVisibility(View.INVISIBLE);
            this.this$0.filterButton.setImageResource(R.drawable.selector_filter_slt);
            this.this$0.compareButton.setVisibility(View.VISIBLE);
            this.this$0.updateHdrState();
        }
    }
