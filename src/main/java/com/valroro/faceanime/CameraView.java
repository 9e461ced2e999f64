/*
 * Opens the camera of the wanted facing, shows its preview on this surface turned to match the
 * display, and keeps the latest NV21 preview frame from onPreviewFrame. shot() converts that frame
 * pixel by pixel to ARGB, applies the same mirror and turn as the preview and passes the Bitmap to
 * the callback. The opened flag records that open() was called, so onResume and toggleCamera
 * reopen only then; releaseCamera closes the camera and drops the frame.
 */
package com.valroro.faceanime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Live preview of an android.hardware.Camera. shot() turns the latest preview frame into an
 * upright Bitmap, mirrored for the front camera as its preview is, and hands it to the callback.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface CameraViewCallback {
        void OnShot(Bitmap b);
    }

    private static final String TAG = "CameraView";

    private CameraViewCallback callback;
    private Camera camera;
    /**
     * What startCamera looks for; changing it while a camera is open takes effect only at the next
     * start.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Computed in startCamera and used both for the preview and for turning shot pictures.
     */
    private int rotation;
    private boolean opened = false;
    private byte[] frame;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCallback(CameraViewCallback callback) {
        this.callback = callback;
    }

    public void setFrontCamera() {
        // Switches only when the device has a front camera, and does not reopen a camera that is
        // already open.
        if (findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0)
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void open() {
        opened = true;
        startCamera();
    }

    public void toggleCamera() {
        // Flips without checking that such a camera exists; startCamera then opens nothing when it
        // is missing.
        facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        releaseCamera();
        if (opened)
            startCamera();
    }

    public void onResume() {
        if (opened)
            startCamera();
    }

    public void onPause() {
        releaseCamera();
    }

    public void resumeCamera() {
        if (camera != null)
            camera.startPreview();
    }

    /** frame is cleared whenever the camera is released, so a frame means an open camera. */
    public void shot() {
        if (frame == null)
            return;
        // The preview size gives the frame layout: w * h luma bytes, then w * h / 2 chroma bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21: a full-size Y plane, then V and U interleaved for each 2 x 2 block.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = frame[y * w + x] & 0xff;
                // One V, U pair per 2 x 2 block: row y / 2 of the chroma plane at the even column
                // x & ~1. With w = 640, pixel (5, 3) reads V at w * h + 640 + 4 and U right after
                // it.
                int uv = w * h + (y / 2) * w + (x & ~1);
                int v = (frame[uv] & 0xff) - 128;
                int u = (frame[uv + 1] & 0xff) - 128;
                // Chroma is centred on 128; with both at 128, lum 255 gives white and lum 0 black.
                pixels[y * w + x] = 0xff000000 | clamp(lum + 1.402f * v) << 16
                        | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
            }
        }
        Matrix matrix = new Matrix();
        // The front preview is mirrored first, then turned, as the camera shows it.
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            matrix.postScale(-1, 1);
        matrix.postRotate(rotation);
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // A 90 or 270 degree turn swaps width and height of the returned bitmap.
        callback.OnShot(Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true));
    }

    private static int clamp(float c) {
        // Truncates toward zero, then bounds to 0..255 so the value fits one colour byte.
        return Math.max(0, Math.min(255, (int) c));
    }

    private int findCamera(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing)
                return i;
        }
        return -1;
    }

    private void startCamera() {
        int id = findCamera(facing);
        // Does nothing while a camera is already open or when none has the wanted facing.
        if (camera != null || id < 0)
            return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // Display rotation 0 to 3 becomes 0, 90, 180 or 270 degrees.
        int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
        // The front preview is mirrored, so its angle is counted the other way: a sensor at 270 on
        // an unturned display gives (360 - 270) % 360 = 90, while a back sensor at 90 gives (90 -
        // 0 + 360) % 360 = 90.
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            rotation = (360 - (info.orientation + degrees) % 360) % 360;
        else
            rotation = (info.orientation - degrees + 360) % 360;
        camera = Camera.open(id);
        camera.setDisplayOrientation(rotation);
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed first so no frame arrives for a camera being closed.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            frame = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Only the latest frame is kept; shot reads whatever is here at that moment.
        frame = data;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the preview to the new surface for a camera opened before it existed.
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
