/*
 * Checks ImageEditor against a 100 x 100 red square added to a 400 x 400 view, so it starts scaled
 * to 200 x 200 and spans 100 to 300 on both axes. Events go straight to onTouchEvent, and pixels
 * are read from getResult or from draw.
 */
package com.valroro.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {

    ImageEditor editor;

    @Before
    public void addARedSquare() {
        editor = new ImageEditor(RuntimeEnvironment.getApplication());
        // Layout gives the view its size before addImage reads it.
        editor.layout(0, 0, 400, 400);
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        editor.addImage(square); // centred, 200 x 200: from 100 to 300
    }

    /**
     * Builds one event with a pointer for each x, y pair, ids counting up from 0.
     */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    int resultAt(int x, int y) {
        return editor.getResult().getPixel(x, y);
    }

    @Test
    public void oneFingerDragsTheImage() {
        editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 200));
        // Down at 200 and a move to 250 shift the square by 50, to 150..350: 320 is now inside and
        // 120 is left empty.
        assertEquals(Color.RED, resultAt(320, 200));
        assertEquals(0, resultAt(120, 200));
    }

    @Test
    public void twoFingersScaleTheImage() {
        editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        // The action carries pointer index 1 in its upper bits, as a second finger arrives.
        editor.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 200, 250, 200));
        editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 200, 300, 200));
        // A span of 50 becomes 150, so scale 3 about x 225 stretches 100..300 to -150..450, and
        // both 10 and 390 are red.
        assertEquals(Color.RED, resultAt(390, 200));
        assertEquals(Color.RED, resultAt(10, 200));
    }

    @Test
    public void finalIgnoresTouchesAndDrawsNoFrame() {
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(screen));
        // The frame runs along the square's left edge at x 100 with width 3, so pixel 99 is white
        // while lying outside the image.
        assertEquals("the frame in EDIT", Color.WHITE, screen.getPixel(99, 200));

        editor.setMode(ImageEditor.Mode.FINAL);
        assertFalse(editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200)));
        screen.eraseColor(0);
        editor.draw(new Canvas(screen));
        assertEquals(0, screen.getPixel(99, 200));
        assertEquals(Color.RED, screen.getPixel(200, 200));
    }
}
