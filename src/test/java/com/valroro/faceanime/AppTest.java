/*
 * Base for the app's Robolectric tests: it registers shadow cameras and resolvable apps, grants
 * permissions, then builds and starts MainActivity and runs the main looper so posted work has
 * happened before assertions.
 */
package com.valroro.faceanime;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts MainActivity as Android would, with a back and a front camera and the permissions held. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The two permissions a full start needs; tests pass fewer to start with one missing.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Only the facing is set, so the sensor orientation stays 0.
     */
    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** An app of that package that handles the intent. */
    static void install(Intent intent, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = "App";
        // Afterwards resolveActivity finds this package for that intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    MainActivity start(String... permissions) {
        // Granted before setup so they hold from the activity's creation on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    MainActivity startWithCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Back camera is id 0 and front is id 1.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        return start(PERMISSIONS);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    static void idle() {
        // Runs main-looper work due within the next second, such as delayed posts and animation
        // ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
