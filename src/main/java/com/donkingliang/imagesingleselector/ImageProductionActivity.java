/*
 * Shows the device's images in a two-page pager. Page 0 is a four-column photo grid of the current
 * folder, and page 1 is a folder list that changes which folder the grid shows. onCreate wires the
 * views, loads folders through ImageLoader once the read permission is held, and registers a
 * receiver that can finish the activity, reload the folders or reveal the grid. A long press puts
 * ImageGridAdapter into a select mode whose buttons clear the shared
 * SelectionState.favoriteImages, and onStop writes that list into a favorites table. reloadImages
 * reopens the folder whose name was saved in SelectionState.currentFolderName.
 */
package com.donkingliang.imagesingleselector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.imagesingleselector.adapter.FolderAdapter;
import com.donkingliang.imagesingleselector.adapter.FolderImageLoadTask;
import com.donkingliang.imagesingleselector.adapter.ImageGridAdapter;
import com.donkingliang.imagesingleselector.db.FavoriteDbHelper;
import com.donkingliang.imagesingleselector.loader.ImageLoader;
import com.donkingliang.imagesingleselector.utils.DensityUtils;
import com.donkingliang.imagesingleselector.utils.SelectionState;
import com.donkingliang.imagesingleselector.entry.Image;
import com.donkingliang.imagesingleselector.entry.ImageFolder;
import com.donkingliang.imagesingleselector.entry.ImagePathHolder;
import com.donkingliang.imagesingleselector.view.CustomViewPager;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

import java.util.ArrayList;

public class ImageProductionActivity extends AppCompatActivity {
    LinearLayout backButton;
    LinearLayout closeButton;
    RecyclerView photoRecycler;
    private RecyclerView folderRecycler;
    /**
     * Folder list from the most recent ImageLoader callback. It is null until the first load
     * finishes, and both load paths fall back to index 1.
     */
    ArrayList<ImageFolder> folders;
    CustomViewPager viewPager;
    AdvancedPagerSlidingTabStrip tabs;
    TextView folderNameText;
    ImageGridAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;
    private TextView timeText;
    ImageView deleteImage;
    ImageView favoriteImage;
    TextView selectCountText;

    /**
     * Pager pages in order: index 0 is the photo grid and index 1 is the folder list.
     * ImagePagerAdapter serves these two views directly, so this order fixes the page numbers
     * tested in onPageSelected and onKeyDown.
     */
    private ArrayList<RecyclerView> pageViews = new ArrayList<RecyclerView>();

    /**
     * Folder currently shown in the grid. It stays null until setFolder runs, and while it is null
     * the title falls back to the generic image string.
     */
    ImageFolder currentFolder;

    private int mode;

    /**
     * True while the pager shows the folder page. It is read by the scroll listener and by the
     * back key handling.
     */
    boolean showingAlbums;
    /**
     * Records whether the tab strip has already been revealed for the photo page. The scroll
     * listener uses it to make the tabs opaque only once.
     */
    boolean showTabs;

    private boolean initialized;

    /**
     * Set by reloadImages when a folder name matches the saved one, and passed with
     * selectedFolderIndex to FolderAdapter. onPause resets it, so each reload starts with no
     * folder chosen.
     */
    private boolean folderChosen = false;

    private int selectedFolderIndex = 0;

    private String packageName;

    String currentFolderPath = null;

    boolean loaded = false;

    /**
     * Launches this activity with a single-select flag, a folder path and a max count that is
     * always 0.
     */
    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageProductionActivity.class);
        int max = 0;
        intent.putExtra("max_select_count", max);
        intent.putExtra("is_single", true);
        intent.putExtra("folder_path", path);
        activity.startActivity(intent);
    }

    // Returns a copy of the list without repeated elements, keeping the first occurrence.
    private static <T> ArrayList<T> removeDuplicate(ArrayList<T> list) {
        ArrayList<T> result = new ArrayList<T>();
        // contains scans the result on every step, so this is quadratic in the list size. Equality
        // follows T's equals method.
        for (T item : list) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.production_activity_image_select);
        Intent intent = getIntent();
        // Stores whether this activity was created from a notification. The back button and back
        // key later read the flag to send start_main_activity instead of finishing.
        if (null != intent){
            String judge = intent.getStringExtra("notification");
            // A missing extra or any other value writes false, so the stored flag reflects only
            // the intent this activity was created with.
            if (null != judge && judge.equals("notification")){
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification",true).commit();
            }else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification",false).commit();
            }
        }
        packageName = getPackageName();

        mode = 0;
        initialized = false;

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        closeButton = (LinearLayout) findViewById(R.id.btn_close);
        // Both pages are RecyclerViews built in code rather than inflated. Adding them in this
        // order makes the grid page 0 and the folder list page 1.
        photoRecycler = new RecyclerView(this);
        folderRecycler = new RecyclerView(this);
        pageViews.add(photoRecycler);
        pageViews.add(folderRecycler);
        folderNameText = (TextView) findViewById(R.id.tv_folder_name);
        timeText = (TextView) findViewById(R.id.tv_time);
        deleteImage = (ImageView) findViewById(R.id.delete_image);
        favoriteImage = (ImageView) findViewById(R.id.favorite_image);
        selectCountText = (TextView) findViewById(R.id.select_count_text);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter());

        tabs = (AdvancedPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        // On page 1 the tabs are hidden and swiping is locked, so the folder list can be left only
        // by picking a folder or pressing back. Page 0 makes the tabs visible but fully
        // transparent. showTabs is set only when a folder exists, so with no folder the first grid
        // scroll makes the tabs opaque.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                showTabs = false;
                if (position == 1) {
                    showingAlbums = true;
                    tabs.setVisibility(View.GONE);
                    tabs.setAlpha(1);
                    folderNameText.setText(getResources().getString(R.string.folder));
                    viewPager.setIsCanScroll(false);
                } else {
                    showingAlbums = false;
                    tabs.setVisibility(View.VISIBLE);
                    tabs.setAlpha(0);
                    if (currentFolder != null) {
                        folderNameText.setText(currentFolder.name);
                        showTabs = true;
                    } else {
                        folderNameText.setText(getResources().getString(R.string.image));
                    }
                    viewPager.setIsCanScroll(true);
                }
            }
        });

        // In select mode this only leaves select mode. Otherwise it acts only once a folder is
        // loaded: a notification launch broadcasts start_main_activity and stays open, while any
        // other launch broadcasts and finishes with the exit animation.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageAdapter.isSelectMode) {
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    favoriteImage.setVisibility(View.GONE);
                    imageAdapter.isSelectMode = false;
                    imageAdapter.checkedItems.clear();
                    imageAdapter.notifyDataSetChanged();
                } else {
                    if (currentFolder != null) {
                        if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification",false)){
                            sendBroadcast(new Intent("start_main_activity"));
                        } else {
                            sendBroadcast(new Intent("finish_production_activity"));
                            finish();
                            overridePendingTransition(0,R.anim.activity_out);
                        }
                    }
                }
            }
        });

        // Does the same as the back button's select-mode branch and does nothing outside select
        // mode.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageAdapter.isSelectMode) {
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    favoriteImage.setVisibility(View.GONE);
                    imageAdapter.isSelectMode = false;
                    imageAdapter.checkedItems.clear();
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });

        // The first scroll after the photo page is shown restores the title and makes the tab
        // strip opaque. Setting showTabs keeps later scrolls from repeating this.
        photoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!showTabs && !showingAlbums) {
                    if (currentFolder != null) {
                        folderNameText.setText(currentFolder.name);
                    } else {
                        folderNameText.setText(getResources().getString(R.string.image));
                    }

                    tabs.setVisibility(View.VISIBLE);
                    tabs.setAlpha(1);

                    showTabs = true;
                }
            }
        });

        // Opens the dialog only when favorites exist. The positive button, labelled as cancel,
        // does nothing. The negative button clears the shared list, redraws the grid, shows the
        // count as (0/20) and broadcasts remove_favorite_list. Select mode stays on.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectionState.favoriteImages.size() > 0) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(ImageProductionActivity.this, R.style.self_AlertDialog_tips);
                    myDialog.setTitle(R.string.select_delete_image_title);
                    myDialog.setMessage(R.string.select_delete_image_message);
                    myDialog.setPositiveButton(R.string.select_delete_image_cancel ,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    myDialog.setNegativeButton(R.string.select_delete_image_sure ,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SelectionState.favoriteImages.clear();
                            imageAdapter.notifyDataSetChanged();
                            selectCountText.setText("(" + SelectionState.favoriteImages.size() + "/20)");
                            sendBroadcast(new Intent("remove_favorite_list"));
                        }
                    });
                    myDialog.show();
                }
            }
        });

        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the delete button, this clears without confirmation and leaves select
                // mode.
                if (SelectionState.favoriteImages.size() > 0) {
                    SelectionState.favoriteImages.clear();
                    imageAdapter.notifyDataSetChanged();
                    imageAdapter.isSelectMode = false;
                    imageAdapter.checkedItems.clear();
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    favoriteImage.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    // This path broadcasts a different action from the delete dialog's
                    // remove_favorite_list.
                    sendBroadcast(new Intent("remove_all_favorite_list"));
                }
            }
        });

        gridLayoutManager = new GridLayoutManager(this, 4);
        // Position 0 spans all four columns and forms a full-width first row, while every other
        // position takes one column. For example, positions 1 to 4 fill the second row and 5 to 8
        // the third.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return ((position == 0) ? 4 : 1);
            }
        });
        photoRecycler.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageGridAdapter(ImageProductionActivity.this);
        photoRecycler.setAdapter(imageAdapter);

        // The cast assumes the default item animator. With change animations off, items updated
        // through notifyDataSetChanged redraw without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) photoRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        // In select mode any tap leaves select mode instead of opening the image, and the checked
        // items are cleared. Outside select mode the tap opens the preview.
        imageAdapter.setOnItemClickListener(new ImageGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (imageAdapter.isSelectMode) {
                    backButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    favoriteImage.setVisibility(View.GONE);
                    imageAdapter.isSelectMode = false;
                    imageAdapter.checkedItems.clear();
                    imageAdapter.notifyDataSetChanged();
                } else {
                    toPreviewActivity(position);
                }
            }
        });


        // Position 0 is the full-width first row and never starts select mode. Entering select
        // mode also resets both button icons to their normal drawables, and a long press while
        // already in select mode changes nothing.
        imageAdapter.setOnItemLongClickListener(new ImageGridAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (position == 0) {
                    return;
                }
                if (!imageAdapter.isSelectMode) {
                    backButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    deleteImage.setVisibility(View.VISIBLE);
                    favoriteImage.setVisibility(View.VISIBLE);
                    deleteImage.setImageResource(R.drawable.icon_delete_image_n);
                    favoriteImage.setImageResource(R.drawable.icon_favorite_image_n);
                    imageAdapter.isSelectMode = true;
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });

        if (photoRecycler != null) {
            // The grid starts fully transparent. In this class only a show_folder_image broadcast
            // handled by reloadReceiver sets its alpha back to 1.
            photoRecycler.setAlpha(0);
        }
        SelectionState.loadFavorites(this);
        // 加载图片
        // once the permission to read the images is granted; onRequestPermissionsResult answers code 17
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // From API 33 the media-images permission is requested instead of external storage read.
        // When it is already granted, the images load at once with no request.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 17);
        }

        // 设置全屏，同时要隐藏状态条
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 背景置空
        getWindow().setBackgroundDrawable(null);

        // 重新加载刷新图片
        IntentFilter mFilter = new IntentFilter();
        // These actions are handled by reloadReceiver, which is unregistered in onDestroy.
        mFilter.addAction("finish_activity");
        mFilter.addAction("reload_image_from_sdcard");
        mFilter.addAction("show_folder_image");
        registerReceiver(reloadReceiver, mFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A preference flag asks for a reload at the next start. It is cleared right after
        // reloadImages starts its asynchronous load, so one request causes one reload.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_reload_image_from_sdcard", false)) {
            reloadImages();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", false).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because only one permission was requested. On denial
        // nothing is loaded, and a non-cancelable dialog offers to open the app's settings page.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                new AlertDialog.Builder(ImageProductionActivity.this)
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMessage("该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        }).show();
            }
        }
    }

    // Opens the preview for the clicked image, passing the paths of all images of type 1.
    private void toPreviewActivity(int position) {
        // Finds the clicked image's index among the type 1 images. The last matching path wins,
        // and a null path resets the index to 0. Example: with types [0,1,1,1] and a click on
        // position 2, previewImages holds positions 1 to 3 and selectPosition becomes 1.
        if (imageAdapter != null && position != -1) {
            ArrayList<Image> images = imageAdapter.images;
            String clickedPath = images.get(position).path;
            ArrayList<Image> previewImages = new ArrayList<Image>();
            for (Image image : images) {
                if (image.type == 1) {
                    previewImages.add(image);
                }
            }
            ArrayList<String> paths = new ArrayList<String>();
            for (Image image : previewImages) {
                paths.add(image.path);
            }
            int size = previewImages.size();
            int selectPosition = 0;
            for (int i = 0; i < size; i++) {
                String path = previewImages.get(i).path;
                selectPosition = path != null ? (path.equals(clickedPath) ? i : selectPosition) : 0;
            }
            // Saves the visible title so reloadImages can reopen this folder later, and onDestroy
            // clears it. An empty title leaves the previous name in place.
            if (folderNameText != null) {
                String folderName = folderNameText.getText().toString();
                if (!TextUtils.isEmpty(folderName)) {
                    SelectionState.currentFolderName = folderName;
                }
            }
            // The paths go through the static ImagePathHolder rather than the intent. Only the
            // start index is sent as an extra.
            ImagePathHolder.setPaths(paths);
            Intent intent = new Intent(this, ShowProductionImageActivity.class);
            intent.putExtra("select_image_from_where", "select_image_from_gallery");
            intent.putExtra("select_position", selectPosition);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, 0);
        }
    }

    // Shows the images of the given folder in the grid.
    private void setFolder(ImageFolder folder) {
        // Scrolls the grid to the top, then starts a FolderImageLoadTask with the adapter and the
        // folder's images. A null folder or adapter leaves the grid unchanged.
        if (folder != null && imageAdapter != null) {
            currentFolder = folder;
            photoRecycler.scrollToPosition(0);
            new FolderImageLoadTask(imageAdapter, folder.images).execute();
        }
    }

    private void openAppSettings() {
        // Uses the standard app-details settings action, and the package URI points it at this
        // app.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void initFolderList() {
        // Builds a new FolderAdapter on every load, passing folderChosen and selectedFolderIndex
        // from the latest reload. An empty or null folder list leaves the previous adapter in
        // place.
        if (folders != null && !folders.isEmpty()) {
            folderRecycler.setLayoutManager(new LinearLayoutManager(ImageProductionActivity.this));
            FolderAdapter folderAdapter = new FolderAdapter(ImageProductionActivity.this, folders, folderChosen, selectedFolderIndex);
            folderAdapter.setOnFolderSelectListener(new FolderAdapter.OnFolderSelectListener() {
                @Override
                public void onItemClick(View view, ImageFolder folder) {
                    // Selecting a folder titles the grid, makes the tabs opaque and returns to
                    // page 0 with swiping unlocked.
                    folderNameText.setText(folder.name);
                    // Set before the page change, whose listener titles the page with currentFolder.
                    setFolder(folder);

                    tabs.setVisibility(View.VISIBLE);
                    tabs.setAlpha(1);

                    showingAlbums = false;
                    viewPager.setCurrentItem(0);
                    viewPager.setIsCanScroll(true);
                    showTabs = true;
                }
            });
            folderRecycler.setAdapter(folderAdapter);
        }
    }

    private void loadImages() {
        // 加载图片
        ImageLoader.loadImageFolders(this, new ImageLoader.ImageLoadCallback() {

            @Override
            public void onLoaded(ArrayList<ImageFolder> list) {
                // folders is written inside the callback, and the UI work is posted with
                // runOnUiThread, which reads the field again there.
                folders = list;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            // 置顶显示第二个文件夹的图片
                            setFolder(folders.get(1));
                            initFolderList();
                        }
                    }
                });
            }
        });
    }

    // 加载图片
    final void reloadImages() {
        // Hides the grid just as onCreate does, so it stays hidden until a show_folder_image
        // broadcast arrives.
        if (photoRecycler != null) {
            photoRecycler.setAlpha(0);
        }
        // 加载图片
        ImageLoader.loadImageFolders(this, new ImageLoader.ImageLoadCallback() {

            @Override
            public void onLoaded(ArrayList<ImageFolder> list) {
                folders = list;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            int folderNum = folders.size();
                            // Every folder whose name equals the saved name is passed to
                            // setFolder, so if several match, the last one's task is started last
                            // and its index is kept. The three branches act the same and differ
                            // only in the package name each requires, so a match counts only when
                            // this app's package is one of the listed names.
                            for (int i = 0; i < folderNum; i++) {
                                String folderName = folders.get(i).name;
                                if (folderName != null) {
                                    if (folderName.equals(SelectionState.currentFolderName) && packageName.equals("com.nice.camera")) {
                                        folderChosen = true;
                                        selectedFolderIndex = i;
                                        // 置顶显示当前相册的图片
                                        setFolder(folders.get(i));
                                    } else if (folderName.equals(SelectionState.currentFolderName) && packageName.equals("com.s10.camera")) {
                                        folderChosen = true;
                                        selectedFolderIndex = i;
                                        // 置顶显示当前相册的图片
                                        setFolder(folders.get(i));
                                    } else if (folderName.equals(SelectionState.currentFolderName) && packageName.equals("")) {
                                        folderChosen = true;
                                        selectedFolderIndex = i;
                                        // 置顶显示当前相册的图片
                                        setFolder(folders.get(i));
                                    }
                                }
                            }

                            // With no match, falls back to index 1 as loadImages does.
                            // folderChosen stays false and is passed on to FolderAdapter.
                            if (!folderChosen){
                                // 置顶显示第二个文件夹的图片
                                setFolder(folders.get(1));
                            }

                            initFolderList();
                        }
                    }
                });
            }
        });
    }

    /**
     * Serves the two prebuilt pages and supplies the tab strip with icon ids and an icon size.
     */
    private final class ImagePagerAdapter extends PagerAdapter implements AdvancedPagerSlidingTabStrip.a {

        /**
         * Returns the selected-variant drawable id: the photo icon for page 0 and the album icon
         * for any other page.
         */
        @Override
        public Object a(int position) {
            return position == 0 ? Integer.valueOf(R.drawable.ic_gallery_photo_select)
                    : Integer.valueOf(R.drawable.ic_gallery_album_select);
        }

        @Override
        public Object c(int position) {
            // Returns the plain-variant drawable id, with the same split by page as the method
            // above.
            return position == 0 ? Integer.valueOf(R.drawable.ic_gallery_photo)
                    : Integer.valueOf(R.drawable.ic_gallery_album);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each title is a single space, so the tabs show no text.
            return " ";
        }

        @Override
        public Rect c() {
            // Both sides of the square come from DensityUtils.dpToPx with 32, and the square is
            // anchored at the origin.
            return new Rect(0, 0, (int) DensityUtils.dpToPx(ImageProductionActivity.this, 32), (int) DensityUtils.dpToPx(ImageProductionActivity.this, 32));
        }

        @Override
        public int getCount() {
            // Always 2, the size of pageViews.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pages already exist, so this only attaches the view and returns it as its own
            // key. isViewFromObject's identity check depends on this.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            super.destroyItem(container, position, view);
            container.removeView(pageViews.get(position));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in three steps: first leave select mode, then leave the folder page,
        // then exit the way the back button does, except that no loaded folder is required. Each
        // step returns true and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (imageAdapter.isSelectMode) {
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
                favoriteImage.setVisibility(View.GONE);
                imageAdapter.isSelectMode = false;
                imageAdapter.checkedItems.clear();
                imageAdapter.notifyDataSetChanged();
            } else {
                if (showingAlbums) {
                    tabs.setVisibility(View.VISIBLE);
                    tabs.setAlpha(0);
                    viewPager.setCurrentItem(0);
                    showingAlbums = false;
                    viewPager.setIsCanScroll(true);
                    // The title is reset to the generic image string even when a folder is
                    // showing. The tabs are left transparent here.
                    folderNameText.setText(getResources().getString(R.string.image));
                    showTabs = true;
                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification",false)){
                        sendBroadcast(new Intent("start_main_activity"));
                    } else {
                        sendBroadcast(new Intent("finish_production_activity"));
                        finish();
                        overridePendingTransition(0,R.anim.activity_out);
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting here means the next reloadImages decides the chosen folder again from scratch.
        folderChosen = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Replaces the whole table with the current favorites by dropping it, recreating it and
        // inserting each favorite. With no favorites nothing is written, so the table from an
        // earlier stop remains.
        if (SelectionState.favoriteImages != null && SelectionState.favoriteImages.size() > 0) {
            SQLiteDatabase sqLiteDatabase = FavoriteDbHelper.getInstance(this).getWritableDatabase();
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS favorite_table");
            // favorite_path is the primary key, so a second favorite with the same path is not
            // inserted. SQLiteDatabase.insert reports that by returning -1 rather than throwing.
            sqLiteDatabase.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
            for (int i = 0; i < SelectionState.favoriteImages.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("favorite_path", SelectionState.favoriteImages.get(i).path);
                values.put("favorite_time", SelectionState.favoriteImages.get(i).time);
                values.put("favorite_duration", SelectionState.favoriteImages.get(i).duration);
                sqLiteDatabase.insert("favorite_table", null, values);
            }
        }
    }

    // 重新加载刷新的广播接收者
    private BroadcastReceiver reloadReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("finish_activity")) {
                    finish();
                } else if (action.equals("reload_image_from_sdcard")) {
                    reloadImages();
                } else if (action.equals("show_folder_image")) {
                    if (photoRecycler != null) {
                        photoRecycler.setAlpha(1);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reloadReceiver != null) {
            unregisterReceiver(reloadReceiver);
        }
        // Clears the saved folder name, so a later reloadImages finds no match and falls back to
        // index 1.
        SelectionState.currentFolderName = null;
    }
    /**
     * Connects as soon as it is constructed, scans the one stored path once connected, passing a
     * null MIME type, and disconnects when the scan completes.
     */
    static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection connection;
        private String path;

        public MediaScanClient(Context context, String path) {
            this.path = path;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            connection.scanFile(path, null);
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }
}
