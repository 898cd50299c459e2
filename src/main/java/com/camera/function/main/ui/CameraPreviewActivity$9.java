package com.camera.function.main.ui;

import com.camera.function.main.filter.helper.FilterType;

    /**
     * A row of the filter list was tapped.
     */
    final class CameraPreviewActivity$9 implements FilterAdapter.OnFilterChangeListener {
        final CameraPreviewActivity this$0;

        CameraPreviewActivity$9(CameraPreviewActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onFilterSelected(FilterType filterType) {
            this.this$0.selectFilter(filterType);
        }
    }
