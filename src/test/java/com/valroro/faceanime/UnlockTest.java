/*
 * Checks unlocking locked categories through a rewarded video. The top-left pixel of a category
 * icon shows its lock state. Accepting the offer dialog with no video ready gives a toast and
 * keeps the lock, and a skipped video keeps it too. A video watched to the end unlocks the
 * category, and that unlock holds in a newly built activity.
 */
package com.valroro.faceanime;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.ads.android.UnityAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UnlockTest extends AppTest {

    static final int LOCK_GREY = 0xff969696;

    /**
     * Reads the icon drawable's pixel at (0, 0), which is LOCK_GREY while the category is locked.
     */
    int icon(MainActivity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Clicking a locked category opens an offer dialog, and its positive button accepts the offer.
     */
    void okOnTheOffer(int category) {
        click(category);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void noVideoReadyKeepsTheCategoryLocked() {
        startWithCameras();
        click(R.id.button1_start);
        okOnTheOffer(R.id.category3);
        assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.objects_inner).getVisibility());
        assertEquals(LOCK_GREY, icon(activity, R.id.category3));
    }

    @Test
    public void onlyAVideoWatchedToTheEndUnlocksForGood() {
        startWithCameras();
        click(R.id.button1_start);
        // prepareVideo readies one video that UnityAds.show() plays as skipped. show() then clears
        // the ready flag, so every attempt needs its own prepareVideo.
        UnityAds.prepareVideo(true);
        okOnTheOffer(R.id.category4);
        assertEquals("skipped", LOCK_GREY, icon(activity, R.id.category4));

        // This time the video plays to the end, not skipped.
        UnityAds.prepareVideo(false);
        okOnTheOffer(R.id.category4);
        assertEquals(0xffebd613, icon(activity, R.id.category4));
        click(R.id.category4);
        assertEquals(View.VISIBLE, view(R.id.objects_inner).getVisibility());
        assertEquals(7, ((ViewGroup) view(R.id.objects_inner_layout)).getChildCount());

        // A second activity, built in the same run, is expected to keep category4 unlocked, while
        // the untouched category5 stays grey.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xffebd613, icon(next, R.id.category4));
        assertEquals(LOCK_GREY, icon(next, R.id.category5));
    }
}
