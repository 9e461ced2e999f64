/*
 * Checks the share screen reached after editing. Save is expected to write one image into external
 * Pictures, the same size as bitmap_sh, and toast its path. Share is expected to start a chooser
 * around a send intent with a content URI and a fixed text. The other two share buttons are
 * checked for a missing app and for an installed one.
 */
package com.valroro.faceanime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShareTest extends AppTest {

    /**
     * Reaches the share screen by calling OnShot with a blank 50×80 bitmap and ImageEditorDone
     * directly, without the editor's buttons, then idles before any click.
     */
    void finish() {
        startWithCameras();
        click(R.id.button1_start);
        activity.OnShot(Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888));
        activity.ImageEditorDone();
        idle();
    }

    @Test
    public void saveWritesTheSharePictureToPictures() {
        finish();
        click(R.id.save);
        File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, so no other file may be in Pictures when the test starts.
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // Only the dimensions are compared with bitmap_sh, not the pixels.
        assertEquals(activity.bitmap_sh.getWidth(), jpeg.getWidth());
        assertEquals(activity.bitmap_sh.getHeight(), jpeg.getHeight());
        assertEquals(activity.getString(R.string.saved, saved[0].getPath()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThroughAChooserAndInstagramAndVkToTheirApps() {
        finish();
        click(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, and its stream is
        // expected as a content URI, not a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The text joins four string resources and the app name, with single spaces in between.
        assertEquals(activity.getString(R.string.iplay) + " " + activity.getString(R.string.inapp) + " FaceAnime "
                + activity.getString(R.string.hash) + " " + activity.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));

        // One test for every send: FileProvider keeps its first roots for the whole run.
        click(R.id.in);
        // No app is installed for this button's target, so a not_installed toast is expected in
        // place of an activity start.
        assertEquals(activity.getString(R.string.not_installed), ShadowToast.getTextOfLatestToast());

        // Registers a package that takes image/jpeg sends, so that the vk button's intent resolves
        // and is started for a result.
        install(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage("com.vkontakte.android"), "com.vkontakte.android");
        click(R.id.vk);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.vkontakte.android", started.intent.getPackage());
        // activityResultVK returns 0 for the request code the share used and 1 for request code 1,
        // so these two codes are expected to differ.
        assertEquals(0, activity.shareAll.activityResultVK(started.requestCode, Activity.RESULT_OK, null));
        assertEquals(1, activity.shareAll.activityResultVK(1, Activity.RESULT_OK, null));
    }
}
