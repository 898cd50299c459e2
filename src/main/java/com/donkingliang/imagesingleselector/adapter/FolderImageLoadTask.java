package com.donkingliang.imagesingleselector.adapter;

import android.content.Intent;
import android.os.AsyncTask;

import com.donkingliang.imagesingleselector.entry.Image;

import java.util.ArrayList;

/**
 * Puts the grid's full-width spacer before a folder's images (ImageLoader already gives them
 * newest first) off the main thread, hands the list to the grid and sends "show_folder_image" so
 * the gallery shows it.
 */
public class FolderImageLoadTask extends AsyncTask<Void, Void, ArrayList<Image>> {
    private final ImageGridAdapter adapter;
    private final ArrayList<Image> images;

    public FolderImageLoadTask(ImageGridAdapter adapter, ArrayList<Image> images) {
        this.adapter = adapter;
        this.images = images;
    }

    @Override
    protected ArrayList<Image> doInBackground(Void... params) {
        ArrayList<Image> list = new ArrayList<Image>(this.images);
        Image spacer = new Image();
        spacer.type = 0;
        list.add(0, spacer);
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<Image> list) {
        this.adapter.refresh(list);
        this.adapter.context.sendBroadcast(new Intent("show_folder_image"));
    }
}
