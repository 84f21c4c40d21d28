/*
 * Runs the drawing screen: it binds the toolbar buttons to a CanvasView, switches that view
 * between pen, eraser and spoid tools, and handles background images, zoom, saving to shared
 * storage, sharing and ads. Drawing state survives a pause because onPause serializes
 * canvasView.paths and writes the background bitmap into two files in the cache directory, and
 * onResume reads them back only when the view holds nothing. The pathsChanged and
 * backgroundChanged flags decide whether those files are rewritten. The flags
 * externalActivityLaunched, interstitialShowing and rewardedShowing mark pauses caused by the
 * activity's own launches or ads, so those pauses skip the save and the following resume skips the
 * reload. A pause time in minutes is kept in preferences so that a resume after a long absence
 * resets the bars and loads the ads again.
 */
package com.synovia.handdrawing;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a0.d;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.n;
import com.google.android.gms.ads.q;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for every toolbar button, as the CanvasView listener and as the color
 * picker's listener, so all UI callbacks arrive on the main thread at this one object and share
 * its fields.
 */
public class MainActivity extends BaseActivity implements CanvasView.CanvasListener,
        View.OnClickListener,
        d, ColorPickerDialogListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the image picker; onActivityResult accepts a result only when it carries
     * this value and RESULT_OK.
     */
    private static final int RC_PICK_IMAGE = 1000;

    /**
     * Tool ids passed to updateToolSelection and showThicknessDialog. showThicknessDialog treats
     * any value other than TOOL_PEN as the eraser.
     */
    private static final int TOOL_ERASER = 0;
    private static final int TOOL_PEN = 1;
    private static final int TOOL_SPOID = 2;

    /**
     * Request code that onRequestPermissionsResult matches to reopen the save dialog.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 1;

    /**
     * Compared against the difference of two minute counts, so 120 means two hours between the
     * recorded pause and the resume.
     */
    private static final long LONG_PAUSE_THRESHOLD_MINUTES = 120;
    /**
     * Upper end of the thickness seek bar; the bar runs from 0 to 200 and its listener raises 0 to
     * 1.
     */
    private static final int MAX_THICKNESS = 200;
    /**
     * A0 reloads the rewarded ad only while rewardRetryCount is below this, so at most three extra
     * load attempts are made.
     */
    private static final int MAX_REWARDED_RETRY = 3;
    /**
     * Length of the window, in milliseconds, in which a second back press opens the exit dialog.
     */
    private static final int EXIT_WAIT_MS = 3000;

    private View navigationBar = null;
    private ImageButton expandButton = null;
    private Button fullscreenButton = null;
    private Button galleryButton = null;
    private Button newButton = null;
    private Button eraserButton = null;
    private Button penButton = null;
    private Button spoidButton = null;
    private Button colorButton = null;
    private Button undoButton = null;
    private Button redoButton = null;
    private Button saveButton = null;
    private Button zoomButton = null;
    private Button moreButton = null;
    private CanvasView canvasView = null;

    /**
     * Last name saved successfully, without the ".png" suffix; the save dialog starts with it so a
     * repeat save offers the same name.
     */
    private String savedFileName = "";

    private com.google.android.gms.ads.a0.c_2 rewardedAd = null;
    private k interstitialAd = null;
    private AdView bannerAdView = null;

    private int interstitialRetryCount;

    /**
     * Cover view shown from onCreate until the interstitial flow or dismissLoadingDialog hides it.
     */
    private View backgroundView = null;

    private MyHorizontalScrollView naviScrollView = null;
    private ImageView arrowLeft = null;
    private ImageView arrowRight = null;

    /**
     * The toast from the first back press, kept so the second press can cancel it.
     */
    private Toast exitToast = null;
    private Thread exitTimerThread;
    /**
     * Progress dialog shown while a share image is rendered and written; the worker thread
     * dismisses it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Non-null exactly while the loading dialog is up; showLoadingDialog tests it to avoid a
     * second dialog and the dismiss paths set it back to null.
     */
    private LoadingDialogFragment loadingDialog = null;
    private ExitAdDialogFragment appDialog = null;

    /**
     * Counts rewarded-ad reload attempts made by A0, bounded by MAX_REWARDED_RETRY.
     */
    private int rewardRetryCount = 0;
    /**
     * Canvas size captured by saveCanvasSize just before the save dialog; saveToExternalStorage
     * renders the saved image at this size.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Pen and eraser widths are kept apart so each tool gets its last width back when selected
     * again.
     */
    private float strokeWidth = 5f;
    private float eraserWidth = 30f;
    /**
     * The user's chosen drawing color; the eraser paints white through setPenColor without
     * changing this field, so returning to the pen restores it.
     */
    private int penColor = Color.BLACK;

    /**
     * Value shown by the thickness dialog; the seek bar listener updates it and the OK button
     * applies it to the pen or eraser.
     */
    private int customThickness = 0;
    /**
     * Rightmost scroll offset of the toolbar, computed once after layout; the scroll listener
     * hides the right arrow at or beyond it.
     */
    private int maxScrollX = 0;

    /**
     * True only while the pen is the active tool; eraser and spoid set it false, and onClickPen
     * uses it to choose between switching tools and opening the width menu.
     */
    private boolean penMode = true;
    /**
     * Volatile because the exit timer thread clears it while the main thread reads it in
     * handleBackPress.
     */
    private volatile boolean exitPending = false;
    /**
     * False between onPause and onResume; the interstitial callback only shows the ad while it is
     * true.
     */
    private boolean resumed = true;
    /**
     * Set by Q0; until then the fullscreen button asks to watch a rewarded ad instead of toggling
     * the banner.
     */
    private boolean adLoaded = false;
    /**
     * These three flags mark pauses the activity caused itself; onPause then skips saving and
     * onResume clears one flag instead of reloading.
     */
    private boolean interstitialShowing = false;
    private boolean rewardedShowing = false;
    private boolean externalActivityLaunched = false;
    /**
     * Dirty flags: saveBackgroundImage and saveDrawingPaths write their files only when the
     * matching flag is set, and clear it afterwards.
     */
    private boolean backgroundChanged = false;
    private boolean pathsChanged = false;
    /**
     * True only for the first onResume, so the long-pause check does not run at startup.
     */
    private boolean firstLaunch = true;
    /**
     * Mirrors the zoom button's selected state; setZoomMode is the only place that writes it.
     */
    private boolean zoomActive = false;

    /**
     * load edit drawings
     */
    private void loadDrawingPaths() {
        // Reads the serialized path map written by saveDrawingPaths back into the canvas.
        Log.i(TAG, "loadDrawingPaths()");

        // Paths already in memory win, so a resume that kept the activity's state does not replace
        // the live drawing with the older file.
        if (canvasView.paths != null && canvasView.paths.size() > 0)
            return;

        // Same cache file name as saveDrawingPaths and deletePathsFile; all three must stay in
        // step.
        String filePath = getCacheDir() + "/temp_paths.txt";

        Map<CustomPath, ArrayList<Integer>> readMap = new LinkedHashMap<>();
        File file = new File(filePath);
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // A missing file, as on the first run, lands in the catch and leaves readMap as the
            // empty map, so the canvas is left untouched.
            readMap = (LinkedHashMap) ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "loadDrawingPaths() fail e = " + e);
        }

        // Only a non-empty map replaces the canvas paths.
        if (readMap != null && readMap.size() > 0) {
            canvasView.paths = readMap;
        }
    }

    /**
     * load edit drawings
     */
    private void loadEditDrawing() {
        // Restores paths first, then the background, then redraws; the count callback at the end
        // refreshes the undo button and also sets pathsChanged, so the next pause rewrites the
        // paths file.
        Log.i(TAG, "loadEditDrawing()");

        loadDrawingPaths();

        Log.i(TAG, "CustomPath, called readObject()");

        loadBackgroundImage();
        canvasView.invalidate();
        onPathCountChanged(canvasView.paths.size());
    }

    /**
     * load AdMob Fullscreen Banner
     */
    private void loadInterstitialAd() {
        // The loading dialog stays up until one of the listener callbacks below dismisses it.
        showLoadingDialog();

        interstitialAd = null;

        if (interstitialAd == null) {
            String adId = getString(R.string.ad_unit_id_full_banner);
            interstitialAd = new k(this);
            if (interstitialAd == null) {
                dismissLoadingDialog();
                return;
            }

            // The listener is attached before requestInterstitialAd runs at the end, so every
            // callback of this load reaches it.
            interstitialAd.e(adId);
            interstitialAd.c(new com.google.android.gms.ads.c_2() {
                @Override
                public void F(int errorCode) {
                    // F dismisses the loading dialog, which also hides the cover view, and clears
                    // interstitialShowing.
                    dismissLoadingDialog();
                    interstitialShowing = false;
                }

                @Override
                public void E() { }

                @Override
                public void S() {
                    // S shows the ad only while the activity is resumed; interstitialShowing is
                    // set first so the pause the ad may cause skips the save.
                    interstitialRetryCount = 0;
                    if (resumed) {
                        interstitialShowing = true;
                        interstitialAd.h();
                        // The dialog is closed directly here, so the cover view stays until the
                        // delayed task below hides it 700 ms later.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backgroundView.setVisibility(View.GONE);
                            }
                        }, 700);

                    }
                }
            });
        }

        // Must run after interstitialAd and its listener are set, since requestInterstitialAd uses
        // the field directly.
        requestInterstitialAd();
    }

    /**
     * load AdMob Rewarded
     */
    private void loadRewardedAd() {

        // The rewarded object is created and given this activity as listener only once; later
        // calls, including retries from A0 and G0, reuse it and only send a new request.
        if (rewardedAd == null) {
            rewardedAd = n.a(this);
            rewardedAd.C(this);
        }
        String adId = getString(R.string.ad_unit_id_reward);
        com.google.android.gms.ads.e adRequest = buildAdRequest();
        rewardedAd.y(adId, adRequest);
    }

    /**
     * Open Play Store Rating by Package Name
     */
    private void openPlayStoreRating() {
        // Set before startActivity so the pause caused by leaving the app skips saving and the
        // next resume only clears this flag.
        externalActivityLaunched = true;
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=com.synovia.handdrawing"));
        startActivity(rateIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        arrowLeft = findViewById(R.id.iv_arrow_left);
        arrowRight = findViewById(R.id.iv_arrow_right);

        naviScrollView = findViewById(R.id.navi_scrollview);
        // Shows each arrow only while there is more toolbar to scroll in that direction: the left
        // one when the offset is above 0, the right one while it is below maxScrollX.
        naviScrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
           @Override
           public void onScrolled(int l, int t, int oldl, int oldt) {
               if (naviScrollView.getScrollX() <= 0) {
                   arrowLeft.setVisibility(View.GONE);
               } else {
                   arrowLeft.setVisibility(View.VISIBLE);
               }

               if (naviScrollView.getScrollX() >= maxScrollX) {
                   arrowRight.setVisibility(View.GONE);
               } else {
                   arrowRight.setVisibility(View.VISIBLE);
               }
           }
        });

        // Sizes are only known after layout, so the limit is computed in the first layout pass and
        // the listener removes itself to run once.
        naviScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
           new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               public void onGlobalLayout() {
                   naviScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                   // Example: content 1200 px wide in an 800 px view gives maxScrollX 400 and
                   // shows the right arrow; content that fits gives 0 or less and hides it.
                   maxScrollX = naviScrollView.getChildAt(0).getMeasuredWidth() - naviScrollView.getMeasuredWidth();
                   if (maxScrollX > 0) {
                       arrowRight.setVisibility(View.VISIBLE);
                   } else {
                       arrowRight.setVisibility(View.GONE);
                   }
               }
           }
        );

        canvasView = findViewById(R.id.my_canvas);
        // Registering this activity makes path, redo, color, spoid and zoom events arrive in the
        // listener methods at the end of the class.
        canvasView.setListener(this);
        navigationBar = findViewById(R.id.vi_navigation_bar);
        expandButton = findViewById(R.id.btn_expand);
        fullscreenButton = findViewById(R.id.btn_fullscreen);
        newButton = findViewById(R.id.btn_new);
        galleryButton = findViewById(R.id.btn_gallery);
        colorButton = findViewById(R.id.btn_color);
        eraserButton = findViewById(R.id.btn_eraser);
        penButton = findViewById(R.id.btn_pen);
        spoidButton = findViewById(R.id.btn_spoid);
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        saveButton = findViewById(R.id.btn_save);
        zoomButton = findViewById(R.id.btn_zoom);
        moreButton = findViewById(R.id.btn_more);

        expandButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        penButton.setOnClickListener(this);
        spoidButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        backgroundView = findViewById(R.id.background_view);
        // The cover view hides the canvas while the interstitial flow starts; dismissLoadingDialog
        // or the delayed task in loadInterstitialAd hides it.
        backgroundView.setVisibility(View.VISIBLE);
        // Syncs both the canvas paint and the color button with the starting black, and marks the
        // pen as selected.
        setPenColor(penColor);
        updateToolSelection(TOOL_PEN);

        n.d(createRequestConfiguration());
        n.b(this);

        // The ad setup runs after every view is bound, because initBannerAd looks up its view and
        // loadInterstitialAd touches the loading dialog and cover view.
        initBannerAd();

        loadInterstitialAd();

        loadRewardedAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        if (bannerAdView != null)
            bannerAdView.a();
        if (rewardedAd != null)
            rewardedAd.B(this);

        // Writing 0 means no pause is on record; handleLongPauseResume ignores a stored 0, so a
        // time from this instance is never read as a long pause later.
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("key_paused_time", 0);
        editor.commit();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        resumed = false;
        if (bannerAdView != null)
            bannerAdView.c();
        if (rewardedAd != null)
            rewardedAd.D(this);

        // A pause caused by the activity's own launch or an ad keeps state in memory; any other
        // pause saves the drawing, records the time and closes dialogs that should not outlive it.
        if (externalActivityLaunched || interstitialShowing || rewardedShowing) {
            // nothing to do
        } else {
            saveEditDrawing();
            savePauseTime();
            dismissLoadingDialog();
            dismissAppDialog();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        resumed = true;

        // The banner is resumed only while visible, matching toggleBannerAd, which pauses it when
        // hiding and resumes it after showing.
        if (bannerAdView != null && bannerAdView.getVisibility() == View.VISIBLE)
            bannerAdView.d();
        if (rewardedAd != null) {
            rewardedAd.z(this);
        }

        // Only one flag is consumed per resume, checked in this order; if two were set, the other
        // stays set for the next resume.
        if (externalActivityLaunched) {
            externalActivityLaunched = false;
        } else if (rewardedShowing) {
            rewardedShowing = false;
        } else if (interstitialShowing) {
            interstitialShowing = false;
        } else {
            // A normal resume reloads the saved drawing, which does nothing when the view still
            // holds paths or a background, and then checks for a long pause.
            loadEditDrawing();

            handleLongPauseResume();
        }

        firstLaunch = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        // Routes each toolbar button by view id to its handler; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.btn_expand:
                toggleNavigationBar();
                break;

            case R.id.btn_fullscreen:
                onClickFullscreen();
                break;

            case R.id.btn_new:
                onClickNew();
                break;

            case R.id.btn_gallery:
                onClickGallery();
                break;

            case R.id.btn_color:
                onClickColor();
                break;

            case R.id.btn_eraser:
                onClickEraser();
                break;

            case R.id.btn_pen:
                onClickPen();
                break;

            case R.id.btn_spoid:
                onClickSpoid();
                break;

            case R.id.btn_undo:
                onClickUndo();
                break;

            case R.id.btn_redo:
                onClickRedo();
                break;

            case R.id.btn_save:
                onClickSave();
                break;

            case R.id.btn_zoom:
                onClickZoom();
                break;

            case R.id.btn_more:
                showMainMenu();
                break;
        }
    }

    private void requestInterstitialAd() {
        com.google.android.gms.ads.e adRequest = buildAdRequest();
        interstitialAd.b(adRequest);
    }

    private void onClickNew() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.popup_common_title_info);
        builder.setMessage(R.string.popup_newpage_message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The listener is attached after show because the dialog's buttons exist only then;
        // replacing the default handler means the code must dismiss the dialog itself.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the canvas and resets zoom and tools to the pen with the stored color and
                // width.
                canvasView.clear();
                if (zoomActive)
                    setZoomMode(false);
                penMode = true;
                setPenColor(penColor);
                canvasView.setPaintStrokeWidth(strokeWidth);
                canvasView.setSpoidMode(false);
                updateToolSelection(TOOL_PEN);
                // Deleting the cache files matters: the canvas is now empty, so without this the
                // next resume would load the old drawing back from disk.
                clearTempFiles();

                dialog.dismiss();
            }
        });
    }

    private void onClickSave() {
        // The size must be captured before the dialog opens so the saved image matches the canvas
        // as it appears on screen.
        saveCanvasSize();

        showSaveDialog();
    }

    private void onClickUndo() {
        canvasView.undo();
    }

    private void onClickRedo() {
        canvasView.redo();
    }

    private void showMainMenu() {
        // MenuBuilder with MenuPopupHelper is used instead of PopupMenu so icons can be forced to
        // show.
        MenuBuilder menuBuilder =new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.main_popup_menu, menuBuilder);
        MenuPopupHelper popup = new MenuPopupHelper(this, menuBuilder, moreButton);
        popup.setForceShowIcon(true);
        // The share item for that app is visible only when the default locale is exactly "ko_KR";
        // "ko" alone or other regions hide it.
        boolean isKorean = Locale.getDefault().toString().equals("ko_KR");
        menuBuilder.findItem(R.id.main_kakao).setVisible(isKorean);

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.main_filelist:
                        onClickFileList();
                        break;

                    case R.id.main_save:
                        onClickSave();
                        break;

                    case R.id.main_share:
                        shareDrawing();
                        break;

                    case R.id.main_kakao:
                        onClickKakaoShare();
                        break;

                    case R.id.main_rate:
                        openPlayStoreRating();
                        break;

                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });

        popup.show();
    }

    private void onClickKakaoShare() {
        // Rendering and file writing run on a new thread behind a progress dialog; sendToKakaoTalk
        // dismisses the dialog and starts the share from that thread.
        if (isKakaoTalkInstalled()) {
            String message = getString(R.string.data_generated);
            showProgressDialog("", message);

            Thread t = new Thread() {
                @Override
                public void run() {
                    sendToKakaoTalk();
                }
            };
            t.start();
        } else {
            Toast.makeText(this, R.string.toast_kakaotalk_install_required, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareDrawing() {
        String message = getString(R.string.data_generated);
        showProgressDialog("", message);

        // Same pattern as the single-app share: a worker thread renders and writes the image, then
        // opens the system chooser.
        Thread t = new Thread() {
            @Override
            public void run() {
                shareWithChooser();
            }
        };
        t.start();
    }

    private void onClickFileList() {
        // Opens the gallery view only when the handDraw folder holds at least one ".png" file;
        // listFiles returns null when the folder is missing, which leads to the toast.
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String path = externalStorageDirectory.getPath();
        File findFile = new File(path, "handDraw");
        File[] fileList = findFile.listFiles();

        boolean exist = false;
        if (fileList != null) {
            for (File f : fileList) {
                if (f.getName().endsWith(".png")) {
                    exist = true;
                    break;
                }
            }
        }

        if (exist) {
            openSavedFolder();
        } else {
            Toast.makeText(MainActivity.this, R.string.toast_saved_image_count, Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickGallery() {
        Log.i(TAG, "onClickGallery()");
        // With a background of non-zero size the button offers a menu of replace, clear, rotate
        // and flip; without one it goes straight to the picker.
        Bitmap b = canvasView.backgroundBitmap;
        if (b != null) {
            int bmpByteSize = getBitmapByteSize(b);
            if (bmpByteSize > 0) {
                PopupMenu popup = new PopupMenu(this, galleryButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.bgimage_popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.pic_one:
                                pickImageFromGallery();
                                break;

                            case R.id.pic_two:
                                clearBackground();
                                break;

                            case R.id.pic_three:
                                // The two rotations differ only in sign: -90 turns
                                // counterclockwise and 90 clockwise.
                                rotateBackground(-90);
                                break;

                            case R.id.pic_four:
                                rotateBackground(90);
                                break;

                            case R.id.pic_five:
                                flipBackgroundVertical();
                                break;

                            case R.id.pic_six:
                                flipBackgroundHorizontal();
                                break;

                            default:
                                return false;
                        }
                        return true;
                    }
                });

                popup.show();
                return;
            }
        }

        pickImageFromGallery();
    }

    private void pickImageFromGallery() {
        // Marks the pause as self-caused; the chosen image comes back through onActivityResult
        // under RC_PICK_IMAGE.
        externalActivityLaunched = true;
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(photoPickerIntent, RC_PICK_IMAGE);
    }

    private void clearBackground() {
        // Removes the cache copy at once, so a later resume cannot restore the cleared background.
        deleteBackgroundFile();
        canvasView.backgroundBitmap = null;
        canvasView.invalidate();
    }

    private void rotateBackground(float degrees) {
        // The rotation and flips build a new bitmap and set backgroundChanged so the next pause
        // rewrites the cache copy; they are reached only from the menu that requires a background.
        Bitmap rotatedBitmap = rotateBitmap(canvasView.backgroundBitmap, degrees);
        canvasView.backgroundBitmap = rotatedBitmap;
        canvasView.invalidate();
        backgroundChanged = true;
    }

    private void flipBackgroundVertical() {
        Bitmap flippedBitmap = flipBitmapVertical(canvasView.backgroundBitmap);
        canvasView.backgroundBitmap = flippedBitmap;
        canvasView.invalidate();
        backgroundChanged = true;
    }

    private void flipBackgroundHorizontal() {
        Bitmap flippedBitmap = flipBitmapHorizontal(canvasView.backgroundBitmap);
        canvasView.backgroundBitmap = flippedBitmap;
        canvasView.invalidate();
        backgroundChanged = true;
    }

    private void onClickFullscreen() {
        // Until Q0 has marked an ad as loaded, the button asks the user to watch a rewarded ad;
        // afterwards it toggles the banner directly.
        if (!adLoaded) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.popup_common_title_info);
            builder.setMessage(R.string.popup_rewarded_ad_message);
            builder.setPositiveButton(R.string.popup_rewarded_ad_ok, null);
            builder.setNegativeButton(android.R.string.cancel, null);

            final AlertDialog dialog = builder.create();
            dialog.show();

            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rewardedShowing is set before A() so the pause it may cause skips saving;
                    // when x() returns false a load-failure toast is shown instead.
                    if (rewardedAd.x()) {
                        rewardedShowing = true;
                        rewardedAd.A();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.toast_rewarded_load_fail, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            toggleBannerAd();
        }
    }

    private void onClickEraser() {
        PopupMenu popup = new PopupMenu(this, eraserButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.eraser_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each preset sets the eraser width; an unknown id falls back to 5.
                switch (menuItem.getItemId()) {
                    case R.id.eraser_thickness_5:
                        eraserWidth = 5f;
                        break;

                    case R.id.eraser_thickness_30:
                        eraserWidth = 30f;
                        break;

                    case R.id.eraser_thickness_50:
                        eraserWidth = 50f;
                        break;

                    case R.id.eraser_thickness_80:
                        eraserWidth = 80f;
                        break;

                    case R.id.eraser_thickness_customer:
                        // The custom choice returns early because the thickness dialog applies the
                        // eraser state itself when OK is pressed.
                        showThicknessDialog(TOOL_ERASER);
                        return true;

                    default:
                        eraserWidth = 5f;
                        break;
                }

                // The eraser is the pen painting white at the eraser width; penColor is untouched
                // so onClickPen can restore it.
                penMode = false;
                setPenColor(Color.WHITE);
                canvasView.setPaintStrokeWidth(eraserWidth);
                canvasView.setSpoidMode(false);
                updateToolSelection(TOOL_ERASER);
                return true;
            }
        });
        popup.show();
    }

    private void showThicknessDialog(final int mode) {
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.view_thickness_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_thickness);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pen branch changes only the width: showThicknessDialog gets TOOL_PEN only
                // from the pen menu, which opens only while the pen is already selected. The
                // eraser branch can be reached from any tool, so it switches fully.
                if (mode == TOOL_PEN) {
                    penMode = true;
                    strokeWidth = customThickness;
                    canvasView.setPaintStrokeWidth(strokeWidth);
                } else {
                    penMode = false;
                    eraserWidth = customThickness;
                    canvasView.setPaintStrokeWidth(eraserWidth);
                    setPenColor(Color.WHITE);
                    canvasView.setSpoidMode(false);
                    updateToolSelection(TOOL_ERASER);
                }
                dialog.dismiss();
            }
        });

        // The dialog starts at the current width of the chosen tool, truncated to an int, e.g. 5.0
        // becomes 5.
        int width = (mode == TOOL_PEN) ? (int) strokeWidth : (int) eraserWidth;
        customThickness = width;
        final TextView valueText = dialogView.findViewById(R.id.textview_value);
        // The label shows the raw width value with an "mm" suffix.
        valueText.setText(customThickness + " mm");

        SeekBar seekbar = dialogView.findViewById(R.id.seekbar_width);
        seekbar.setMax(MAX_THICKNESS);
        seekbar.setProgress(customThickness);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress;
                // The bar reaches 0, but the width never becomes 0: a 0 is shown and stored as 1.
                // If the bar is never moved, the starting value is applied unchanged.
                value = (value < 1) ? 1 : value;
                customThickness = value;
                valueText.setText(value + " mm");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void onClickPen() {
        // When another tool is active, the first tap only switches back to the pen with its stored
        // color and width; the width menu opens only on a tap while the pen is already active.
        if (penMode == false) {
            setPenColor(penColor);
            canvasView.setPaintStrokeWidth(strokeWidth);
            canvasView.setSpoidMode(false);
            penMode = true;
            updateToolSelection(TOOL_PEN);
            return;
        }

        PopupMenu popup = new PopupMenu(this, penButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.stroke_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.stroke_thickness_2:
                        strokeWidth = 2f;
                        break;

                    case R.id.stroke_thickness_5:
                        strokeWidth = 5f;
                        break;

                    case R.id.stroke_thickness_10:
                        strokeWidth = 10f;
                        break;

                    case R.id.stroke_thickness_30:
                        strokeWidth = 30f;
                        break;

                    case R.id.stroke_thickness_50:
                        strokeWidth = 50f;
                        break;

                    case R.id.stroke_thickness_80:
                        strokeWidth = 80f;
                        break;

                    case R.id.stroke_thickness_customer:
                        showThicknessDialog(TOOL_PEN);
                        return true;

                    default:
                        strokeWidth = 5f;
                        break;
                }

                // The new width takes effect at once because this menu is shown only while the pen
                // is active.
                canvasView.setPaintStrokeWidth(strokeWidth);
                return true;
            }
        });
        popup.show();
    }

    private void onClickSpoid() {
        // penMode false makes the next pen tap restore the pen; onSpoidEnded also restores it.
        penMode = false;
        updateToolSelection(TOOL_SPOID);
        canvasView.setSpoidMode(true);
    }

    private void onClickZoom() {
        Log.i(TAG, "onClickZoom()");

        // A tap while zoomed resets to 1.0 through setZoomMode(false); otherwise a menu offers
        // fixed factors.
        if (zoomActive) {
            setZoomMode(false);
        } else {
            PopupMenu popup = new PopupMenu(this, zoomButton);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.zoom_popup_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.zoom_1_2:
                            // Each factor is applied to the canvas before the button is marked
                            // selected, since setZoomMode(true) does not change the zoom level.
                            canvasView.setZoom(1.2f);
                            setZoomMode(true);
                            break;

                        case R.id.zoom_1_5:
                            canvasView.setZoom(1.5f);
                            setZoomMode(true);
                            break;

                        case R.id.zoom_2_0:
                            canvasView.setZoom(2.0f);
                            setZoomMode(true);
                            break;

                        case R.id.zoom_2_5:
                            canvasView.setZoom(2.5f);
                            setZoomMode(true);
                            break;

                        case R.id.zoom_3_0:
                            canvasView.setZoom(3.0f);
                            setZoomMode(true);
                            break;

                        default:
                            // An unrecognized id resets to 1.0 and clears the selected state.
                            canvasView.setZoom(1.0f);
                            setZoomMode(false);
                            break;
                    }

                    return true;
                }
            });

            popup.show();
        }
    }

    private void saveEditDrawing() {
        Log.i(TAG, "saveEditDrawing()");

        // Both halves check their own dirty flag, so an unchanged part is not rewritten.
        saveDrawingPaths();

        saveBackgroundImage();
    }

    /**
     * save edit drawings
     */
    private void saveDrawingPaths() {
        Log.i(TAG, "saveDrawingPaths()");

        // An empty canvas deletes the file instead, so the next resume does not restore strokes
        // that were removed.
        if (canvasView.paths != null && canvasView.paths.size() > 0) {
            if (pathsChanged) {
                String filePath = getCacheDir() + "/temp_paths.txt";
                File file = new File(filePath);
                try (FileOutputStream fos = new FileOutputStream(file);
                     ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                    // writeObject needs every key and value in the map to be serializable, or it
                    // throws and the catch below logs it.
                    oos.writeObject(canvasView.paths);
                    oos.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "saveDrawingPaths() fail e  = " + e);
                }
            }
        } else {
            deletePathsFile();
        }

        // Cleared on every call, whichever branch ran.
        pathsChanged = false;
    }

    /**
     * Restores the navigation bar and reloads the ads when the app was paused for at least
     * LONG_PAUSE_THRESHOLD_MINUTES minutes.
     */
    private void handleLongPauseResume() {
       if (!firstLaunch) {
           // Minutes since the epoch, the same unit savePauseTime stores. Example: stored 1000 and
           // now 1125 gives 125, at least 120, so the reset runs.
           long now = (System.currentTimeMillis()) / 1000 / 60;

           SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
           SharedPreferences.Editor editor = pref.edit();

           long saved = pref.getLong("key_paused_time", 0L);

           // A stored 0 means no pause was recorded, as after onDestroy.
           if (saved != 0 && (now - saved) >= LONG_PAUSE_THRESHOLD_MINUTES) {
               // Brings the screen back to its startup layout: the bar and banner shown, the
               // expand button hidden, adLoaded false so fullscreen asks for a rewarded ad again.
               navigationBar.setVisibility(View.VISIBLE);
               bannerAdView.setVisibility(View.VISIBLE);
               expandButton.setVisibility(View.GONE);
               adLoaded = false;
               externalActivityLaunched = false;
               interstitialShowing = false;
               rewardedShowing = false;
               loadInterstitialAd();
               loadRewardedAd();
           }

           // The stored time is cleared on each non-first resume so the same pause is never
           // counted twice.
           editor.putLong("key_paused_time", 0L);
           editor.commit();
       }
    }

    private void clearTempFiles() {
        // Deletes the background copy and the path file in the cache.
        deleteBackgroundFile();
        deletePathsFile();
    }

    private void deletePathsFile() {
        String filePath = getCacheDir() + "/temp_paths.txt";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void handleBackPress() {
        // The first press shows a toast and opens an EXIT_WAIT_MS (3 s) window. A second press
        // inside that window shows the exit dialog, whose Exit button finishes the activity.
        if (exitPending == false) {
            exitToast = Toast.makeText(this, R.string.finish, Toast.LENGTH_SHORT);
            exitToast.show();
            exitPending = true;

            // The timer thread only clears the flag after the wait; an interrupt ends the sleep
            // early and clears it at once.
            exitTimerThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(EXIT_WAIT_MS);
                    } catch (InterruptedException e) {
                    }
                    exitPending = false;
                }
            };

            exitTimerThread.start();
        } else {
            // Stops the timer thread, which then reopens the flag at once.
            exitTimerThread.interrupt();
            exitToast.cancel();
            // A new exit dialog is built on each second press; dismissAppDialog closes it when the
            // activity is paused.
            appDialog = new ExitAdDialogFragment();
            appDialog.show(getSupportFragmentManager().beginTransaction(), "dialog_exit");
        }
    }

    private void savePauseTime() {
        // Stored in minutes so handleLongPauseResume can compare the difference with
        // LONG_PAUSE_THRESHOLD_MINUTES directly.
        long now = (System.currentTimeMillis()) / 1000 / 60;

        SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("key_paused_time", now);
        editor.commit();
    }

    private void saveBackgroundImage() {
        // A set background is written only when changed; no background deletes the cache copy so
        // it is not restored later.
        if (canvasView.backgroundBitmap != null) {
            if (backgroundChanged) {
                FileOutputStream out = null;
                String filePath = getCacheDir() + "/temp_bg.png";
                try {
                    out = new FileOutputStream(filePath);
                    // PNG is lossless, so the quality argument of 100 does not affect the output.
                    canvasView.backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            deleteBackgroundFile();
        }

        backgroundChanged = false;
    }

    private void deleteBackgroundFile() {
        String filePath = getCacheDir() + "/temp_bg.png";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void toggleNavigationBar() {
        // When hiding, the bar stays visible during the slide and is set GONE only when the
        // animation ends; the same animation also moves the expand button.
        if (navigationBar.getVisibility() == View.VISIBLE) {
            expandButton.setImageResource(R.drawable.arrow_down);
            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_navi);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navigationBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            navigationBar.startAnimation(slideDown);
            expandButton.startAnimation(slideDown);

        } else {
            // When showing, the bar is made visible before its animation starts so the slide can
            // be seen.
            navigationBar.setVisibility(View.VISIBLE);
            expandButton.setImageResource(R.drawable.arrow_up);
            Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_navi);
            Animation slideExpandDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_expand);

            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            navigationBar.startAnimation(slide);
            expandButton.startAnimation(slideExpandDown);
        }
    }

    /**
     * Request Android runtime permissions
     */
    private boolean checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When not granted, the request is sent and false is returned; the answer arrives in
        // onRequestPermissionsResult, which reopens the save dialog on a grant.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_STORAGE);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                // An empty result array, as from a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSaveDialog();
                } else {
                    Toast.makeText(MainActivity.this, R.string.no_permissions_error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void updateToolSelection(int toolType) {
        // All three buttons are reset first, then one is highlighted; an unknown tool id leaves
        // none highlighted.
        eraserButton.setBackgroundResource(R.drawable.btn_eraser);
        penButton.setBackgroundResource(R.drawable.btn_pen);
        spoidButton.setBackgroundResource(R.drawable.btn_spoid);

        switch (toolType) {
            case TOOL_ERASER:
                eraserButton.setBackgroundResource(R.drawable.btn_eraser_selected);
                break;

            case TOOL_PEN:
                penButton.setBackgroundResource(R.drawable.btn_pen_selected);
                break;

            case TOOL_SPOID:
                spoidButton.setBackgroundResource(R.drawable.btn_spoid_selected);
                break;
        }
    }

    private void setPenColor(int color) {
        // The color button's background must be a GradientDrawable, or the cast on the next line
        // throws ClassCastException.
        canvasView.setColor(color);
        ((GradientDrawable) colorButton.getBackground()).setColor(color);
    }

    /**
     * file save
     */
    private void saveCanvasSize() {
        Log.i(TAG, "saveCanvasSize()");
        // Captures the on-screen canvas size for renderBitmap. The save dialog's dismiss
        // listener sets it back to 0.
        canvasWidth = canvasView.getWidth();
        canvasHeight = canvasView.getHeight();
        // The captured size is also handed to the canvas.
        canvasView.fixedWidth = canvasWidth;
        canvasView.fixedHeight = canvasHeight;
    }

    private int getBitmapByteSize(Bitmap bitmap) {
        // Before API 12 getByteCount does not exist, so the size is row bytes times height, e.g. a
        // 100x50 ARGB_8888 bitmap has 400 row bytes and 20000 bytes in all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        return bitmap.getByteCount();
    }

    private Bitmap flipBitmapVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A scale of -1 on one axis mirrors the image; createBitmap builds a new filtered bitmap
        // of the same size.
        matrix.postScale(1, -1, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap flipBitmapHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        // Rotation by 90 or -90 swaps the sides of the result, e.g. 800x600 becomes 600x800.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private boolean isKakaoTalkInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // maps to false.
            getPackageManager().getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void sendToKakaoTalk() {
        // Runs on the worker thread started by onClickKakaoShare; the progress dialog is dismissed
        // even when no image URI could be made.
        Bitmap bitmap = canvasView.getBitmap();

        Uri uri = saveShareImage(bitmap);

        dismissProgressDialog();

        if (uri == null) {
            return;
        }

        // The flag is set only once a URI exists, right before the launch; setPackage sends the
        // intent straight to that app with no chooser.
        externalActivityLaunched = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        intent.setPackage("com.kakao.talk");

        startActivity(intent);
    }

    private void shareWithChooser() {
        Bitmap bitmap = canvasView.getBitmap();

        Uri uri = saveShareImage(bitmap);

        dismissProgressDialog();

        if (uri == null) {
            return;
        }

        externalActivityLaunched = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // The read grant lets the receiving app open the FileProvider content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setDataAndType(uri, getContentResolver().getType(uri));
        intent.setType("image/*");

        // The chooser shows the string resource as its title and lets the user pick any app that
        // accepts images.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_list)));
    }

    private Uri saveShareImage(Bitmap bitmap) {
        // The PNG is encoded into memory first, then written in one call; PNG ignores the quality
        // value 0.
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteOutStream);
        File sharedDir = new File(getCacheDir(), "images");
        if (!sharedDir.exists()) {
            // The images folder in the cache is created on first use; failure returns null and the
            // callers stop.
            if (!sharedDir.mkdir())
                return null;
        }

        FileOutputStream out = null;
        // The same file name is used on every share, so each share overwrites the previous image.
        File sharedFile = new File(sharedDir, "handDrawImage.png");

        try {
            out = new FileOutputStream(sharedFile);
            out.write(byteOutStream.toByteArray());

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
            return null;

        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }

        // The authority must match the FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(this, "com.synovia.handdrawing.fileprovider", sharedFile);
    }

    private boolean saveToExternalStorage(String fileName) {
        // Saves go to a handDraw folder at the root of shared storage, created on the first save;
        // a failed mkdir returns false.
        String resultPath = Environment.getExternalStorageDirectory().toString();
        File path = new File(resultPath, "handDraw");

        if (!path.exists()) {
            if (!path.mkdir())
                return false;
        }

        // Uses the size captured by saveCanvasSize. A name that already exists is overwritten.
        Bitmap bitmap = canvasView.renderBitmap(canvasWidth, canvasHeight);

        FileOutputStream out = null;

        try {
            File file = new File(path, fileName);
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            // called scanFile for using from gallery
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[] { file.getAbsolutePath() }, null, null);
            // True is returned once the file is written and the scan requested; exceptions give
            // false and the dialog shows the failure toast.
            return true;

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
            return false;

        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            }
        }
    }

    /**
     * Reads the size filled in by a bounds-only decode and returns a downscale factor for
     * BitmapFactory.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // The smaller ratio keeps both decoded sides near or above the request. Example:
            // 4000x3000 for a 1000x800 canvas gives round(3.75)=4 and 4, so the image is decoded
            // at 1000x750.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    private void showSaveDialog() {
        // Without permission this returns after asking; onRequestPermissionsResult calls it again
        // once granted.
        if (checkStoragePermission() == false)
            return;

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.view_save_file, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.save_file));

        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setView(dialogView);
        final EditText fileNameInput = dialogView.findViewById(R.id.et_file_name);
        fileNameInput.setText(savedFileName);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Handling OK in its own listener keeps the dialog open on an empty name or a failed
        // write; only a successful save dismisses it.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = fileNameInput.getText().toString().trim();

                if (!fileName.isEmpty()) {
                    // The name is used as typed with ".png" appended.
                    if (saveToExternalStorage(fileName + ".png")) {
                        savedFileName = fileName;
                        Toast.makeText(MainActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                    } else {
                        Toast.makeText(MainActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(MainActivity.this, R.string.enter_file_name, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs on any dismiss, saved or cancelled, undoing the fixed size set by saveCanvasSize.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canvasView.fixedWidth = 0;
                canvasView.fixedHeight = 0;
            }
        });

        // The keyboard is forced visible when the name field takes focus.
        fileNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    private void openSavedFolder() {
        externalActivityLaunched = true;

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The gallery filter uses the bucket id, which is the hash code of the lowercased folder
        // path.
        String path = Environment.getExternalStorageDirectory().getPath()
                + File.separator + "handDraw";
        String pathHash = String.valueOf(path.toLowerCase().hashCode());
        uri = uri.buildUpon().appendQueryParameter("bucketId", pathHash).build();

        Intent findIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(findIntent);
    }

    private void onClickColor() {
        Log.i(TAG, "onClickColor()");

        openColorPicker();
    }

    private void setZoomMode(boolean zoomActive) {
        // Turning zoom on only marks the button, since callers set the zoom level first; turning
        // it off also resets the canvas to 1.0.
        if (zoomActive == true) {
            zoomButton.setBackgroundResource(R.drawable.btn_zoom_selected);
            this.zoomActive = true;
        } else {
            zoomButton.setBackgroundResource(R.drawable.btn_zoom);
            this.zoomActive = false;
            canvasView.setZoom(1.0f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only a picker result that succeeded with data is handled; any exception below is logged
        // and the background is left unchanged.
        if (requestCode == RC_PICK_IMAGE && resultCode == RESULT_OK && null != imageReturnedIntent) {
            try {
                Uri selectedImage = imageReturnedIntent.getData();

                getImagePath(selectedImage);

                // A separate stream is opened for the EXIF data because loadBitmapFromUri opens
                // and closes its own streams.
                InputStream input = getContentResolver().openInputStream(selectedImage);
                Bitmap bitmap = loadBitmapFromUri(selectedImage);
                try {
                    // applyExifRotation returns a new bitmap, or null when the stream is null or
                    // EXIF cannot be read; the checks below then skip the update.
                    bitmap = applyExifRotation(input, bitmap);
                } finally {
                    if (input != null)
                        input.close();
                }

                if (bitmap != null) {
                    int bmpByteSize = getBitmapByteSize(bitmap);
                    if (bmpByteSize > 0) {
                        // The largest scale that fits the display decides the size. Example:
                        // 4000x3000 on a 1080x1920 screen gives 0.27 and 0.64, so 0.27 and a
                        // 1080x810 result.
                        Point point = getDisplaySize();
                        double widthScale = (double) point.x / bitmap.getWidth();
                        double heightScale = (double) point.y / bitmap.getHeight();
                        double maxScale = Math.min(widthScale, heightScale);

                        if (maxScale < 1) {
                            int scaledWidth = (int) Math.round(maxScale * bitmap.getWidth());
                            int scaledHeight = (int) Math.round(maxScale * bitmap.getHeight());
                            // Clamping keeps rounding from pushing a side one pixel past the
                            // display.
                            scaledWidth = Math.min(scaledWidth, point.x);
                            scaledHeight = Math.min(scaledHeight, point.y);

                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                            canvasView.backgroundBitmap = resizedBitmap;
                        } else {
                            canvasView.backgroundBitmap = bitmap;
                        }

                        // Marks the new background for writing to the cache on the next pause.
                        backgroundChanged = true;
                        canvasView.invalidate();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap loadBitmapFromUri(Uri selectedImage) {
        Bitmap bitmap = null;
        try {
            InputStream input = getContentResolver().openInputStream(selectedImage);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode returns no bitmap but fills outWidth and outHeight, which
            // calculateInSampleSize reads.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options,
                    canvasView.getWidth(), canvasView.getHeight());

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            //reset stream
            input.close();
            // The first decode consumed the stream, so a fresh one is opened for the real decode.
            input = getContentResolver().openInputStream(selectedImage);

            bitmap = BitmapFactory.decodeStream(input, null, options);

            // A null result means the data could not be decoded; the user gets a toast and null is
            // returned.
            if (bitmap == null) {
                Toast.makeText(this, R.string.toast_image_load_fail, Toast.LENGTH_SHORT).show();
                input.close();
                return bitmap;
            }

            input.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private Bitmap applyExifRotation(InputStream inputStream, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        Bitmap rotatedBitmap = null;

        try {
            ExifInterface exif = (inputStream != null) ?
                             new ExifInterface(inputStream) : null;
            if (exif != null) {
                // EXIF orientation values: 6 = 90°, 8 = 270°, 3 = 180°
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // Any other orientation leaves the matrix as identity, so the image keeps its
                // pixels unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.preRotate(90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.preRotate(270);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.preRotate(180);
                        break;
                }

                // The rotated result is built only when EXIF could be read; otherwise null is
                // returned.
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    private String getImagePath(Uri uri) {
        // The URI path is the fallback when the query returns no cursor or no DATA column.
        String filePath = uri.getPath();

        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        // Get the cursor
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

        if (cursor != null) {
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // getColumnIndex returns -1 for a missing column, which keeps the fallback.
            if (columnIndex >= 0)
                filePath = cursor.getString(columnIndex);
            cursor.close();
        }

        return filePath;
    }

    private Point getDisplaySize() {
        Point size = new Point();
        Display display = this.getWindowManager().getDefaultDisplay();
        // Before API 13 Display.getSize does not exist, so the older width and height calls are
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size);

        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return size;
    }

    /**
     * load the background image from the temporary file
     */
    private void loadBackgroundImage() {
        Log.i(TAG, "loadBackgroundImage()");

        // A background already in memory wins over the file, which is read only when none is set.
        if (canvasView.backgroundBitmap != null) {
            int bmpSize = getBitmapByteSize(canvasView.backgroundBitmap);
            if (bmpSize > 0)
                return;
        }

        String filePath = getCacheDir() + "/temp_bg.png";

        try {
            // decodeFile returns null when the file is missing or unreadable, which leaves the
            // canvas without a background.
            Bitmap bmp = BitmapFactory.decodeFile(filePath);
            if (bmp != null) {
                int bmpByteSize = getBitmapByteSize(bmp);
                if (bmpByteSize > 0) {
                    canvasView.backgroundBitmap = bmp;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBannerAd() {
        // The banner loads once at startup; toggleBannerAd and the lifecycle methods then only
        // pause, resume or hide it.
        bannerAdView = findViewById(R.id.banner_ad);
        com.google.android.gms.ads.e adRequest = buildAdRequest();
        bannerAdView.b(adRequest);
    }

    private void showLoadingDialog() {
        // The null check stops a second loading dialog from opening while one is up.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogFragment().newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            loadingDialog.show(ft, "dialog_loading");
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // Dismissing the loading dialog also hides the cover view shown from onCreate.
            backgroundView.setVisibility(View.GONE);
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showProgressDialog(final String title, final String message) {
        // Any earlier progress dialog is closed first so only one is shown; the dialog is
        // indeterminate.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, message, true);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void dismissAppDialog() {
        // Closes the exit dialog only when it is actually showing, then drops the reference.
        if (appDialog != null && appDialog.getDialog() != null &&
                appDialog.getDialog().isShowing()) {
            appDialog.dismiss();
            appDialog = null;
        }
    }

    private void openColorPicker() {
        ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
        builder.setDialogTitle(R.string.color_picker_title);
        builder.setSelectedButtonText(android.R.string.ok);
        builder.setPresetsButtonText(R.string.color_picker_preset_text);
        builder.setCustomButtonText(R.string.color_picker_custom_text);
        builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
        builder.setAllowPresets(true);
        // Dialog id 0 is the value onColorSelected checks before applying the color.
        builder.setDialogId(0);
        // The picker opens on the current pen color, with presets and an alpha slider.
        builder.setColor(penColor);
        builder.setShowAlphaSlider(true);
        builder.show(this);
    }

    /**
     * Builds a fresh request for each banner, interstitial and rewarded load.
     */
    public static com.google.android.gms.ads.e buildAdRequest() {
        return new com.google.android.gms.ads.e.a_2().d();
    }

    /**
     * Passed to n.d in onCreate before any ad is loaded.
     */
    public static q createRequestConfiguration() {
        return new q.a_2()
                .a();
    }

    @Override
    public void A0(int errorCode) {
        // A0 retries loadRewardedAd while fewer than MAX_REWARDED_RETRY attempts have been made;
        // once three retries are used, later calls do nothing.
        if (rewardRetryCount < MAX_REWARDED_RETRY) {
            loadRewardedAd();
            ++rewardRetryCount;
        }
    }

    @Override
    public void G0() {
        // Before adLoaded is set G0 loads another rewarded ad; afterwards it toggles the banner as
        // the fullscreen button does.
        if (!adLoaded)
            loadRewardedAd();
        else
            toggleBannerAd();
    }

    @Override
    public void P0() {
    }

    @Override
    public void G() {
    }

    @Override
    public void I() {
    }

    @Override
    public void I0() {
    }

    @Override
    public void K0() {
    }

    @Override
    public void Q0(com.google.android.gms.ads.a0.b_2 item) {
        // Q0 shows the expand button and sets adLoaded, after which the fullscreen button toggles
        // the banner without asking.
        expandButton.setVisibility(View.VISIBLE);
        adLoaded = true;
    }

    private void toggleBannerAd() {
        // When hiding, the bar and expand button slide up while the banner slides down; the banner
        // is paused as its slide starts and set GONE when it ends.
        if (bannerAdView.getVisibility() == View.VISIBLE) {
            fullscreenButton.setBackgroundResource(R.drawable.btn_exitfullscreen);
            expandButton.setImageResource(R.drawable.arrow_down);
            Animation slideUpNavi = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_navi);
            Animation slideDownBanner = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_banner);
            slideUpNavi.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navigationBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            slideDownBanner.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    bannerAdView.c();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bannerAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            navigationBar.startAnimation(slideUpNavi);
            expandButton.startAnimation(slideUpNavi);
            bannerAdView.startAnimation(slideDownBanner);

        } else {
            // When showing, the banner is made visible first and resumed only after its slide
            // ends, matching onResume, which resumes it only while visible.
            bannerAdView.setVisibility(View.VISIBLE);
            fullscreenButton.setBackgroundResource(R.drawable.btn_fullscreen);
            expandButton.setImageResource(R.drawable.arrow_up);
            Animation slideUpBanner = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_banner);

            slideUpBanner.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bannerAdView.d();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            bannerAdView.startAnimation(slideUpBanner);
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onPathCountChanged(int undoCount) {
        // Undo is enabled only while the count is above 0; each call also marks the paths dirty,
        // including the call from loadEditDrawing.
        if (undoCount > 0) {
            undoButton.setEnabled(true);
            undoButton.setBackgroundResource(R.drawable.btn_undo);
        } else {
            undoButton.setEnabled(false);
            undoButton.setBackgroundResource(R.drawable.undo_pressed);
        }

        pathsChanged = true;
    }

    @Override
    public void onRedoCountChanged(int redoCount) {
        // Redo is enabled only while the count is above 0; a change in the redo history also marks
        // the paths for saving.
        if (redoCount > 0) {
            redoButton.setEnabled(true);
            redoButton.setBackgroundResource(R.drawable.btn_redo);
        } else {
            redoButton.setEnabled(false);
            redoButton.setBackgroundResource(R.drawable.redo_pressed);
        }

        pathsChanged = true;
    }

    @Override
    public void onColorPicked(int color) {
        // A color reported by the canvas becomes the stored pen color, so later pen selections
        // keep it.
        penColor = color;
        setPenColor(penColor);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Only the picker opened with id 0 is handled; choosing a color also leaves the eraser or
        // spoid and restores the pen width.
        if (dialogId == 0) {
            penColor = color;
            setPenColor(penColor);
            if (penMode == false) {
                canvasView.setPaintStrokeWidth(strokeWidth);
                penMode = true;
            }
            canvasView.setSpoidMode(false);
            updateToolSelection(TOOL_PEN);
        }
    }

    @Override
    public void onSpoidEnded() {
        // Returns to the pen with the stored color and width and highlights the pen button.
        setPenColor(penColor);
        canvasView.setPaintStrokeWidth(strokeWidth);
        penMode = true;
        updateToolSelection(TOOL_PEN);
    }

    @Override
    public void onZoomStarted() {
        // A zoom started on the canvas only marks the zoom button; the level is left as the canvas
        // set it.
        setZoomMode(true);
    }
}
