/*
 * Maps swipes on the preview either to stepping through filters or to opening and closing the
 * effect panel, depending on the activity's effectPanelOpen flag and the filter list's visibility.
 * The filter adapter's selected position is the current index into FilterType.values(), and index
 * 0 means no filter, since only the step onto 0 clears filterActive. Each filter step pushes the
 * new index to the adapter, the renderer, a newly created filter effect and the visible list, and
 * then calls updateHdrState.
 */
package com.camera.function.main.ui;

import android.view.View;

import com.camera.function.main.filter.helper.FilterFactory;
import com.camera.function.main.filter.helper.FilterType;
import com.camera.function.main.glessential.PreviewController.SwipeListener;
import com.s10.camera.R;

    /**
     * Handles swipes on the preview. Up and down go to handleSwipe with 1 and 2. Left and right
     * step through filters while the filter list is showing, and otherwise open or close the
     * effect panel.
     */
    final class PreviewSwipeListener implements SwipeListener {
        final CameraPreviewActivity activity;

        PreviewSwipeListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeUp() {
            CameraPreviewActivity.handleSwipe(this.activity, 1);
        }

        @Override
        public void onSwipeDown() {
            CameraPreviewActivity.handleSwipe(this.activity, 2);
        }

        @Override
        public void onSwipeLeft() {
            // Steps forward through FilterType.values(). Below length-2 the index moves up by one.
            // At length-2 it moves to the last index and hides the remove-filter view. At the last
            // index the swipe does nothing. With 10 types: 7→8, 8→9, and 9 stays.
            if (this.activity.effectPanelOpen && this.activity.filterList.getVisibility() == View.VISIBLE) {
                // The adapter's selected position is used directly as the index into
                // FilterType.values(), so the adapter's order and the enum's order have to agree.
                int index = this.activity.filterAdapter.selectedPosition;
                if (index < FilterType.values().length - 2) {
                    index++;
                    // Stepping forward from 0 also turns filtering on: 0 goes to 1, filterActive
                    // is set and the remove-filter view is shown.
                    this.activity.filterActive = true;
                    this.activity.removeFilterEffectView.setVisibility(View.VISIBLE);
                    this.activity.removeStickerEffectView.setVisibility(View.INVISIBLE);
                    this.activity.filterButton.setImageResource(R.drawable.selector_filter_slt);
                } else {
                    if (index !=  FilterType.values().length - 2) {
                        return;
                    }

                    index = FilterType.values().length - 1;
                    this.activity.filterActive = true;
                    this.activity.removeFilterEffectView.setVisibility(View.INVISIBLE);
                    this.activity.filterButton.setImageResource(R.drawable.selector_filter_slt);
                }

                // The same index goes to the adapter highlight, the renderer's filter type, a new
                // filter effect and the list selection, keeping all four on one filter.
                this.activity.filterAdapter.setSelectedPosition(index);
                this.activity.glRender.setFilterType(FilterType.values()[index]);
                this.activity.applyFilterEffect(FilterFactory.create( FilterType.values()[index]));
                this.activity.filterList.select(index);
                // A left step never lands on 0, so compare is always shown after one.
                this.activity.compareButton.setVisibility(View.VISIBLE);
                this.activity.updateHdrState();
            } else if (!this.activity.effectPanelOpen && !this.activity.isOverlayShowing() && this.activity.beautyButton != null && this.activity.beautyButton.getVisibility() == View.VISIBLE) {
                // The panel opens on its sticker tab: tab 0 is selected, the sticker list is
                // hidden behind its empty view, and the beauty layout is hidden.
                this.activity.effectScrollView.setVisibility(View.VISIBLE);
                CameraPreviewActivity.updateEffectPanel(this.activity);
                this.activity.stickerList.setVisibility(View.INVISIBLE);
                this.activity.stickerEmptyView.setVisibility(View.VISIBLE);
                this.activity.stickerTabAdapter.select(0);
                this.activity.beautyLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onSwipeRight() {
            if (this.activity.effectPanelOpen && this.activity.filterList.getVisibility() == View.VISIBLE) {
                int index = this.activity.filterAdapter.selectedPosition;
                // Steps back. Moving from 1 to 0 clears filterActive, restores the plain filter
                // icon and hides compare. At 0 the swipe does nothing.
                if (index > 1) {
                    index--;
                    this.activity.filterActive = true;
                    this.activity.removeFilterEffectView.setVisibility(View.VISIBLE);
                    this.activity.removeStickerEffectView.setVisibility(View.INVISIBLE);
                    this.activity.filterButton.setImageResource(R.drawable.selector_filter_slt);
                    this.activity.compareButton.setVisibility(View.VISIBLE);
                } else {
                    if (index != 1) {
                        return;
                    }

                    index = 0;
                    this.activity.filterActive = false;
                    this.activity.removeFilterEffectView.setVisibility(View.INVISIBLE);
                    this.activity.filterButton.setImageResource(R.drawable.selector_filter);
                    this.activity.compareButton.setVisibility(View.INVISIBLE);
                }

                // These are the same four updates as the left swipe, except that here the list
                // selection comes before the effect is applied.
                this.activity.filterAdapter.setSelectedPosition(index);
                this.activity.glRender.setFilterType( FilterType.values()[index]);
                this.activity.filterList.select(index);
                this.activity.applyFilterEffect(FilterFactory.create( FilterType.values()[index]));
                this.activity.updateHdrState();
            } else if (this.activity.effectPanelOpen) {
                this.activity.hideEffectPanel();
            }

        }
    }
