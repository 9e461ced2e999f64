/*
 * Keeps overlay bitmaps in two parallel lists, a bitmap and its matrix at the same index, and
 * draws them in list order so later ones sit on top. addImage appends and selects, onTouchEvent
 * edits the selected matrix in place, onDraw outlines it, and getResult renders the stack alone.
 * imageAt resolves a touch by inverting each matrix, topmost first. lastX, lastY, lastDistance and
 * lastAngle carry over between events of one gesture, so each move applies only the change since
 * the previous event.
 */
package com.valroro.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Images laid over a photo, each with its own matrix. In EDIT a touch picks the topmost image
 * under the finger: one finger drags it, two scale and turn it about their midpoint.
 * In FINAL touches pass through and no frame is drawn.
 */
public class ImageEditor extends View {

    public enum Mode { EDIT, FINAL }

    /**
     * images and matrices change together: index i of one belongs to index i of the other, and
     * selected indexes both.
     */
    private final ArrayList<Bitmap> images = new ArrayList<>();
    private final ArrayList<Matrix> matrices = new ArrayList<>();
    private final Paint framePaint = new Paint();
    private Mode mode = Mode.EDIT;
    /**
     * -1 means no image is picked.
     */
    private int selected = -1;
    private float lastX, lastY, lastDistance, lastAngle;

    public ImageEditor(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        invalidate();
    }

    /** The new image lands centred, its longer side half the view's shorter one. */
    public void addImage(Bitmap image) {
        // Reads the view's current size. Example: a 400 x 400 view and a 100 x 100 image give
        // scale 200 / 100 = 2 and an offset of (400 - 200) / 2 = 100 on each axis, so the image
        // covers 100 to 300.
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(image.getWidth(), image.getHeight());
        Matrix matrix = new Matrix();
        // Scaling comes before the translation so the offset is in view pixels.
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
        images.add(image);
        matrices.add(matrix);
        selected = images.size() - 1;
        invalidate();
    }

    public void removeLast() {
        if (!images.isEmpty()) {
            images.remove(images.size() - 1);
            matrices.remove(matrices.size() - 1);
            // The selection is cleared because the selected index may have been the one removed.
            selected = -1;
            invalidate();
        }
    }

    public void reset() {
        images.clear();
        matrices.clear();
        selected = -1;
        invalidate();
    }

    /** The images alone, on a transparent bitmap the size of the view. */
    public Bitmap getResult() {
        // A new ARGB_8888 bitmap starts fully transparent, so only the images show and no frame is
        // drawn.
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawImages(new Canvas(result));
        return result;
    }

    private void drawImages(Canvas canvas) {
        for (int i = 0; i < images.size(); i++) {
            canvas.drawBitmap(images.get(i), matrices.get(i), null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawImages(canvas);
        if (mode == Mode.EDIT && selected >= 0) {
            Bitmap image = images.get(selected);
            // Corners in the image's own pixels as x, y pairs, clockwise from the top left;
            // mapPoints moves them into view coordinates, so the frame follows any scale or turn.
            float[] corners = {0, 0, image.getWidth(), 0, image.getWidth(), image.getHeight(), 0, image.getHeight()};
            matrices.get(selected).mapPoints(corners);
            for (int i = 0; i < 8; i += 2) {
                // The modulo 8 wraps the last corner back to the first, closing the fourth side.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != Mode.EDIT)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Picks anew on each first touch; returning false when nothing is hit means the
                // view gets no more events of that gesture, so the later cases can index matrices
                // with selected.
                selected = imageAt(event.getX(), event.getY());
                invalidate();
                if (selected < 0)
                    return false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The span and angle at the second finger's arrival are the baseline for the first
                // two-finger move.
                lastDistance = distance(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // scale is the span ratio since the last event: fingers at 200 and 250 moving
                    // to 150 and 300 give 150 / 50 = 3 about the midpoint 225.
                    float scale = distance(event) / lastDistance, angle = angle(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    matrices.get(selected).postScale(scale, scale, midX, midY);
                    matrices.get(selected).postRotate(angle - lastAngle, midX, midY);
                    // Now equals the current span, so the next move scales only by the further
                    // change.
                    lastDistance *= scale;
                    lastAngle = angle;
                } else {
                    matrices.get(selected).postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return true;
        }
        // Reached after DOWN, POINTER_DOWN, MOVE and any other action; getX() is pointer 0, the
        // base for the next one-finger step.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private int imageAt(float x, float y) {
        Matrix inverse = new Matrix();
        // Walks from the last image down, so the topmost image under the point wins.
        for (int i = images.size() - 1; i >= 0; i--) {
            float[] point = {x, y};
            matrices.get(i).invert(inverse);
            // The inverse takes the view point into the image's own pixels, where a plain
            // rectangle test works even for a scaled or turned image.
            inverse.mapPoints(point);
            if (new RectF(0, 0, images.get(i).getWidth(), images.get(i).getHeight()).contains(point[0], point[1]))
                return i;
        }
        return -1;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
