/*
 * Picks a random filter on each tap and applies it everywhere the filter shows. One index sets the
 * renderer's filter type, the activity's filter effect, and the selection in the filter list and
 * its adapter. The filter is then marked active, the remove-filter and compare controls are shown,
 * the remove-sticker control is hidden and the HDR state is updated.
 */
package com.camera.function.main.ui;

import android.view.View;

import com.camera.function.main.filter.helper.FilterFactory;
import com.camera.function.main.filter.helper.FilterType;
import com.s10.camera.R;

import java.util.Random;

    final class RandomFilterListener implements View.OnClickListener {
        final CameraPreviewActivity activity;

        RandomFilterListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Random random = new Random();
            // The same index names both the FilterType value and the list position.
            int filterIndex = random.nextInt(FilterType.values().length);
            this.activity.glRender.setFilterType( FilterType.values()[filterIndex]);
            this.activity.applyFilterEffect(FilterFactory.create( FilterType.values()[filterIndex]));
            this.activity.filterList.select(filterIndex);
            this.activity.filterAdapter.setSelectedPosition(filterIndex);
            this.activity.filterActive = true;
            this.activity.removeFilterEffectView.setVisibility(View.VISIBLE);
            this.activity.removeStickerEffectView.setVisibility(View.INVISIBLE);
            this.activity.filterButton.setImageResource(R.drawable.selector_filter_slt);
            this.activity.compareButton.setVisibility(View.VISIBLE);
            this.activity.updateHdrState();
        }
    }
