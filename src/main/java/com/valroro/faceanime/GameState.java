/*
 * Moves the activity between three screens by switching view visibility and playing YoYo
 * animations of ANIM_DURATION milliseconds. Views are looked up by id on each call, so they must
 * be in the activity's layout, and the callback must be set before any change, since each
 * animation end calls it without a check.
 */
package com.valroro.faceanime;

import android.app.Activity;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Screen changes of a game: menu to game panel, game panel to share screen, and back to the
 * menu. Each change is animated and ends in its callback.
 */
public class GameState {

    public interface GameStateCallback {
        void onStartGameEnd();
        void onFinishGameEnd();
        void onRepeatGameEnd();
    }

    private static final int ANIM_DURATION = 300;

    private final Activity activity;
    private GameStateCallback callback;

    public GameState(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(GameStateCallback callback) {
        this.callback = callback;
    }

    public void startGame() {
        // The views are made visible before the slide starts so the animation can be seen.
        show(R.id.inner, R.id.category);
        YoYo.with(Techniques.SlideInUp).duration(ANIM_DURATION).playOn(activity.findViewById(R.id.inner));
        YoYo.with(Techniques.FadeOut).duration(ANIM_DURATION).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The menu is hidden only after it has faded out, and only then does the callback
                // run.
                activity.findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                callback.onStartGameEnd();
            }
        }).playOn(activity.findViewById(R.id.menu));
    }

    public void finishGame() {
        // The game panel goes at once; only the share layout fades in.
        activity.findViewById(R.id.inner).setVisibility(View.INVISIBLE);
        show(R.id.share_layout, R.id.repeat, R.id.save, R.id.vk, R.id.in, R.id.share);
        YoYo.with(Techniques.FadeIn).duration(ANIM_DURATION).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onFinishGameEnd();
            }
        }).playOn(activity.findViewById(R.id.share_layout));
    }

    public void repeatGame() {
        // Both the share layout and the game panel are hidden, whichever was showing.
        activity.findViewById(R.id.share_layout).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.inner).setVisibility(View.INVISIBLE);
        show(R.id.menu);
        YoYo.with(Techniques.FadeIn).duration(ANIM_DURATION).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onRepeatGameEnd();
            }
        }).playOn(activity.findViewById(R.id.menu));
    }

    private void show(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).setVisibility(View.VISIBLE);
        }
    }
}
