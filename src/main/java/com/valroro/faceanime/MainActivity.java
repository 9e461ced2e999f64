/*
 * Runs the single screen of a camera-based face-decorating app: it takes a photo from the front or
 * back camera or from the gallery, lets the user place overlay images picked by category in an
 * editor fragment, composes the result and offers it for saving or sharing. The activity receives
 * callbacks from the camera view, the editor fragment, the game-state object and the video-ad SDK.
 * The flag yesClick is shared by all of them. Each user action clears it while a transition or
 * animation runs, and the matching completion callback sets it back, so taps cannot overlap.
 * Locked categories are unlocked by watching a rewarded video: the chosen category index is stored
 * before the ad, and a stored preference marks the category as open once the video ends unskipped.
 */
package com.valroro.faceanime;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.valroro.editor.ImageEditor;
import com.valroro.editor.ImageEditorFragment;
import com.nineoldandroids.animation.Animator;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.wazzapps.sendstatlib.SendStat;

import java.util.ArrayList;

/**
 * Implements four callback interfaces so the camera, editor, game-state and ad listeners all
 * report back to this one activity, which owns the views they affect.
 */
public class MainActivity extends AppCompatActivity  implements GameState.GameStateCallback, ImageEditorFragment.ImageEditorCallback, IUnityAdsListener, CameraView.CameraViewCallback {

    private final static int SELECT_PICTURE = 1;
    private final static boolean DEBUG_MODE = false;
    private static final String TAG = "MainActivity";

    /**
     * Screen size in pixels, read once in onCreate and used to scale the start-screen buttons and
     * the tab text.
     */
    private int displayH, displayW;

	/**
	 * yesClick gates every click handler; it is false while a screen transition or slide animation
	 * is running. endGame is set by mainFinish and cleared by startGame.
	 */
	private boolean yesClick = true, startGame = true, endGame = false;

    public GAdv adV;
    public SFun sFun;

    public SendStat WAStat;

    public Share shareAll;

    private CameraView camera;

    public GameState gameState;

    private AlphaAnimation flashAnim;

    /**
     * Number of finished rounds, incremented in mainFinish; its parity decides whether
     * onStartClick shows an ad.
     */
    private int countGames=0;
    /**
     * One-shot flag so the WAStat ad in mainFinish is shown at most once per activity instance.
     */
    private boolean showAdv = false;

    /**
     * bitmap_share holds the captured background photo; bitmap_sh is the background with the
     * editor overlay drawn on top and is what every share button sends.
     */
    public Bitmap bitmap_share = null, bitmap_sh = null;
    /**
     * sharerText stays null until the first mainFinish builds it from string resources plus
     * share_link.
     */
    private String sharerText, share_link = "";

    /**
     * Parallel lists indexed by category (0 to 4): bgs holds the full overlay drawables passed to
     * the editor, bgs_small the thumbnails shown in the picker. Item i of one list must match item
     * i of the other in both lists.
     */
    private ArrayList<ArrayList<Integer>> bgs = new ArrayList<>();
    private ArrayList<ArrayList<Integer>> bgs_small = new ArrayList<>();
    private ArrayList<ArrayList<Integer>> bgs_small_lock = new ArrayList<>();

    private ImageEditorFragment editor = null;

    /**
     * Starts true so closing an ad that never reported an unskipped completion does not unlock
     * anything; onVideoCompleted updates it and onHide reads it.
     */
    private boolean skipVideo = true;

    /**
     * Index of the category last tapped; it survives the rewarded-video round trip so openCategory
     * knows which category to unlock.
     */
    private int choose = 0;

    /**
     * Request code of the last permission request, checked in onRequestPermissionsResult to tell
     * its result apart from other requests.
     */
    private int REQUEST_CODE = 1;

    /**
     * Builds the whole screen: window flags, camera and permission check, ad and stat SDKs,
     * animations, pixel-based sizing, the category image tables, and the editor fragment hookup.
     */
    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 //Remove title bar
		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title feature and fullscreen flag are set before super.onCreate and
		// setContentView, since Android rejects window features requested after the content is
		// set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        shareAll = new Share(this);

        adV = new GAdv(this);

        // The camera view reports captured frames back through OnShot on this activity.
        camera = findViewById(R.id.camera);
        camera.setFrontCamera();
        camera.setCallback(this);

        // Stops at the first permission that is not granted. For example, if CAMERA is granted and
        // WRITE_EXTERNAL_STORAGE is not, the flag ends true and the camera is only opened later
        // from onRequestPermissionsResult.
        boolean anyPermNotGranted = false;
        String[] permission = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for(int i =0; i<permission.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permission[i]) == PackageManager.PERMISSION_GRANTED) {
                anyPermNotGranted = false;
            }
            else {
                anyPermNotGranted = true;
                break;
            }
        }

        if (anyPermNotGranted)
            requestPermission(permission, 1);
        else
            camera.open();

        WAStat = new SendStat(this);
        WAStat.setDebug(DEBUG_MODE);
        WAStat.setLayout(R.id.inflate_layout);
        WAStat.requestData();

        // This activity is registered as the ad listener here and again in onResume, because
        // changeActivity is called there when the activity returns.
        UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", this);
        UnityAds.setListener(this);

        share_link = getResources().getString(R.string.share_link);

        sFun = new SFun(this);

        // GameState calls back onStartGameEnd, onFinishGameEnd and onRepeatGameEnd, each of which
        // sets yesClick again.
        gameState = new GameState(this);
        gameState.setCallback(this);
        // Camera flash effect: fades the white overlay from opaque to transparent in 200 ms, keeps
        // the final state, then hides the view so it no longer covers the screen.
        flashAnim = new AlphaAnimation(1.0f, 0.0f);
        flashAnim.setDuration(200);
        flashAnim.setFillAfter(true);
        flashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.flash).setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Pulses the light icon forever, fading out and back in over 1000 ms each way because the
        // repeat mode is REVERSE.
        AlphaAnimation i_alpha = new AlphaAnimation(1.0f, 0.0f);
        i_alpha.setDuration(1000);
        i_alpha.setFillAfter(true);
        i_alpha.setRepeatMode(Animation.REVERSE);
        i_alpha.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.icon_light).startAnimation(i_alpha);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;

        Log.d("display", String.valueOf(displayW)+" "+String.valueOf(displayH));

        // Tab text size scales with screen height: on a 1920 px tall screen it is 1920 * 0.028 =
        // 53.76 px.
        Typeface tf = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/opensans.ttf");
        ((TextView)findViewById(R.id.tab_text)).setTypeface(tf);
        ((TextView)findViewById(R.id.tab_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (displayH*0.028));

        // Height-to-width ratios of the button and start-screen bitmaps, used to size the views
        // without distorting them.
        BitmapDrawable gbd1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.button1);
        float gbdRatio1 = (float)gbd1.getBitmap().getHeight() / (float)gbd1.getBitmap().getWidth();
        BitmapDrawable gbd2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.button2);
        float gbdRatio2 = (float)gbd2.getBitmap().getHeight() / (float)gbd2.getBitmap().getWidth();
        BitmapDrawable gbd3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.startscreen);
        float gbdRatio3 = (float)gbd3.getBitmap().getHeight() / (float)gbd3.getBitmap().getWidth();

        // Widths are a fraction of screen height and heights follow the image ratio. Example:
        // displayH 1920 gives a width of 576 px; a 200x100 button image has ratio 0.5, so its
        // height is 288 px.
        findViewById(R.id.button1_start).getLayoutParams().width = (int)(displayH*0.3);
        findViewById(R.id.button1_start).getLayoutParams().height = (int)(displayH*0.3*gbdRatio1);
        findViewById(R.id.button2_stat).getLayoutParams().width = (int)(displayH*0.3);
        findViewById(R.id.button2_stat).getLayoutParams().height = (int)(displayH*0.3*gbdRatio2);
        findViewById(R.id.startscreen).getLayoutParams().width = (int)(displayH*0.4);
        findViewById(R.id.startscreen).getLayoutParams().height = (int)(displayH*0.4*gbdRatio3);

        // Share and repeat controls stay hidden until a result exists, so a share tap cannot reach
        // a null bitmap_sh from the start screen.
        findViewById(R.id.repeat).setVisibility(View.INVISIBLE);
        findViewById(R.id.save).setVisibility(View.INVISIBLE);
        findViewById(R.id.vk).setVisibility(View.INVISIBLE);
        findViewById(R.id.in).setVisibility(View.INVISIBLE);
        findViewById(R.id.share).setVisibility(View.INVISIBLE);

        // Five categories in fixed order: eyes (11 items), hair (5), accessories (5), emotions (7)
        // and the rot set (8). The index order must match bgs_small, the category views and the
        // unlock keys.
        bgs.add(new ArrayList<Integer>());
        bgs.get(bgs.size()-1).add(R.drawable.eye_1);
        bgs.get(bgs.size()-1).add(R.drawable.eye_2);
        bgs.get(bgs.size()-1).add(R.drawable.eye_3);
        bgs.get(bgs.size()-1).add(R.drawable.eye_4);
        bgs.get(bgs.size()-1).add(R.drawable.eye_5);
        bgs.get(bgs.size()-1).add(R.drawable.eye_6);
        bgs.get(bgs.size()-1).add(R.drawable.eye_7);
        bgs.get(bgs.size()-1).add(R.drawable.eye_8);
        bgs.get(bgs.size()-1).add(R.drawable.eye_9);
        bgs.get(bgs.size()-1).add(R.drawable.eye_10);
        bgs.get(bgs.size()-1).add(R.drawable.eye_11);

        bgs.add(new ArrayList<Integer>());
        bgs.get(bgs.size()-1).add(R.drawable.hair_1);
        bgs.get(bgs.size()-1).add(R.drawable.hair_2);
        bgs.get(bgs.size()-1).add(R.drawable.hair_3);
        bgs.get(bgs.size()-1).add(R.drawable.hair_4);
        bgs.get(bgs.size()-1).add(R.drawable.hair_5);

        bgs.add(new ArrayList<Integer>());
        bgs.get(bgs.size()-1).add(R.drawable.accessory_1);
        bgs.get(bgs.size()-1).add(R.drawable.accessory_2);
        bgs.get(bgs.size()-1).add(R.drawable.accessory_3);
        bgs.get(bgs.size()-1).add(R.drawable.accessory_4);
        bgs.get(bgs.size()-1).add(R.drawable.accessory_5);

        bgs.add(new ArrayList<Integer>());
        bgs.get(bgs.size()-1).add(R.drawable.em_1);
        bgs.get(bgs.size()-1).add(R.drawable.em_2);
        bgs.get(bgs.size()-1).add(R.drawable.em_3);
        bgs.get(bgs.size()-1).add(R.drawable.em_4);
        bgs.get(bgs.size()-1).add(R.drawable.em_5);
        bgs.get(bgs.size()-1).add(R.drawable.em_6);
        bgs.get(bgs.size()-1).add(R.drawable.em_7);

        bgs.add(new ArrayList<Integer>());
        bgs.get(bgs.size()-1).add(R.drawable.rot_1);
        bgs.get(bgs.size()-1).add(R.drawable.rot_2);
        bgs.get(bgs.size()-1).add(R.drawable.rot_3);
        bgs.get(bgs.size()-1).add(R.drawable.rot_4);
        bgs.get(bgs.size()-1).add(R.drawable.rot_5);
        bgs.get(bgs.size()-1).add(R.drawable.rot_6);
        bgs.get(bgs.size()-1).add(R.drawable.rot_7);
        bgs.get(bgs.size()-1).add(R.drawable.rot_8);

        // Thumbnails in the same category and item order as bgs; CreateChooser shows sitems.get(i)
        // and adds items.get(i) when it is tapped.
        bgs_small.add(new ArrayList<Integer>());
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_1);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_2);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_3);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_4);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_5);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_6);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_7);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_8);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_9);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_10);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_eye_11);

        bgs_small.add(new ArrayList<Integer>());
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_hair_1);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_hair_2);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_hair_3);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_hair_4);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_hair_5);

        bgs_small.add(new ArrayList<Integer>());
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_accessory_1);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_accessory_2);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_accessory_3);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_accessory_4);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_accessory_5);

        bgs_small.add(new ArrayList<Integer>());
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_em_1);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_em_2);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_em_3);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_em_4);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_em_5);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_em_6);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_em_7);

        bgs_small.add(new ArrayList<Integer>());
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_rot_1);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_rot_2);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_rot_3);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_rot_4);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_rot_5);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_rot_6);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_rot_7);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.ic_rot_8);

        // Sets the locked or unlocked icons from stored preferences before the first frame is
        // shown.
        checkCategory();

        // The editor fragment is declared in the layout, so it is looked up rather than created;
        // its callbacks arrive at the ImageEditor* methods below.
        editor = (ImageEditorFragment) getSupportFragmentManager().findFragmentById(R.id.editor);
        editor.setCallback(this);

        //press not through
        findViewById(R.id.loading).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.inner).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.share_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.surface).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.bot_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // With a single camera there is nothing to switch to, so the toggle is hidden.
        if (Camera.getNumberOfCameras() == 1) {
            Log.d("", "Just one camera :((");
            findViewById(R.id.togglecam).setVisibility(View.INVISIBLE);
        }

        ViewServer.get(this).addWindow(this);

    }

    /**
     * Starts a round, refreshes the lock icons, shows the live camera surface and puts the editor
     * in EDIT mode; yesClick stays false until onStartGameEnd.
     */
    public void onStartClick(View v) {
        if (yesClick) {
            startGame();
            checkCategory();
            // An ad is shown on odd counts of finished rounds: after the first finish countGames
            // is 1, so the next start shows one, and after the second finish it is 2, so none is
            // shown.
            if (countGames%2!=0)
                adV.showAD(100);
            findViewById(R.id.surface).setVisibility(View.VISIBLE);
            editor.setEditorMode(ImageEditor.Mode.EDIT);
        }
    }

    public void onMoreClick(View v) {
        if (yesClick) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Fresh+%26+Mint")));
            }
            catch (ActivityNotFoundException ex) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=pub:Fresh+%26+Mint")));
            }
        }
    }

    public void onTabClick(View v) {
        if (yesClick) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valroro.videoeyes")));
            }
            catch (ActivityNotFoundException ex) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.valroro.videoeyes")));
            }
        }
    }

    /**
     * Back and repeat buttons share mainRepeat, which decides from visible views whether to ask
     * for confirmation.
     */
    public void onBackClick(View v) {
        mainRepeat();
    }

    /**
     * The four share handlers differ only in the target tag they pass; all send the composed
     * bitmap_sh and the text built in mainFinish.
     */
    public void onVkClick(View v) {
        if (yesClick) {
            shareAll.shareButtons(bitmap_sh, "vk", sharerText);
        }
    }

    public void onShareClick(View v) {
        if (yesClick) {
            shareAll.shareButtons(bitmap_sh, "share", sharerText);
        }
    }

    public void onInstaClick(View v) {
        if (yesClick) {
            shareAll.shareButtons(bitmap_sh, "in", sharerText);
        }
    }

    public void onSaveClick(View v) {
        if (yesClick) {
            shareAll.shareButtons(bitmap_sh, "save", sharerText);
        }
    }

    public void onRepeatClick(View v) {
        mainRepeat();
    }

    /**
     * The captured frame arrives asynchronously in OnShot.
     */
    public void onPhotoClick(View v) {
        if (yesClick) {
            camera.shot();
        }
    }

    /**
     * Shows an ad with a different argument (200) than the round start (100) each time the camera
     * is switched.
     */
    public void onToggleClick(View v) {
        if (yesClick) {
            camera.toggleCamera();
            adV.showAD(200);
        }
    }

    /**
     * The chosen image comes back in onActivityResult under SELECT_PICTURE.
     */
    public void onGalleryClick(View v) {
        if (yesClick) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,
                    "Select Picture"), SELECT_PICTURE);
        }
    }

    /**
     * Formats minutes and seconds and drops whole hours: 3725 s gives 3725 % 3600 = 125, then 125
     * / 60 = 2 minutes and 3725 % 60 = 5 seconds, so "02:05".
     */
    public String secToTime(int secs) {
        int minutes = secs % 3600 / 60;
        int seconds = secs % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Ends a round: builds the share text, picks which ad to show, counts the round, then lets
     * GameState run the finish transition.
     */
    public void mainFinish() {
		endGame = true;
        sharerText = getString(R.string.iplay)+" " + getString(R.string.inapp)+" "+getString(R.string.app_name)+" "+getString(R.string.hash)+" "+share_link;
        // The first finish uses the adV ad. The second finish (countGames 1, showAdv false) uses
        // WAStat once, and every later finish uses adV again.
        if ((countGames>0) && !showAdv) {
            showAdv = true;
            WAStat.showAD(100);
        }
        else
            adV.showAD(100);
        countGames++;
        gameState.finishGame();
    }

    /**
     * Output size comes from bmp2, so bmp1 is drawn unscaled at the origin and any part outside
     * bmp2's bounds is cut off. For example, a 1080x1920 background under a 720x1280 overlay gives
     * a 720x1280 image.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), bmp2.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Blocks clicks until GameState reports onStartGameEnd.
     */
    public void startGame() {
        yesClick = false;
        endGame = false;
        gameState.startGame();

        if (startGame) {

        }
    }

    /**
     * Reverses CreateChooser: slides the item strip down and the category bar up, then hides the
     * strip and enables clicks once the slide-out ends.
     */
    public void onCategoryBack(View v) {
        if (yesClick) {
            yesClick = false;
            int anim_duration = 300;
            YoYo.with(Techniques.SlideOutDown).duration(anim_duration).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    findViewById(R.id.objects_inner).setVisibility(View.INVISIBLE);
                    yesClick = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(findViewById(R.id.objects_inner));
            YoYo.with(Techniques.SlideInUp).duration(anim_duration).playOn(findViewById(R.id.category));
        }
    }

    /**
     * Category view n+1 is unlocked by the key "category"+n, which matches openCategory storing
     * "category"+choose. For example, category3 has choose 2 and is checked against "category2".
     * Any non-empty stored value counts as unlocked.
     */
    private void checkCategory() {
        if (!sFun.getVar("category2").equals("")) {
            ((ImageView) findViewById(R.id.category3)).setImageResource(R.drawable.ic_accessory);
        } else {
            ((ImageView) findViewById(R.id.category3)).setImageResource(R.drawable.ic_accessory_lock);
        }

        if (!sFun.getVar("category3").equals("")) {
            ((ImageView) findViewById(R.id.category4)).setImageResource(R.drawable.ic_emotions);
        } else {
            ((ImageView) findViewById(R.id.category4)).setImageResource(R.drawable.ic_emotions_lock);
        }

        if (!sFun.getVar("category4").equals("")) {
            ((ImageView) findViewById(R.id.category5)).setImageResource(R.drawable.ic_rot);
        } else {
            ((ImageView) findViewById(R.id.category5)).setImageResource(R.drawable.ic_rot_lock);
        }
    }

    /**
     * The first two categories are always open; the last three open the picker only when unlocked
     * and otherwise offer the rewarded video. choose is set first in every case so onHide can
     * unlock the right category afterward.
     */
    public void onCategoryClick(View v) {
        if (yesClick) {
            switch (v.getId()) {
                case R.id.category1:
                    choose = 0;
                    CreateChooser(choose, bgs.get(choose), bgs_small.get(choose), findViewById(R.id.objects_inner_layout));
                    break;
                case R.id.category2:
                    choose = 1;
                    CreateChooser(choose, bgs.get(choose), bgs_small.get(choose), findViewById(R.id.objects_inner_layout));
                    break;
                case R.id.category3:
                    choose = 2;
                    if (!sFun.getVar("category2").equals(""))
                        CreateChooser(choose, bgs.get(choose), bgs_small.get(choose), findViewById(R.id.objects_inner_layout));
                    else {
                        showUnityAd();
                    }
                    break;
                case R.id.category4:
                    choose = 3;
                    if (!sFun.getVar("category3").equals(""))
                        CreateChooser(choose, bgs.get(choose), bgs_small.get(choose), findViewById(R.id.objects_inner_layout));
                    else
                        showUnityAd();
                    break;
                case R.id.category5:
                    choose = 4;
                    if (!sFun.getVar("category4").equals(""))
                        CreateChooser(choose, bgs.get(choose), bgs_small.get(choose), findViewById(R.id.objects_inner_layout));
                    else
                        showUnityAd();
                    break;
            }
        }
    }

    /**
     * Swaps the category bar for the item strip with 300 ms slides and fills the strip with one
     * thumbnail per item; clicks resume when the category bar's slide-out ends.
     */
    private void CreateChooser(int category, final ArrayList<Integer> items, ArrayList<Integer> sitems, LinearLayout container) {
        yesClick = false;

        int anim_duration = 300;

        YoYo.with(Techniques.SlideOutDown).duration(anim_duration).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                yesClick = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(findViewById(R.id.category));
        findViewById(R.id.objects_inner).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(anim_duration).playOn(findViewById(R.id.objects_inner));

        // Thumbnails from the previous category were decoded here and belong only to these views,
        // so their bitmaps are recycled before the views are removed to free native memory at
        // once.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            Bitmap mBitmap = ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
        container.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            try {
                final ImageView thumbnail = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int mrgn = (int) getResources().getDimension(R.dimen.editor_margin);
                // Each thumbnail gets half a margin on its left and only the last also gets one on
                // its right. With mrgn 16, every item starts 8 px after the previous one and the
                // strip ends with 8 px of padding.
                if (i == items.size() - 1) {
                    lp.setMargins(mrgn / 2, mrgn, mrgn / 2, mrgn);
                } else {
                    lp.setMargins(mrgn / 2, mrgn, 0, mrgn);
                }
                thumbnail.setLayoutParams(lp);
                // Decodes the small icon for display; the full-size drawable is passed by resource
                // id only when tapped.
                final Bitmap bm = BitmapFactory.decodeResource(getResources(), sitems.get(i));
                thumbnail.setImageBitmap(bm);

                // Copies the loop index into a final variable so each listener adds its own item
                // rather than the last one.
                final int choosed = i;
                thumbnail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.addImageResource(items.get(choosed));
                        editor.setEditorMode(ImageEditor.Mode.EDIT);
                    }
                });
                container.addView(thumbnail);
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * Returns to the start of a round. Straight from the live camera it repeats at once; when the
     * inner editing view is visible it first asks to confirm; otherwise it repeats directly.
     * yesClick stays false until onRepeatGameEnd or the No button.
     */
    public void mainRepeat() {
        if (yesClick) {
            yesClick = false;
            if (findViewById(R.id.surface).getVisibility()==View.VISIBLE) {
                gameState.repeatGame();
            }
            else
            if (findViewById(R.id.inner).getVisibility()==View.VISIBLE) {
                // The dialog cannot be cancelled, so one of its two buttons always runs and the
                // click gate cannot stay closed.
                new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
			    	.setTitle("")
			    	.setCancelable(false)
					.setMessage(R.string.really_quit)
					.setPositiveButton((R.string.yes), new DialogInterface.OnClickListener() {
						// Confirming leaves yesClick false; onRepeatGameEnd sets it again after
						// the transition.
						public void onClick(DialogInterface dialog, int which)
						{
                            gameState.repeatGame();
						}
					})
					.setNegativeButton((R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							yesClick = true;
						}
					})
				.show();
            }
            else
                gameState.repeatGame();
            }
    }

    /**
     * An invisible menu means a round is in progress, so Back returns to the round start instead
     * of leaving the activity.
     */
    @Override
	public void onBackPressed() {
    	if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE)
    		mainRepeat();
    	else
    		super.onBackPressed();
	}

    /**
     * Resumes the camera view at once and again 500 ms later through resumeCamera; the ad SDK is
     * rebound to this activity each time it returns.
     */
    @Override
	public void onResume() {
        super.onResume();
        if(camera != null)
            camera.onResume();
        UnityAds.changeActivity(this);
        UnityAds.setListener(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                camera.resumeCamera();
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewServer.get(this).removeWindow(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(camera != null)
            camera.onPause();
        ViewServer.get(this).setFocusedWindow(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The share helper sees every result first; only a return value of 1 passes it to the default
     * handling. The gallery pick is handled afterward whatever that helper returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int resultVK = shareAll.activityResultVK(requestCode, resultCode, data);
        if (resultVK == 1) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Any result other than OK, including a cancelled gallery pick, resumes the camera
        // preview.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImage = data.getData();
                String picturePath = SFun.getPath(MainActivity.this, selectedImage);

                // The orientation in degrees is applied as a rotation, so a photo stored sideways
                // appears upright; for example 90 turns a 4000x3000 image into 3000x4000.
                int rotateImage = SFun.getCameraPhotoOrientation(MainActivity.this, selectedImage, picturePath);

                Matrix matrix = new Matrix();
                // Rotate by the photo's orientation
                matrix.postRotate(rotateImage);

                // If the file cannot be decoded the screen is left unchanged and the live surface
                // stays visible.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                if (bitmap != null) {
                    // The rotated copy uses bilinear filtering; hiding the camera surface reveals
                    // the picked photo as the editor background.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    findViewById(R.id.surface).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.editor_back)).setImageBitmap(bitmap);
                }
            }
        }
        else
            camera.resumeCamera();
    }
    
    /**
     * Clears the editor, snaps the category bar back in 10 ms, hides the item strip and scrolls it
     * back to its first item 100 ms later so the next category opens at the start.
     */
    @Override
    public void onRepeatGameEnd() {
        yesClick = true;
        editor.reset();
        YoYo.with(Techniques.SlideInUp).duration(10).playOn(findViewById(R.id.category));
        findViewById(R.id.objects_inner).setVisibility(View.INVISIBLE);
        findViewById(R.id.objects_inner).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((HorizontalScrollView)findViewById(R.id.objects_inner)).fullScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        }, 100L);
    }

    /**
     * Finish and start transitions only need to reopen input.
     */
    @Override
    public void onFinishGameEnd() {
        yesClick = true;
    }

    @Override
    public void onStartGameEnd() {
        yesClick = true;
    }

    /**
     * Arguments to atan2 are (dx, dy), so the angle is measured from the vertical axis and then
     * negated. From (0,0) to (1,0) atan2 gives 90, returned as -90; to (0,1) it gives 0.
     */
    public float getAngle(float x1, float y1, float x2, float y2) {
        float angle = (float) Math.toDegrees(Math.atan2(x2-x1, y2-y1));
        Log.d("angle", String.valueOf(angle));
        return -angle;
    }

    @Override
    public void ImageEditorAdd() {

    }

    /**
     * Locks the editor into FINAL mode, captures the background view, composes it with the editor
     * layer and then ends the round.
     */
    @Override
    public void ImageEditorDone() {
        editor.setEditorMode(ImageEditor.Mode.FINAL);
        // The cache bitmap is copied before caching is disabled, since disabling the drawing cache
        // frees the bitmap it returned.
        findViewById(R.id.editor_back).setDrawingCacheEnabled(true);
        bitmap_share = Bitmap.createBitmap(findViewById(R.id.editor_back).getDrawingCache());
        findViewById(R.id.editor_back).setDrawingCacheEnabled(false);
        // The background goes underneath and the editor result on top; the composite takes the
        // editor result's size, as overlay requires.
        bitmap_sh = overlay(bitmap_share, editor.getResult());
        ((ImageView)findViewById(R.id.share_img)).setImageBitmap(bitmap_sh);

        mainFinish();
    }

    @Override
    public void ImageEditorUnDone() {

    }

    @Override
    public void ImageEditorBack() {

    }

    /**
     * Offers a rewarded video to unlock a category. The unlock itself happens later in onHide, and
     * only after a video that was not skipped.
     */
    public void showUnityAd() {
        final String adv = getString(R.string.video);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(adv);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Both checks must pass before showing; otherwise the user gets a toast
                        // and nothing is unlocked.
                        if (UnityAds.canShow() && UnityAds.canShowAds()) {
                            UnityAds.show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.notdownload), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // Buttons exist only after show(), so styling is applied afterward and each button is
        // null-checked.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (nbutton != null) {
            nbutton.setBackgroundColor(Color.parseColor("#ff796a"));
            nbutton.setTextColor(Color.parseColor("#ffffff"));
            nbutton.setTypeface(null, Typeface.BOLD);
            nbutton.setTextSize(15);
        }
        if (pbutton != null) {
            pbutton.setBackgroundColor(Color.parseColor("#95dc72"));
            pbutton.setTextColor(Color.parseColor("#ffffff"));
            pbutton.setTypeface(null, Typeface.BOLD);
            pbutton.setTextSize(15);
        }

        // The dialog does not block the click gate, so input is reopened as soon as the dialog is
        // up.
        yesClick = true;
    }

    /**
     * Stores a non-empty value under "category"+choose and redraws the icons. Example: choose 3
     * writes "category3", which unlocks the category4 view.
     */
    private void openCategory() {
        sFun.setVar("category"+choose, "1");
        checkCategory();
    }

    /**
     * Called when the ad closes; the unlock relies on onVideoCompleted having already set
     * skipVideo for this video.
     */
    @Override
    public void onHide() {
        if (!skipVideo) {
            openCategory();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStarted() {
    }

    /**
     * Records whether the video was watched to the end, which decides in onHide whether the chosen
     * category is unlocked.
     */
    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        if (skipped) {
            Log.d("skipped", "Video was skipped!");
            skipVideo = true;
        } else {
            Log.d("skipped", "Video not skipped!");
            skipVideo = false;
        }
    }

    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
    }

    /**
     * Shows the captured frame as the editor background, plays the white flash and hides the live
     * surface so the still image shows through.
     */
    @Override
    public void OnShot(Bitmap b) {
        ((ImageView)findViewById(R.id.editor_back)).setImageBitmap(b);
        ImageView flash = findViewById(R.id.flash);
        flash.setVisibility(View.VISIBLE);
        // Clearing first lets a quick second shot restart the flash from full opacity instead of
        // continuing the old fade.
        flash.clearAnimation();
        flash.startAnimation(flashAnim);
        findViewById(R.id.surface).setVisibility(View.INVISIBLE);
    }

    /**
     * Requests only the permissions that are still missing. When any of them needs a rationale a
     * single toast is shown first; the system dialog follows in the same call. If nothing is
     * missing, no request is made.
     */
    private void requestPermission(String[] permission, int requestCode) {
        REQUEST_CODE = requestCode;
        ArrayList<String> requestPermArray = new ArrayList<String>();

        boolean show_rationale = false;

        for(int i =0; i<permission.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermArray.add(permission[i]);
                }
        }

        String[] requestPerm = requestPermArray.toArray(new String[requestPermArray.size()]);

        // An empty list means everything was granted between the caller's check and here, so no
        // dialog is shown.
        if (requestPerm.length>0) {

            show_rationale = false;

            // a toast first if any permission needs an explanation, then the request
            for (int i = 0; i < requestPerm.length; i++) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (this, requestPerm[i])) {
                    show_rationale = true;
                    break;
                }
            }

            if (show_rationale)
                Toast.makeText(this, R.string.permission_need, Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, requestPerm, requestCode);
        }
    }

    /**
     * Handles only the code stored by requestPermission and leaves other codes to the default
     * handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==REQUEST_CODE) {
            // Starts false for an empty result array, which the system returns when the request is
            // interrupted, so that case shows the not-granted toast.
            boolean granted = grantResults.length > 0;
            for(int i=0; i<grantResults.length; i++){
                if (grantResults[i]!= PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
            }

            // The granted toast needs every result granted, but the camera opens whenever CAMERA is
            // held, even when it was not among the permissions just requested.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    camera.open();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    final Handler timeHdl = new Handler();
    final Runnable timeRun = new Runnable() {
        public void run() {

		}
	};
}
