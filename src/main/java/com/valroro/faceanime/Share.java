/*
 * Writes the bitmap to a new JPEG in the shared Pictures folder on every call, then, by the type
 * string, reports where it went, opens a chooser, or sends it straight to the VK or Instagram app.
 * Other apps get the file through a FileProvider content Uri with read permission granted.
 */
package com.valroro.faceanime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The share screen's buttons: save the picture to Pictures, or send it with ACTION_SEND through a
 * chooser, to Instagram or to VK.
 */
public class Share {

    /**
     * Request code of the VK send, recognised again by activityResultVK.
     */
    private static final int VK_REQUEST = 7001;

    private final Activity activity;

    public Share(Activity activity) {
        this.activity = activity;
    }

    public void shareButtons(Bitmap bitmap, String type, String text) {
        File file = save(bitmap);
        // A failed save ends here with nothing shown.
        if (file == null)
            return;
        if (type.equals("save")) {
            Toast.makeText(activity, activity.getString(R.string.saved, file.getPath()), Toast.LENGTH_LONG).show();
            return;
        }
        // The authority must match a FileProvider declared in the app's manifest, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (type.equals("share")) {
            activity.startActivity(Intent.createChooser(send, null));
            return;
        }
        // Any type other than save, share or vk goes to Instagram; its request code -1 asks for no
        // result, so only VK results come back.
        send.setPackage(type.equals("vk") ? "com.vkontakte.android" : "com.instagram.android");
        // Null when no installed activity of that package handles the send.
        if (send.resolveActivity(activity.getPackageManager()) == null)
            Toast.makeText(activity, R.string.not_installed, Toast.LENGTH_SHORT).show();
        else
            activity.startActivityForResult(send, type.equals("vk") ? VK_REQUEST : -1);
    }

    /** 0 for the result of the VK request, handled here; 1 for any other. */
    public int activityResultVK(int requestCode, int resultCode, Intent data) {
        return requestCode == VK_REQUEST ? 0 : 1;
    }

    private File save(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp gives each save a new file name.
        File file = new File(dir, activity.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e("Share", "save", e);
            return null;
        }
        // Asks the media scanner to index the file so it shows in galleries.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
