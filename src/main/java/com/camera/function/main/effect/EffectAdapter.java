/*
 * RecyclerView adapter that shows one thumbnail per effect, decoded from the asset
 * "effects/thumbs/<name>.png", and highlights the row at selectedPosition. Tapping a row first
 * calls the listener with that effect, then moves the selection and rebinds the old and new rows.
 * resetSelection puts the selection back at 0, rebinds every row, resets EffectState and sends the
 * "is_select_local_effect" broadcast.
 */
package com.camera.function.main.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.camera.function.main.effect.data.EffectRepository;
import com.camera.function.main.util.BitmapUtils;
import com.s10.camera.R;

import java.util.List;

public final class EffectAdapter extends RecyclerView.Adapter {

    List<EffectRepository.Effect> effects;
    private Context context;

    /**
     * This starts at 0, so the first row is highlighted until the user taps another one.
     */
    public int selectedPosition = 0;
    OnEffectChangeListener listener;

    public interface OnEffectChangeListener {
        void onEffectSelected(EffectRepository.Effect effect);
    }

    public EffectAdapter(Context context, List<EffectRepository.Effect> effects) {
        this.effects = effects;
        this.context = context;
    }

    /**
     * This returns the default type, so every row shares one type and onCreateViewHolder ignores
     * viewType.
     */
    @Override
    public final int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ThumbViewHolder holder = (ThumbViewHolder) viewHolder;
        final EffectRepository.Effect effect = effects.get(position);
        // The thumbnail is decoded from assets on every bind, and the adapter does not cache it.
        Bitmap bm = BitmapUtils.loadAssetBitmap(context, "effects/thumbs/" + effect.name + ".png");
        holder.thumbImage.setImageBitmap(bm);

        // Both branches set the background, so a recycled holder that was highlighted loses its
        // highlight when it is rebound to another row.
        if(position == selectedPosition) {
            holder.imageContainer.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imageContainer.setBackgroundResource(0);
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Until a listener is set, taps change neither the selection nor the highlight.
                if(listener != null) {
                    // The old position is saved before it is overwritten so that both rows are
                    // redrawn. For example, with row 2 selected, tapping row 5 rebinds rows 2 and
                    // 5; tapping the selected row again rebinds that one row twice.
                    int lastPosition = selectedPosition;
                    listener.onEffectSelected(effect);
                    selectedPosition = position;
                    EffectAdapter.this.notifyItemChanged(lastPosition);
                    EffectAdapter.this.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * The fields are filled in by onCreateViewHolder right after construction, not by this
     * constructor.
     */
    final class ThumbViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        LinearLayout rootLayout;

        FrameLayout imageContainer;

        public ThumbViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.effect_item_layout, parent, false);
        ThumbViewHolder holder = new ThumbViewHolder(rootView);
        holder.thumbImage = (ImageView) rootView.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = (LinearLayout) rootView.findViewById(R.id.effect_root);
        holder.imageContainer = (FrameLayout) rootView.findViewById(R.id.effect_img_panel);
        return holder;
    }

    @Override
    public final int getItemCount() {
        // A null list is treated as empty.
        return effects == null ? 0 : effects.size();
    }

    public final void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the selection to position 0 and redraws the rows, so the old highlight goes at once.
     */
    public final void resetSelection() {
        this.selectedPosition = 0;
        notifyDataSetChanged();
        // Unlike a tap, a reset does not call the listener.
        EffectState.reset();
        context.sendBroadcast(new Intent("is_select_local_effect"));
    }
}
