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
    final class CameraPreviewActivity$42 implements SwipeListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$42(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onSwipeUp() {
            CameraPreviewActivity.handleSwipe(this.this$0, 1);
        }

        @Override
        public void onSwipeDown() {
            CameraPreviewActivity.handleSwipe(this.this$0, 2);
        }

        @Override
        public void onSwipeLeft() {
            // Steps forward through FilterType.values(). Below length-2 the index moves up by one.
            // At length-2 it moves to the last index and hides the remove-filter view. At the last
            // index the swipe does nothing. With 10 types: 7→8, 8→9, and 9 stays.
            if (this.this$0.effectPanelOpen && this.this$0.filterList.getVisibility() == View.VISIBLE) {
                int index = this.this$0.filterAdapter.selectedPosition;
                if (index < FilterType.values().length - 2) {
                    index++;
                    this.this$0.filterActive = true;
                    this.this$0.removeFilterEffectView.setVisibility(View.VISIBLE);
                    this.this$0.removeStickerEffectView.setVisibility(View.INVISIBLE);
                    this.this$0.filterButton.setImageResource(R.drawable.selector_filter_slt);
                } else {
                    if (index !=  FilterType.values().length - 2) {
                        return;
                    }

                    index = FilterType.values().length - 1;
                    this.this$0.filterActive = true;
                    this.this$0.removeFilterEffectView.setVisibility(View.INVISIBLE);
                    this.this$0.filterButton.setImageResource(R.drawable.selector_filter_slt);
                }

                this.this$0.filterAdapter.setSelectedPosition(index);
                this.this$0.glRender.setFilterType(FilterType.values()[index]);
                this.this$0.applyFilterEffect(FilterFactory.create( FilterType.values()[index]));
                this.this$0.filterList.select(index);
                this.this$0.compareButton.setVisibility(View.VISIBLE);
                this.this$0.updateHdrState();
            } else if (!this.this$0.effectPanelOpen && !this.this$0.isOverlayShowing() && this.this$0.beautyButton != null && this.this$0.beautyButton.getVisibility() == View.VISIBLE) {
                this.this$0.effectScrollView.setVisibility(View.VISIBLE);
                CameraPreviewActivity.updateEffectPanel(this.this$0);
                this.this$0.stickerList.setVisibility(View.INVISIBLE);
                this.this$0.stickerEmptyView.setVisibility(View.VISIBLE);
                this.this$0.stickerTabAdapter.select(0);
                this.this$0.beautyLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onSwipeRight() {
            if (this.this$0.effectPanelOpen && this.this$0.filterList.getVisibility() == View.VISIBLE) {
                int index = this.this$0.filterAdapter.selectedPosition;
                // Steps back. Moving from 1 to 0 clears filterActive, restores the plain filter
                // icon and hides compare. At 0 the swipe does nothing.
                if (index > 1) {
                    index--;
                    this.this$0.filterActive = true;
                    this.this$0.removeFilterEffectView.setVisibility(View.VISIBLE);
                    this.this$0.removeStickerEffectView.setVisibility(View.INVISIBLE);
                    this.this$0.filterButton.setImageResource(R.drawable.selector_filter_slt);
                    this.this$0.compareButton.setVisibility(View.VISIBLE);
                } else {
                    if (index != 1) {
                        return;
                    }

                    index = 0;
                    this.this$0.filterActive = false;
                    this.this$0.removeFilterEffectView.setVisibility(View.INVISIBLE);
                    this.this$0.filterButton.setImageResource(R.drawable.selector_filter);
                    this.this$0.compareButton.setVisibility(View.INVISIBLE);
                }

                this.this$0.filterAdapter.setSelectedPosition(index);
                this.this$0.glRender.setFilterType( FilterType.values()[index]);
                this.this$0.filterList.select(index);
                this.this$0.applyFilterEffect(FilterFactory.create( FilterType.values()[index]));
                this.this$0.updateHdrState();
            } else if (this.this$0.effectPanelOpen) {
                this.this$0.hideEffectPanel();
            }

        }
    }
