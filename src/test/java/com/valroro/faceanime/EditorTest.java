/*
 * Drives one round through the photo editor: it starts with cameras, enters the editor, hands the
 * activity a solid green photo through OnShot, and places the first thumbnail of category1 on it.
 * It then checks that the overlay lands at the photo's centre, that undo and a second placement
 * work, and that done leads to a share picture with the overlay over the green photo. Repeat is
 * expected to go back to the menu and clear the editor.
 */
package com.valroro.faceanime;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valroro.editor.ImageEditorFragment;

import org.junit.Test;

public class EditorTest extends AppTest {

    @Test
    public void aChosenOverlayIsComposedOnThePhotoAndClearedOnRepeat() {
        startWithCameras();
        click(R.id.button1_start);
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.inner).getVisibility());
        // The photo is sized to the editor_back view, and its centre, computed below, is the point
        // checked in both the editor result and the shared picture.
        Bitmap photo = Bitmap.createBitmap(view(R.id.editor_back).getWidth(), view(R.id.editor_back).getHeight(), Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        activity.OnShot(photo);
        ImageEditorFragment editor = (ImageEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editor);
        // Child 1 of the editor's root holds the editor's buttons: child 0 is clicked as undo and
        // child 1 as done below.
        ViewGroup editorButtons = (ViewGroup) ((ViewGroup) editor.getView()).getChildAt(1);
        // The reference colour is read from the overlay drawable itself at (60, 40), and the test
        // expects that pixel to appear at the photo's centre once the overlay is placed.
        int eye = BitmapFactory.decodeResource(activity.getResources(), R.drawable.eye_1).getPixel(60, 40);

        click(R.id.category1);
        ViewGroup thumbnails = (ViewGroup) view(R.id.objects_inner_layout);
        assertEquals(11, thumbnails.getChildCount());
        thumbnails.getChildAt(0).performClick();
        int x = photo.getWidth() / 2, y = photo.getHeight() / 2;
        assertEquals(eye, editor.getResult().getPixel(x, y));
        editorButtons.getChildAt(0).performClick();
        // After undo the centre of getResult() is expected to read 0, fully transparent, not
        // green, so the result is checked as an overlay layer apart from the photo.
        assertEquals("Undo", 0, editor.getResult().getPixel(x, y));

        thumbnails.getChildAt(0).performClick();
        editorButtons.getChildAt(1).performClick();
        // The share screen is checked only after idle(), once done has been clicked.
        idle();
        assertEquals(View.VISIBLE, view(R.id.share_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.inner).getVisibility());
        Bitmap shared = ((BitmapDrawable) ((ImageView) view(R.id.share_img)).getDrawable()).getBitmap();
        assertEquals(eye, shared.getPixel(x, y));
        // The corner pixel is expected to keep the photo's green, so the shared picture joins the
        // photo and the overlay.
        assertEquals(Color.GREEN, shared.getPixel(1, 1));

        click(R.id.repeat);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        // Back on the menu, the centre is transparent again, so a placed overlay does not carry
        // into the next round.
        assertEquals(0, editor.getResult().getPixel(x, y));
    }
}
