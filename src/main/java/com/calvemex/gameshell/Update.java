/*
 * Activity that shows a loading screen with a background, a picture and a spinning image while
 * work started through the native `Run` call proceeds, then hands off to the subclass's
 * `startGame`. The static `setProgressMessage` and `setDialogMessage` methods can be called
 * without an instance: they pack strings into a `Bundle` and post them to `mHandler`. The handler
 * then updates the views of the instance held in `updateself`, either setting the progress text or
 * opening a two-button dialog whose answer goes back through `SendUserChoice`. `onCreate` must
 * assign `updateself` and load the native library before `Run` starts. `onUpdateFinished` and
 * `onDestroy` share the `m_Stopped` flag, so completion after destruction starts nothing.
 */
package com.calvemex.gameshell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class Update extends Activity {
    /**
     * The two `msg.what` codes `mHandler` acts on; a message with any other code is ignored.
     */
    private static final int ASK_USER_CHOICE = 203;
    public static final String LOG_TAG_STRING = "wanjf";
    private static final int PROG_MSG = 202;
    /**
     * Static, so it is shared by every instance in the process: `onCreate` starts loading only
     * while it is false, and only `onDestroy` resets it.
     */
    private static boolean m_bInitialized = false;
    /**
     * Both paths are set in `onCreate`; `getLocalImageStream` prefixes `assetsPath`, so images
     * load from disk only after that.
     */
    private static String apkExtractPath;
    private static String assetsPath;
    /**
     * Most recently created instance; `mHandler`, `onUpdateFinished` and the dialog buttons
     * dereference it, so none may run before `onCreate` assigns it.
     */
    public static Update updateself;
    private RelativeLayout m_IvBackground;
    private ImageView m_IvGameAdvPic;
    private ImageView m_IvLoadingCircle;
    private Animation m_animLoadRotate;
    private TextView prgMsgView;
    /**
     * Set just before `Run`; `onUpdateFinished` measures the elapsed time from here.
     */
    public long m_StartTime;
    /**
     * Set in `onDestroy`; once true, `onUpdateFinished` no longer starts the game.
     */
    private boolean m_Stopped;
    private boolean m_GameStarted = false;
    /**
     * Created when the class initializes, so messages are handled on the looper of that thread;
     * bundle keys must match those written by the two static senders.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Update.PROG_MSG:
                    Bundle bData = msg.getData();
                    String strMsg = bData.getString("Msg");
                    Update.updateself.prgMsgView.setText(strMsg);
                    return;
                case Update.ASK_USER_CHOICE:
                    Bundle bDataDialog = msg.getData();
                    String strTip = bDataDialog.getString("Tip");
                    String strMsgDialog = bDataDialog.getString("Msg");
                    String strNoButton = bDataDialog.getString("NoButton");
                    String strYesButton = bDataDialog.getString("YesButton");
                    Update.updateself.NewDialog(strTip, strMsgDialog, strNoButton, strYesButton);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * The extract directory is passed as both `extractPath` and `dataPath`, `apkPath` is the
     * installed package file, and `versionName` may be null.
     */
    public static native void Run(String versionName, String extractPath, String apkPath, String dataPath);

    /**
     * The dialog's buttons report `true` for the positive button and `false` for the negative one.
     */
    public static native void SendUserChoice(boolean accepted);

    /**
     * Called from `onDestroy`.
     */
    public static native void Stop();

    /**
     * Each image name is looked up first under `assetsPath`, then among the bundled assets.
     */
    protected abstract String getBackgroundPicName();

    protected abstract String getGameAdvPicName();

    protected abstract String getRotatePicName();

    /**
     * Called after loading finishes or when the user picks the dialog's negative button.
     */
    protected abstract void startGame();

    /**
     * Must run before any native method is called; `onCreate` calls it ahead of `Run`.
     */
    private void LoadUpdateSO() {
        System.loadLibrary("update");
    }

    public static void onUpdateFinished() {
        if (!updateself.m_Stopped) {
            Log.w(LOG_TAG_STRING, "onUpdateFinished()");
            // Elapsed time since `Run` was called; for example, 300 ms leads to a 700 ms sleep,
            // while 1500 ms skips the sleep.
            long lTime = System.currentTimeMillis() - updateself.m_StartTime;
            // keep the loading screen visible for at least one second
            if (lTime < 1000) {
                try {
                    // Sleeps on the calling thread; an interrupt only ends the wait early, and
                    // `startGame` still runs.
                    Thread.sleep(1000 - lTime);
                } catch (InterruptedException e) {
                }
            }
            updateself.startGame();
        }
    }

    /**
     * A fresh `Message` per call, so calls in quick succession queue up and the last one handled
     * wins.
     */
    public static void setProgressMessage(String aMsg) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("Msg", aMsg);
        msg.what = PROG_MSG;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * The dialog is built later by `NewDialog` when `mHandler` handles the message, not on the
     * caller's thread.
     */
    public static void setDialogMessage(String aTip, String aMsg, String aNoButton, String aYesButton) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("Tip", aTip);
        bundle.putString("Msg", aMsg);
        bundle.putString("NoButton", aNoButton);
        bundle.putString("YesButton", aYesButton);
        msg.what = ASK_USER_CHOICE;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Returns null when the extracted file does not exist, which makes `getImageStream` fall back
     * to assets.
     */
    private InputStream getLocalImageStream(String picFileName) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(assetsPath + picFileName);
        } catch (FileNotFoundException e) {
        }
        return fis;
    }

    /**
     * Returns null, after printing the stack trace, when the asset cannot be opened.
     */
    private InputStream getAssetImageStream(String picFileName) {
        InputStream fis = null;
        try {
            fis = getAssets().open(picFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fis;
    }

    // prefer the extracted file, fall back to the bundled asset
    private InputStream getImageStream(String picFileName) {
        // The result is null only when neither the extracted file nor the asset could be opened.
        InputStream fis = getLocalImageStream(picFileName);
        if (fis == null) {
            return getAssetImageStream(picFileName);
        }
        return fis;
    }

    /**
     * The stream is closed by try-with-resources; the result is null when no stream opens or
     * decoding fails.
     */
    private Bitmap getImage(String pfile) {
        try (InputStream fis = getImageStream(pfile)) {
            if (fis != null) {
                return BitmapFactory.decodeStream(fis);
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Width and height come from the mask, so both files must decode and the picture must be at
     * least that large. Pixels whose mask value differs in any way from `maskColor`, alpha
     * included, become 0, which is transparent. For example, with `maskColor` 0xFFFFFFFF only the
     * pixels under opaque white mask pixels survive.
     */
    private Bitmap getMaskedImage(String picFileName, String maskFileName, int maskColor) {
        Bitmap lImg = getImage(picFileName);
        Bitmap lMask = getImage(maskFileName);
        int w = lMask.getWidth();
        int h = lMask.getHeight();
        int[] Img = new int[w * h];
        int[] Mask = new int[w * h];
        lImg.getPixels(Img, 0, w, 0, 0, w, h);
        lMask.getPixels(Mask, 0, w, 0, 0, w, h);
        for (int i = 0; i < Mask.length; i++) {
            if (Mask[i] != maskColor) {
                Img[i] = 0;
            }
        }
        Bitmap b = Bitmap.createBitmap(Img, w, h, Bitmap.Config.ARGB_8888);
        b.setDensity(lImg.getDensity());
        return b;
    }

    /**
     * If no stream opens, the layout's own background is kept.
     */
    private void loadBackgroundPic() {
        this.m_IvBackground = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "bg"));
        String apfileName = getBackgroundPicName();
        try (InputStream fis = getImageStream(apfileName)) {
            if (fis != null) {
                this.m_IvBackground.setBackgroundDrawable(Drawable.createFromStream(fis, "bg"));
            }
        } catch (IOException e) {
        }
    }

    /**
     * Leaves the layout's image in place when the file cannot be decoded.
     */
    private void loadGameAdvPic() {
        this.m_IvGameAdvPic = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "imageView1"));
        String apfileName = getGameAdvPicName();
        Bitmap bm = getImage(apfileName);
        if (bm != null) {
            this.m_IvGameAdvPic.setImageBitmap(bm);
        }
    }

    private void loadRotatePic() {
        this.m_IvLoadingCircle = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "ivloadingCircle"));
        String apfileName = getRotatePicName();
        Bitmap bm = getImage(apfileName);
        if (bm != null) {
            this.m_IvLoadingCircle.setImageBitmap(bm);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(MResource.getIdByName(getApplication(), "layout", "load"));
        this.m_Stopped = false;
        // The library must be loaded before `Run` below is called.
        LoadUpdateSO();
        Log.w(LOG_TAG_STRING, "onCreate()");
        // Assigned before `Run`, because callbacks that arrive during loading go through
        // `updateself`.
        updateself = this;
        this.prgMsgView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "progressChange"));
        ApplicationInfo aplInfo = updateself.getApplicationInfo();
        // For example, a `dataDir` of /d/app gives /d/app/datas/ and /d/app/datas/assets/.
        apkExtractPath = aplInfo.dataDir + "/" + "datas/";
        assetsPath = apkExtractPath + "assets/";
        // Skipped when loading is already under way in this process, so `Run` is not started
        // twice.
        if (!m_bInitialized) {
            m_bInitialized = true;
            loadBackgroundPic();
            loadGameAdvPic();
            loadRotatePic();
            this.m_animLoadRotate = AnimationUtils.loadAnimation(this, MResource.getIdByName(getApplication(), "anim", "loading_rotate"));
            this.m_IvLoadingCircle = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "ivloadingCircle"));
            this.m_IvLoadingCircle.startAnimation(this.m_animLoadRotate);
            // Sent through `mHandler`, so the text appears when the queued message is handled.
            setProgressMessage(getResources().getString(MResource.getIdByName(getApplication(), "string", "extract_apk_progress")));
            PackageManager packageManager = getPackageManager();
            String version = null;
            try {
                // `version` stays null if the lookup fails, and `Run` still receives it.
                version = packageManager.getPackageInfo(updateself.getApplicationInfo().packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            this.m_StartTime = System.currentTimeMillis();
            Run(version, apkExtractPath, aplInfo.sourceDir, apkExtractPath);
        }
    }

    /**
     * `m_Stopped` is set before `Stop` so that a completion arriving during teardown does not
     * launch the game; clearing `m_bInitialized` lets a later `onCreate` start loading again.
     */
    @Override
    protected void onDestroy() {
        this.m_Stopped = true;
        Stop();
        m_bInitialized = false;
        super.onDestroy();
        Log.w(LOG_TAG_STRING, "onDestroy()");
    }

    public boolean isNetworkAvailable(Context aContext) {
        // This reports available, not necessarily connected.
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no connectivity service, no active network, or the network
        // reports it is unavailable.
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Not cancelable, so the user has to press one of the two buttons. The negative button reports
     * `false` and starts the game at once; the positive button only reports `true`.
     */
    protected void NewDialog(String aTip, String aMsg, String aNoButton, String aYesButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(aTip);
        builder.setIcon(MResource.getIdByName(getApplication(), "drawable", "info"));
        builder.setMessage(aMsg);
        builder.setNegativeButton(aNoButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Update.SendUserChoice(false);
                Update.updateself.startGame();
            }
        });
        builder.setPositiveButton(aYesButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Update.SendUserChoice(true);
            }
        });
        builder.create().show();
    }
}
