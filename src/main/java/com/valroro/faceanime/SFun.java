package com.valroro.faceanime;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;

/**
 * Stored values of the app (its SharedPreferences) and the helpers for a picked gallery image.
 */
public class SFun {

    private final SharedPreferences prefs;

    public SFun(Activity activity) {
        prefs = activity.getSharedPreferences("faceanime", Context.MODE_PRIVATE);
    }

    public void setVar(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** "" for a key never set. */
    public String getVar(String key) {
        return prefs.getString(key, "");
    }

    /** The file behind a file: Uri, or the MediaStore DATA column of a content: Uri. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The degrees to turn the picture by its EXIF orientation; 0 when it has none. */
    public static int getCameraPhotoOrientation(Context context, Uri uri, String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            Log.e("SFun", "exif of " + uri, e);
        }
        return 0;
    }
}
