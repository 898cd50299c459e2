package com.camera.function.main.ui;

import android.view.View;

/**
 * Click on a row of the filter list: highlights the row and tells the adapter's listener which
 * filter it shows. Without a listener the click only moves the highlight.
 */
final class ItemClickListener implements View.OnClickListener {
    private final FilterAdapter adapter;
    private final int position;

    ItemClickListener(FilterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.adapter.setSelectedPosition(this.position);
        if (this.adapter.listener != null) {
            this.adapter.listener.onFilterSelected(this.adapter.filters.get(this.position));
        }
    }
}
