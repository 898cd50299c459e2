/*
 * Feeds a RecyclerView with one row per FilterType, each showing the thumbnail and name from
 * FilterFactory, and highlights the row at selectedPosition. A click on a row is handled by an
 * ItemClickListener built from this adapter and that row's position. setSelectedPosition moves the
 * highlight and rebinds every row. The listener set through setOnFilterChangeListener is kept in a
 * package-visible field and may be null.
 */
package com.camera.function.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.function.main.filter.helper.FilterFactory;
import com.camera.function.main.filter.helper.FilterType;
import com.s10.camera.R;

import java.util.List;

public final class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Holds the four child views looked up once in onCreateViewHolder; any of them is null if the
     * layout lacks its id, so onBindViewHolder checks each one.
     */
    final class FilterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout rootLayout;
        ImageView thumbImage;
        TextView nameText;
        FrameLayout imagePanel;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnFilterChangeListener {
        void onFilterSelected(FilterType filterType);
    }

    List<FilterType> filters;
    OnFilterChangeListener listener;
    private Context context;
    /**
     * Starts on the first filter.
     */
    int selectedPosition = 0;

    public FilterAdapter(Context context, List<FilterType> filters) {
        this.filters = filters;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        if (this.filters == null) {
            return 0;
        }

        return this.filters.size();
    }

    public final void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds all rows because both the old and the new highlighted rows must be redrawn;
        // moving from 0 to 3, for example, clears row 0 and marks row 3.
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(itemView);
        viewHolder.thumbImage = (ImageView) itemView.findViewById(R.id.filter_thumb_image);
        viewHolder.nameText = (TextView) itemView.findViewById(R.id.filter_thumb_name);
        viewHolder.rootLayout = (FrameLayout) itemView.findViewById(R.id.filter_root);
        viewHolder.imagePanel = (FrameLayout) itemView.findViewById(R.id.filter_img_panel);

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        FilterType filter = this.filters.get(position);

        if (viewHolder.thumbImage != null)
            viewHolder.thumbImage.setImageBitmap(FilterFactory.getFilterThumbnail(context, filter));
        if (viewHolder.nameText != null)
            viewHolder.nameText.setText(FilterFactory.getFilterName(filter));

        // Recycled holders keep their old styling, so both branches set the background and the
        // text color; a holder taken from a selected row is reset to no background and white text.
        if (position == selectedPosition) {
            if (viewHolder.imagePanel != null)
                viewHolder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
            if (viewHolder.nameText != null)
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.primary_color));
        } else {
            if (viewHolder.imagePanel != null)
                viewHolder.imagePanel.setBackgroundResource(0);
            if (viewHolder.nameText != null)
                viewHolder.nameText.setTextColor(Color.WHITE);
        }

        // A new listener is set on every bind, so it always carries the position this holder now
        // shows.
        if (viewHolder.rootLayout != null)
            viewHolder.rootLayout.setOnClickListener(new ItemClickListener(this, position));
    }
}
