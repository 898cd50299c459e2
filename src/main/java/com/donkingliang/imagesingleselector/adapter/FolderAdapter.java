/*
 * Adapter for the folder list: each row shows the folder's first image as cover, its name and its
 * image count, and one row carries the mark. A click stores that row as selectedIndex, redraws
 * every row so only it is marked, then passes the folder to the listener the owner set.
 */
package com.donkingliang.imagesingleselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imagesingleselector.R;
import com.donkingliang.imagesingleselector.entry.ImageFolder;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder list page: cover, name and count per folder, the folder shown marked. With no
 * folder chosen the gallery shows folder 1, so that one is marked.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    public interface OnFolderSelectListener {
        void onItemClick(View view, ImageFolder folder);
    }

    private final Context context;
    private final ArrayList<ImageFolder> folders;
    private int selectedIndex;
    private OnFolderSelectListener onFolderSelectListener;

    /**
     * The folders list is kept, not copied, so later changes show only after a notify.
     */
    public FolderAdapter(Context context, ArrayList<ImageFolder> folders, boolean folderChosen, int selectedFolderIndex) {
        this.context = context;
        this.folders = folders;
        this.selectedIndex = folderChosen ? selectedFolderIndex : 1;
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.onFolderSelectListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the margin layout params that onBindViewHolder casts.
        return new FolderHolder(LayoutInflater.from(this.context).inflate(R.layout.gallery_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        final ImageFolder folder = this.folders.get(position);
        holder.name.setText(folder.name);
        holder.count.setText(String.valueOf(folder.images.size()));
        // A folder with no images loads no cover.
        if (!folder.images.isEmpty()) {
            Glide.with(this.context).load(new File(folder.images.get(0).path)).centerCrop().into(holder.cover);
        }
        // The mark and the margin below are written on every bind, either way, because a recycled
        // row keeps whatever its last position set.
        holder.selected.setVisibility(position == this.selectedIndex ? View.VISIBLE : View.GONE);
        // The list lies under the title bar (its tabs are hidden on this page): row 0 starts below it.
        ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = position == 0
                ? this.context.getResources().getDimensionPixelSize(R.dimen.gallery_title_height) : 0;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition rather than the bound position, so the index stays right if
                // the list changed after binding.
                selectedIndex = holder.getAdapterPosition();
                // A full refresh clears the old row's mark as well as drawing the new one.
                notifyDataSetChanged();
                if (onFolderSelectListener != null) {
                    onFolderSelectListener.onItemClick(v, folder);
                }
            }
        });
    }

    /**
     * Caches the four views, looked up once per inflated row.
     */
    static final class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;
        final ImageView selected;

        FolderHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.count = (TextView) itemView.findViewById(R.id.tv_count);
            this.selected = (ImageView) itemView.findViewById(R.id.iv_folder_select);
        }
    }
}
