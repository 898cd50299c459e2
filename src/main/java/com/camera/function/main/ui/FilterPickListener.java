/*
 * Passes each filter type picked from the filter adapter straight to the activity's selectFilter,
 * which does all the applying; the listener holds only the activity.
 */
package com.camera.function.main.ui;

import com.camera.function.main.filter.helper.FilterType;

    /**
     * A row of the filter list was tapped.
     */
    final class FilterPickListener implements FilterAdapter.OnFilterChangeListener {
        final CameraPreviewActivity activity;

        FilterPickListener(CameraPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFilterSelected(FilterType filterType) {
            this.activity.selectFilter(filterType);
        }
    }
