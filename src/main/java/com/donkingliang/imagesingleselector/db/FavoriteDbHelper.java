package com.donkingliang.imagesingleselector.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favorites database; the gallery rewrites favorite_table on every stop.
 */
public class FavoriteDbHelper extends SQLiteOpenHelper {
    private static FavoriteDbHelper instance;
    private final Context context;

    private FavoriteDbHelper(Context context) {
        super(context, "favorite.db", null, 1);
        this.context = context;
    }

    public static synchronized FavoriteDbHelper getInstance(Context context) {
        // Kept per application; a new application (as each test run makes) gets its own.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FavoriteDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
