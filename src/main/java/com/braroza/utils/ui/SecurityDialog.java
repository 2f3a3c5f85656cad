/*
 * Shows a verification-code image fetched in the background, with a field for the text the user
 * reads from it. OK hands the task id and the typed text to the OnSecurityClickListener, while the
 * cancel button, like any other cancel, reaches the listener's onCancel through the dialog's
 * cancel listener. The image is first requested while the dialog is constructed and again on each
 * tap.
 */
package com.braroza.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.ApiUrlDef;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

/**
 * 验证码
 */
public class SecurityDialog extends Dialog {
    private ImageView mIvImage;
    private Random mRandom;
    private EditText mEtCode;
    private Button ok;
    private Button cancelBtn;
    private int mTaskId;

    private OnSecurityClickListener clickListener;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog stays open here, so closing it after the code is checked is up to the
            // listener.
            if (v.equals(ok)) {
                if (clickListener != null) {
                    clickListener.onSecurityClick(SecurityDialog.this, mTaskId, mEtCode.getText().toString());
                }
            } else if (v.equals(cancelBtn)) {
                // cancel() reports through the OnCancelListener
                cancel();
            }
        }
    };

    /**
     * 以系统弹窗类型显示
     *
     * @param clickListener
     */
    public SecurityDialog(OnSecurityClickListener clickListener) {
        // Uses the application context with a system-alert window type so it can appear without an
        // Activity, and the task id is 0.
        this(GlobalData.sApplication, clickListener);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    public SecurityDialog(Context context, OnSecurityClickListener clickListener) {
        this(context, 0, clickListener);
    }

    public SecurityDialog(Context context, int taskId, OnSecurityClickListener clickListener) {
        super(context, R.style.gc_kala_dialog);
        mTaskId = taskId;
        this.clickListener = clickListener;
        initView();
        // The first image request starts here, before the dialog is shown.
        DownloadImageTask dit = new DownloadImageTask();
        dit.execute();
    }

    private void initView() {
        // Created before any download task runs, since loadImages draws from it to vary each
        // request.
        mRandom = new Random();
        setContentView(R.layout.braroza_security_code);
        mIvImage = (ImageView) findViewById(R.id.braroza_id_iv_security_code_img);
        mEtCode = (EditText) findViewById(R.id.braroza_id_iv_security_code_edit);
        ok = (Button) findViewById(R.id.braroza_id_btn_security_code_ok);
        cancelBtn = (Button) findViewById(R.id.braroza_id_btn_security_code_cancle);
        ok.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);
        // Runs for the cancel button and for any other cancel of the dialog, such as the back key;
        // it calls clickListener without a null check, so a listener is required.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clickListener.onCancel(SecurityDialog.this, mTaskId);
            }
        });
        // Each tap starts a new request without stopping earlier ones, and each request that
        // returns a bitmap replaces the image when it finishes.
        mIvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadImageTask dit = new DownloadImageTask();
                dit.execute();
            }
        });
    }

    public Bitmap loadImages() {
        try {
            // The random rd value makes each request URL different, so every call asks for a fresh
            // image.
            String vcodeUrl = ApiUrlDef.getUserApiUrl() + "vcode.php?rd=" + mRandom.nextDouble();
            // Only the URL without the token is logged.
            SystemUtils.d("imgVcode url:" + vcodeUrl);
            String url = vcodeUrl + "&token=" + BraroZaData.getToken();
            try (InputStream in = new URL(url).openStream()) {
                return new BitmapDrawable(in).getBitmap();
            }
        } catch (OutOfMemoryError e) {
            System.out.println("内存不足");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on a network failure or when decoding runs out of memory.
        return null;
    }

    /**
     * loadImages runs on a background thread and the result is applied on the UI thread; a null
     * result leaves the current image in place.
     */
    private class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadImages();
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                mIvImage.setImageBitmap(result);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
