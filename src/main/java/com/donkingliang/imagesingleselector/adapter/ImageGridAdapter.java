/*
 * Adapter for the photo grid, fed by FolderImageLoadTask through refresh. Each item's type picks
 * its view: 0 builds a header-height spacer, anything else a photo cell. A photo cell shows a
 * favorite mark or, in select mode, a check. Tapping the check runs toggle, which updates the
 * shared favorites, checkedItems and the on-screen count, then redraws that cell. Taps and long
 * taps go to the owner's listeners with the current adapter position, spacer included.
 */
package com.donkingliang.imagesingleselector.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.donkingliang.imagesingleselector.R;
import com.donkingliang.imagesingleselector.entry.Image;
import com.donkingliang.imagesingleselector.utils.SelectionState;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo grid. Item 0 is a full-width spacer under the title bar and tabs; the others are
 * images. In select mode each image shows a check that makes it a favorite
 * (SelectionState.favoriteImages, at most 20); checkedItems holds the images marked in this
 * select session.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    final Context context;
    /**
     * Starts empty so the grid can attach before the first refresh; refresh replaces this list
     * object rather than filling it.
     */
    public ArrayList<Image> images = new ArrayList<Image>();
    public ArrayList<Image> checkedItems = new ArrayList<Image>();
    /**
     * Read only on bind, so cells switch between mark and check only after the owner refreshes the
     * grid.
     */
    public boolean isSelectMode;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    // Called by FolderImageLoadTask with the spacer already at index 0.
    void refresh(ArrayList<Image> list) {
        this.images = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Image.type defaults to 1, so every loaded image is a photo cell and only the spacer,
        // type 0, differs.
        return this.images.get(position).type;
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View spacer = new View(this.context);
            spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    this.context.getResources().getDimensionPixelSize(R.dimen.gallery_header_height)));
            // A bare holder is enough, since the spacer binds no data.
            return new RecyclerView.ViewHolder(spacer) { };
        }
        return new ImageHolder(LayoutInflater.from(this.context).inflate(R.layout.gallery_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof ImageHolder)) {
            return;
        }
        final ImageHolder holder = (ImageHolder) viewHolder;
        final Image image = this.images.get(position);
        Glide.with(this.context).load(new File(image.path)).centerCrop().into(holder.image);
        // SelectionState.loadFavorites must have run first, because favoriteImages is null until
        // then.
        boolean favorite = indexOf(SelectionState.favoriteImages, image) >= 0;
        // In select mode the check shows the favorite state; outside it a small mark does.
        holder.favorite.setVisibility(favorite && !this.isSelectMode ? View.VISIBLE : View.GONE);
        holder.select.setVisibility(this.isSelectMode ? View.VISIBLE : View.GONE);
        holder.select.setImageResource(favorite ? R.drawable.ic_gallery_checked : R.drawable.ic_gallery_unchecked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Positions count the spacer, so the first photo is position 1.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(image);
                // Redraws only this cell; on rebind the check image is read again from the
                // favorites.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    // Marks or unmarks one image as a favorite; a new mark past the 20 favorites is refused.
    private void toggle(Image image) {
        int favorite = indexOf(SelectionState.favoriteImages, image);
        if (favorite >= 0) {
            // An image that was already a favorite before this select session is not in
            // checkedItems, so only the favorites lose it.
            SelectionState.favoriteImages.remove(favorite);
            int checked = indexOf(this.checkedItems, image);
            if (checked >= 0) {
                this.checkedItems.remove(checked);
            }
        } else if (SelectionState.favoriteImages.size() >= SelectionState.MAX_FAVORITES) {
            Toast.makeText(this.context, R.string.gallery_select_max, Toast.LENGTH_SHORT).show();
            return;
        } else {
            SelectionState.favoriteImages.add(image);
            this.checkedItems.add(image);
        }
        // The count sits in the activity's layout, so it is looked up there; a layout without it
        // is skipped.
        TextView countText = (TextView) ((Activity) this.context).findViewById(R.id.select_count_text);
        if (countText != null) {
            // For example, 7 favorites shows "(7/20)".
            countText.setText("(" + SelectionState.favoriteImages.size() + "/" + SelectionState.MAX_FAVORITES + ")");
        }
    }

    // Images are matched by path: a reload makes new objects for the same files.
    private static int indexOf(ArrayList<Image> list, Image image) {
        for (int i = 0; i < list.size(); i++) {
            // Entries without a path never match.
            if (list.get(i).path != null && list.get(i).path.equals(image.path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Views of one photo cell, found once when the cell is inflated.
     */
    static final class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView favorite;
        final ImageView select;

        ImageHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.iv_image);
            this.favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            this.select = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
