/*
 * Feeds a RecyclerView with eleven sticker items, one per drawable in stickerResIds, each showing
 * a thumbnail, a selection highlight and a download state. onCreateViewHolder inflates one item
 * layout and caches its child views in an EffectViewHolder. onBindViewHolder then sets the
 * thumbnail, compares the position with selectedPosition, and picks one of three download states
 * from a default shared preference key plus a per-item flag and percentage held in numbered
 * fields. Position p pairs with key suffix, flag and progress field number p + 1. The constructor
 * also points activeTokens at one of two string arrays, chosen by a static flag in AppLocaleUtil.
 */
package com.camera.function.main.effect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.function.main.effect.data.EffectPaths;
import com.camera.function.main.effect.data.EffectRepository;
import com.camera.function.main.loading.RotateLoading;
import com.camera.function.main.util.AppLocaleUtil;
import com.s10.camera.R;

import java.io.File;

/**
 * The item count, the bind switch and the numbered fields all assume exactly eleven items. Adding
 * a sticker needs a new drawable entry, new flag and progress fields, a new preference key and a
 * new switch case. Without the case, the new position gets only its thumbnail and highlight, and
 * its download views keep whatever state the recycled holder had.
 */
public final class DownloadedEffectAdapter
        extends RecyclerView.Adapter<DownloadedEffectAdapter.EffectViewHolder>
{
    /**
     * -1 means no item is highlighted, because no position is negative and the comparison in
     * onBindViewHolder never matches. Writing this field directly does not rebind any row, unlike
     * clearSelection.
     */
    public int selectedPosition = -1;
    Context context;
    /**
     * Built from EffectPaths.getCacheDirPath() once, at construction; creating the File object
     * only builds a path and does not touch the disk.
     */
    File cacheDir;

    /**
     * Two arrays of eleven strings each; the constructor points activeTokens at one of them.
     */
    String[] tokensOne = {"Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2vb62UHrSmnJ", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2lq5J9LZJEsC", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2nSrsuO8pbl6", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2q5kMjuKsJ9/", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2r6FL/v+/z1n", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2kqj5SyP+6HP", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2lj63gobSfNd", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2nKdmndD8wMp", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2lGpmk0M6oe3", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2mIH7WzWPkKBLRnEs0ruk0k=", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUscT7SXNU3hBm8C9/ZkCU2rth1KjjTWhBLRnEs0ruk0k="};

    String[] tokensTwo = {"g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50U1o82LIC34G",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50VU8EsMZw1Xo",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50RLIxS/XirOV",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50YobIJJajqfM",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50dyylI72JGw0",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50WP0sUgdDGV2",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50TXpUMIa9Tqz",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50Q5c6alztElv",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50WUtPTdIHAQO",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50Yo1AlUv3ed2",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNgVn2VA/19XH+Zy7gPph50XRXzn1ss7Be"};

    /**
     * Refers to the same array object as tokensOne or tokensTwo, not a copy of it.
     */
    String[] activeTokens;
    /**
     * Per-item percentages, shown as text while the matching isDownloading flag is set. The number
     * in each name is the position plus one, so progress1 serves position 0 and progress11 serves
     * position 10. They are read only while binding, so a new value appears once that row is bound
     * again.
     */
    int progress1;
    int progress10;
    int progress11;
    int progress2;
    int progress3;
    int progress4;
    int progress5;
    int progress6;
    int progress7;
    int progress8;
    int progress9;
    /**
     * Checked only when the row's preference key holds no value. True shows the spinner and the
     * percentage; false shows the download icon.
     */
    boolean isDownloading1;
    boolean isDownloading2;
    boolean isDownloading3;
    boolean isDownloading4;
    boolean isDownloading5;
    boolean isDownloading6;
    boolean isDownloading7;
    boolean isDownloading8;
    boolean isDownloading9;
    boolean isDownloading10;
    boolean isDownloading11;

    /**
     * Thumbnail drawables in display order. The array's length of eleven is the item count, and
     * the position indexes it directly.
     */
    private int[] stickerResIds =
            {
                    R.drawable.glasses_sticker_1, R.drawable.glasses_sticker_2,
                    R.drawable.glasses_sticker_3, R.drawable.glasses_sticker_4,
                    R.drawable.glasses_sticker_5, R.drawable.glasses_sticker_6,
                    R.drawable.glasses_sticker_7, R.drawable.glasses_sticker_8,
                    R.drawable.glasses_sticker_9, R.drawable.glasses_sticker_10,
                    R.drawable.glasses_sticker_11
            };

    /**
     * Set through setOnEffectChangeListener and null until that is called.
     */
    OnEffectChangeListener effectChangeListener;

    /**
     * Returns true only when the context is non-null, there is an active network, and that network
     * reports itself available. A null context gives false without asking for the system service.
     */
    static boolean isNetworkAvailable(Context context)
    {
        boolean available;
        if (context != null)
        {
            // A null active network means there is no connection, and that is reported as
            // unavailable.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            available = activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
        }
        else
        {
            available = false;
        }
        return available;
    }

    @Override
    public final EffectViewHolder onCreateViewHolder(ViewGroup parent, int type)
    {
        // Inflates against the parent so the layout params come from the RecyclerView, but passes
        // attachToRoot false because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectViewHolder holder = new EffectViewHolder(view);
        // Child views are looked up once for each created holder and cached in its fields, so
        // binding, which runs on every recycle, avoids findViewById.
        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = (LinearLayout) view.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.progressText = (TextView) view.findViewById(R.id.download_progress);
        return holder;
    }

    @Override
    public final void onBindViewHolder(EffectViewHolder holder, int position)
    {
        // Set on every bind because holders are recycled between positions; the thumbnail is
        // applied as the view's background, not as its image source.
        holder.thumbImage.setBackgroundResource(stickerResIds[position]);

        // Resetting to 0 in the else branch clears a highlight left over from a previous position.
        // For example, with selectedPosition 3, a row reused for position 7 finds 7 != 3 and has
        // its background cleared. Without this, the recycled row would keep the selected frame.
        if (position == selectedPosition)
        {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        }
        else
        {
            holder.imagePanel.setBackgroundResource(0);
        }

        // Each case runs the same three-state choice with its own key, flag and progress field.
        // Every branch sets the spinner, the icon and the text, so no state carries over from the
        // row's previous position. Positions outside 0 to 10 match no case.
        switch (position)
        {
            case 0:
                // The default shared preferences are read on each bind; position 0 uses key suffix
                // 1.
                String one = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_1", null);
                // A stored value for this key marks the effect as downloaded. Its presence is
                // checked before the download flag, so a downloaded effect shows neither the
                // spinner, the percentage nor the download icon, whatever isDownloading1 holds.
                // With no value and no download running, the download icon is shown instead.
                if (one != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading1)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    // Example: a progress1 of 42 shows "42%". The value is printed as it stands,
                    // without clamping to 0–100.
                    holder.progressText.setText(progress1 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 1:
                // Same choice as position 0, using key suffix 2, isDownloading2 and progress2.
                String two = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_2", null);
                if (two != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading2)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress2 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 2:
                String three = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_3", null);
                if (three != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading3)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress3 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 3:
                String four = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_4", null);
                if (four != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading4)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress4 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 4:
                String five = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_5", null);
                if (five != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading5)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress5 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 5:
                String six = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_6", null);
                if (six != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading6)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress6 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 6:
                String seven = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_7", null);
                if (seven != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading7)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress7 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 7:
                String eight = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_8", null);
                if (eight != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading8)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress8 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 8:
                String nine = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_9", null);
                if (nine != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading9)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress9 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 9:
                // Position 9 uses key suffix 10, isDownloading10 and progress10, following the
                // same plus-one rule.
                String ten = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_10", null);
                if (ten != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading10)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress10 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;

            case 10:
                // The last case: position 10 pairs with key suffix 11, isDownloading11, progress11
                // and the last entry of stickerResIds.
                String eleven = PreferenceManager.getDefaultSharedPreferences(context).getString("50109_11", null);
                if (eleven != null)
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                }
                else if (isDownloading11)
                {
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(progress11 + "%");
                }
                else
                {
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                }
                break;
        }

        // Each bind creates a new listener holding the current position and holder. It replaces
        // the listener set on an earlier bind, so a recycled row reports its new position rather
        // than its old one.
        holder.rootLayout.setOnClickListener(new EffectClickListener(this, position, holder));
    }

    /**
     * Stores the context used for inflating rows and reading preferences. cacheDir and
     * activeTokens are fixed here and are not reassigned within this class.
     */
    public DownloadedEffectAdapter(Context context)
    {
        this.context = context;
        this.cacheDir = new File(EffectPaths.getCacheDirPath());

        // Choose which encoded token set is used
        if (AppLocaleUtil.useTokensOne)
        {
            this.activeTokens = tokensOne;
        }
        else
        {
            this.activeTokens = tokensTwo;
        }
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Defers to the base class, which returns 0 by default, so every row shares the one layout
        // built in onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public final int getItemCount()
    {
        // Fixed at eleven by the drawable array; the switch in onBindViewHolder covers the same
        // positions, 0 to 10.
        return stickerResIds.length;
    }

    public final void setOnEffectChangeListener(OnEffectChangeListener listener)
    {
        // Only one listener is kept; a later call replaces the earlier one.
        this.effectChangeListener = listener;
    }

    public final void clearSelection()
    {
        // notifyDataSetChanged rebinds every visible row, and that is what removes the old
        // highlight. Changing the field alone would leave the highlight drawn until that row is
        // bound again.
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * An inner class rather than a static one, so each holder keeps a reference to its adapter.
     * Its constructor only hands itemView to the base class; the view fields stay null until
     * onCreateViewHolder fills them.
     */
    final class EffectViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbImage;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView progressText;
        public LinearLayout rootLayout;

        public EffectViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public interface OnEffectChangeListener
    {
        /**
         * Takes one EffectRepository.Effect per call.
         */
        void onEffectSelected(EffectRepository.Effect effect);
    }
}
