/*
 * Drives MainActivity through camera, photo and gallery flows with shadow cameras, reading
 * CameraView's private camera field and the bitmap the editor background shows. Frames and
 * activity results are injected directly, so each test controls the exact pixels or file the app
 * receives.
 */
package com.valroro.faceanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class CameraTest extends AppTest {

    Camera camera() {
        // Reads CameraView's private field by reflection; null when no camera is open.
        return ReflectionHelpers.getField(view(R.id.camera), "camera");
    }

    Bitmap shown() {
        // The picture currently shown behind the editor.
        return ((BitmapDrawable) ((ImageView) view(R.id.editor_back)).getDrawable()).getBitmap();
    }

    @Test
    public void photoShowsTheMirroredFrontFrame() {
        startWithCameras();
        click(R.id.button1_start);
        Camera.Size size = camera().getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // Left half white, right half black, no colour.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < h; y++)
            Arrays.fill(frame, y * w, y * w + w / 2, (byte) 255);
        // Becomes the latest preview frame, as onPreviewFrame would receive it.
        shadowOf(camera()).invokePreviewCallback(frame);
        activity.onPhotoClick(null);

        assertEquals(View.INVISIBLE, view(R.id.surface).getVisibility());
        // The same width means no quarter turn: the front camera's orientation is 0 and so is the
        // display rotation, so rotation works out to 0 and the picture is only mirrored.
        assertEquals(w, shown().getWidth());
        // Mirroring moves the black right half to the left: top left is black, bottom right white.
        assertEquals(0xff000000, shown().getPixel(0, 0));
        assertEquals(0xffffffff, shown().getPixel(w - 1, h - 1));
    }

    @Test
    public void toggleSwitchesFrontAndBack() {
        startWithCameras();
        // Right after start the front camera, id 1, is open.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.button1_start);
        click(R.id.togglecam);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void toggleIsHiddenWithOneCamera() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        start(PERMISSIONS);
        assertEquals(View.INVISIBLE, view(R.id.togglecam).getVisibility());
    }

    @Test
    public void pauseReleasesAndResumeReopens() {
        startWithCameras();
        Camera first = camera();
        controller.pause();
        // Pause must release the camera; resume must open and preview one again.
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void refusedStorageStillOpensAHeldCamera() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        start(Manifest.permission.CAMERA);
        // Without the storage grant no camera is open yet; a denied storage result for request 1
        // must still open it, since the camera permission is held.
        assertNull(camera());
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNotNull(camera());
    }

    @Test
    public void galleryPictureIsTurnedByItsExifAndACancelBringsTheCameraBack() throws Exception {
        startWithCameras();
        click(R.id.button1_start);
        File file = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Orientation 6 is EXIF's turn by 90 degrees, so the 40 x 20 picture must show as 20 x 40.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        activity.onGalleryClick(null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Hands the picked file to the activity as a file Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(View.INVISIBLE, view(R.id.surface).getVisibility());
        assertEquals(20, shown().getWidth());
        assertEquals(40, shown().getHeight());

        // With the preview stopped, the check below can only pass if the cancelled pick restarts
        // it.
        camera().stopPreview();
        activity.onGalleryClick(null);
        // Reuses the earlier pick intent to match the new request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(camera()).isPreviewing());
    }
}
