/*
 * Hosts an ImageEditor under a row of Undo and Done buttons built in code, and forwards image
 * loading, mode, reset and result calls to the editor. Button clicks and addImageResource report
 * back through the callback, which must be set before any of them, and every method after
 * onCreateView needs the views it created.
 */
package com.valroro.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The ImageEditor with an Undo and a Done button, shown in EDIT mode only.
 */
public class ImageEditorFragment extends Fragment {

    public interface ImageEditorCallback {
        void ImageEditorAdd();
        void ImageEditorDone();
        void ImageEditorUnDone();
        void ImageEditorBack();
    }

    private ImageEditorCallback callback;
    private ImageEditor editor;
    private LinearLayout buttons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        editor = new ImageEditor(getActivity());
        root.addView(editor);
        buttons = new LinearLayout(getActivity());
        // Added after the editor, the buttons sit over its top end corner and take only their own
        // size, so touches elsewhere reach the editor.
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addButton(R.string.undo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the most recently added image, then tells the host.
                editor.removeLast();
                callback.ImageEditorUnDone();
            }
        });
        addButton(R.string.done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.ImageEditorDone();
            }
        });
        return root;
    }

    private void addButton(int text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
    }

    public void setCallback(ImageEditorCallback callback) {
        this.callback = callback;
    }

    public void setEditorMode(ImageEditor.Mode mode) {
        editor.setMode(mode);
        // INVISIBLE hides the buttons in FINAL while keeping their space in the layout.
        buttons.setVisibility(mode == ImageEditor.Mode.EDIT ? View.VISIBLE : View.INVISIBLE);
    }

    public void reset() {
        editor.reset();
    }

    public void addImageResource(int resId) {
        // Decodes the resource at full size; the editor adds it centred and selected before the
        // host is notified.
        editor.addImage(BitmapFactory.decodeResource(getResources(), resId));
        callback.ImageEditorAdd();
    }

    public Bitmap getResult() {
        return editor.getResult();
    }
}
