/*
 * Checks how MainActivity switches between its menu, camera/editor and share screens. It covers
 * the opening layout and button sizes, the permission request with its denial toast and rationale
 * toast, and what back does on the live camera, while a photo is being dressed, and on the menu.
 * It also checks that the more-apps button falls back to a web intent.
 */
package com.valroro.faceanime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    @Test
    public void startsOnTheMenuAndAsksForMissingPermissions() {
        start();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.inner).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.share_layout).getVisibility());
        int displayH = activity.getResources().getDisplayMetrics().heightPixels;
        // The start button is 30% of the display height wide and 40% of that high. For a display
        // 1000 px high that is 300 and 120 px, and each cast drops any fraction.
        assertEquals((int) (displayH * 0.3), view(R.id.button1_start).getWidth());
        assertEquals((int) (displayH * 0.3 * 0.4), view(R.id.button1_start).getHeight());

        // PERMISSIONS is expected to be requested as a whole array right at start.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With request code 1 and the second permission denied, the activity is expected to show
        // the permission_notgranted toast.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRationaleIsShownAndThePermissionsAskedAgain() {
        // Asking for the camera rationale makes start show the permission_need toast, and the full
        // PERMISSIONS array is still requested afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        start();
        assertEquals(activity.getString(R.string.permission_need), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void repeatWhileDressingAPhotoAsksFirst() {
        startWithCameras();
        click(R.id.button1_start);
        // With the surface hidden, back counts as leaving a photo being dressed, so it asks
        // through a dialog. In the test below, with the surface visible, back goes to the menu
        // without a dialog.
        view(R.id.surface).setVisibility(View.INVISIBLE);
        activity.onBackPressed();
        // The negative answer keeps the editor (inner) on screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.inner).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());

        // A category is clicked to show that the editor still answers after the negative answer.
        click(R.id.category2);
        assertEquals("No unlocks the buttons", View.VISIBLE, view(R.id.objects_inner).getVisibility());
        activity.onBackPressed();
        // The positive answer returns to the menu without finishing the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnTheLiveCameraRestartsAndOnTheMenuLeaves() {
        startWithCameras();
        click(R.id.button1_start);
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertFalse(activity.isFinishing());
        // A second back, this time on the menu, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsFallsBackToTheWebWithoutAStore() {
        start();
        // This is the exact URI the more-apps button is expected to open. It is registered to a
        // browser through install.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Fresh+%26+Mint"));
        install(web, "browser");
        // With checkActivities(true), Robolectric makes startActivity throw for an intent no
        // activity resolves, so only the registered web intent can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.button2_stat);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
