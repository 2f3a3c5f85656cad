/*
 * Shows alert dialogs, confirm dialogs, a progress spinner and toasts for the SDK's screens
 * through one shared instance. getInstance builds that instance by reflection from the class named
 * in GlobalData.className. It replaces the instance whenever a different context is passed, so
 * dialogs attach to the latest Activity. The dialog overloads all funnel into one full-argument
 * method, which builds an AlertDialog with resource strings as defaults. The spinner and its
 * optional auto-close timer live in fields shared by showLoading, hideLoading and destroy, and the
 * static isTooFast throttle drops repeated taps for the floating button and menu.
 */
package com.braroza.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.openapi.BraroZaApi;
import com.braroza.utils.SystemUtils;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示弹窗，提示信息，加载信息。
 */
public class BaseUi {

    /**
     * Context given to the constructor; the dialog builders use it, and its type decides whether a
     * dialog gets a system-alert window type.
     */
    public Context mContext;
    /**
     * Same object as mContext when that is an Activity, otherwise null; getInstance compares
     * against it and showLoading builds its ProgressDialog on it.
     */
    public Activity m_ac;
    /**
     * Kept between showLoading calls so repeated calls update the message of one dialog;
     * hideLoading dismisses it and sets it back to null.
     */
    public ProgressDialog mDialog = null;
    /**
     * Single toast reused by showTip, so a new tip replaces the text of the one on screen instead
     * of queuing another.
     */
    public Toast m_toast = null;
    /**
     * Auto-close timer from the timed showLoading; the previous one is cancelled before a new one
     * is scheduled, so at most one is kept.
     */
    public Timer mTimer;

    /**
     * Shared instance returned by getInstance; it is null before the first call and after
     * reflection fails.
     */
    public static BaseUi m_obj = null;

    /**
     * 获取BaseUi对象
     * 
     * @param context
     * @return
     */
    public static BaseUi getInstance(Context context) {
        // ac stays null when there is no instance yet or when the current one was built from a
        // non-Activity context, so a non-null non-Activity context rebuilds the instance on every
        // call.
        Activity ac = null;
        if (m_obj != null) {
            ac = m_obj.m_ac;
        }
        // context与当前保存的activity不同时，才进行更新
        if (context != null && context != ac) {
            // 第一次获取时初始化uuid
            if (m_obj == null) {
                // GlobalData.uuid is read from ANDROID_ID only while no instance exists, which
                // includes after an earlier newInstance returned null.
                GlobalData.uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // The old instance is dropped, not updated, together with its mDialog, m_toast and
            // mTimer.
            m_obj = newInstance(context);
        }
        return m_obj;
    }

    /**
     * 加载BaseUi对象
     * 
     * @param context
     * @return
     */
    public static BaseUi newInstance(Context context) {
        BaseUi obj = null;
        try {
            // The named class must extend BaseUi and have a public constructor taking exactly one
            // Context; a missing class or constructor, a throwing constructor or a failed cast all
            // end in the catch below.
            @SuppressWarnings("rawtypes")
            Class newClass = Class.forName(GlobalData.className);

            @SuppressWarnings("rawtypes")
            Class[] argsClass = new Class[] {
                Context.class
            };
            @SuppressWarnings("unchecked")
            Constructor<?> cons = newClass.getConstructor(argsClass);
            obj = (BaseUi) cons.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when construction failed; getInstance then stores that null as the shared instance.
        return obj;
    }

    public BaseUi(Context context) {
        if (context instanceof Activity) {
            m_ac = (Activity) context;
        }

        mContext = context;
    }

    /**
     * 显示弹窗
     */
    public void showDialog(String msg) {
        showDialog(null, msg);
    }

    /**
     * 显示弹窗
     * 
     * @param title 标题
     * @param msg 消息内容
     */
    public void showDialog(String title, String msg) {
        showDialog(title, msg, null);
    }

    /**
     * 显示弹窗
     * 
     * @param title 标题
     * @param msg 消息内容
     * @param listener 回调函数
     */
    public void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        showDialog(title, msg, null, listener);
    }

    /**
     * 显示弹窗
     * 
     * @param title 标题
     * @param msg 消息内容
     * @param confirm 确认按钮文案
     * @param listener 回调函数
     */
    public void showDialog(String title, String msg, String confirm,
            DialogInterface.OnClickListener listener) {
        showDialog(title, msg, confirm, listener, true);
    }
    
    /**
     * 显示弹窗
     * 
     * @param title 标题
     * @param msg 消息内容
     * @param confirm 确认按钮文案
     * @param listener 回调函数
     * @param back 是否支持back键取消
     */
    @SuppressLint("NewApi")
    public void showDialog(String title, String msg, String confirm,
            DialogInterface.OnClickListener listener, boolean back) {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 高版本，使用Holo Light弹窗样式
            builder = new AlertDialog.Builder(this.mContext,
                    AlertDialog.THEME_HOLO_LIGHT);
        } else {
            // 低版本，使用系统默认弹窗样式
            builder = new AlertDialog.Builder(this.mContext);
        }
        
        // The title falls back to the default_tip_title string when null, read from BraroZaApi's
        // resources rather than from mContext.
        String defaultTitle = BraroZaApi.getResources().getString(
                R.string.default_tip_title);
        builder.setTitle(title == null ? defaultTitle : title);
        builder.setMessage(msg);
        builder.setCancelable(back);
        String ensure = BraroZaApi.getResources()
                .getString(R.string.ensure);
        // Without a listener no button is added at all; with one, the button text defaults to the
        // ensure string when confirm is null.
        if (listener != null) {
            builder.setPositiveButton(confirm == null ? ensure : confirm, listener);
        }

        // Cancelling is reported to the same listener as BUTTON_NEGATIVE, so a listener must check
        // which to tell the confirm button (BUTTON_POSITIVE) from a cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        AlertDialog dialog = null;

        // A non-Activity context has no window token, so the dialog is created here and given the
        // system-alert type before it is shown.
        if (!(mContext instanceof Activity)) {
            dialog = builder.create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 解决 Unable to add window -- token null is not for an application
        } else {
            Activity ac = (Activity) mContext;
            // For a finishing Activity nothing is shown; the call logs and returns.
            if (ac == null || ac.isFinishing()) {
                SystemUtils.d("Activity has been finished, stop showDialog.");
                return;
            }
        }

        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
    }
    
    /**
     * 显示confirm对话框
     * 
     * @param msg 消息内容
     * @param listener 回调
     */
    public void showConfirm(String msg, DialogInterface.OnClickListener listener) {
        showConfirm(null, msg, listener);
    }
    
    /**
     * 显示confirm对话框
     *
     * @param title 标题
     * @param listener 回调
     */
    public void showConfirm(String title, String msg, DialogInterface.OnClickListener listener) {
        showConfirm(title, msg, null, null, listener);
    }
    
    /**
     * 显示confirm对话框
     *
     * @param title 标题
     * @param confirm 确定按钮文案
     * @param cancel 取消按钮文案
     * @param listener 回调
     */
    @SuppressLint("NewApi")
    public void showConfirm(String title, String msg, String confirm,  String cancel,
            DialogInterface.OnClickListener listener) {
        showConfirm(title, msg, confirm, cancel, listener, true);
    }

    /**
     * 显示confirm对话框
     *
     * @param title 标题
     * @param confirm 确定按钮文案
     * @param cancel 取消按钮文案
     * @param listener 回调
     * @param back 是否支持back键取消
     */
    @SuppressLint("NewApi")
    public void showConfirm(String title, String msg, String confirm,  String cancel,
            DialogInterface.OnClickListener listener, boolean back) {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 高版本，使用Holo Light弹窗样式
            builder = new AlertDialog.Builder(this.mContext,
                    AlertDialog.THEME_HOLO_LIGHT);
        } else {
            // 低版本，使用系统默认弹窗样式
            builder = new AlertDialog.Builder(this.mContext);
        }
        
        String defaultTitle = BraroZaApi.getResources().getString(
                R.string.default_tip_title);
        builder.setTitle(title == null ? defaultTitle : title);
        builder.setMessage(msg);
        
        String ok = BraroZaApi.getResources()
                .getString(R.string.ensure);
        String defaultCancel = BraroZaApi.getResources()
                .getString(R.string.cancel);
        // Both buttons share one listener, which tells them apart by which; the texts default to
        // the ensure and cancel strings when null.
        builder.setPositiveButton(confirm == null ? ok : confirm, listener);
        builder.setNegativeButton(cancel == null ? defaultCancel : cancel, listener);

        // A back-key cancel reaches the listener as BUTTON_NEGATIVE too, so it acts like the
        // cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
        });
        AlertDialog dialog = null;

        if (!(mContext instanceof Activity)) {
            dialog = builder.create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 解决 Unable to add window -- token null is not for an application
        } else {
            Activity ac = (Activity) mContext;
            if (ac == null || ac.isFinishing()) {
                SystemUtils.d("Activity has been finished, stop showDialog.");
                return;
            }
        }
        builder.setCancelable(back);
        if (dialog == null) {
            dialog = builder.create();
        }
        // On the non-Activity path the dialog was created before the builder's setCancelable, so
        // the call is repeated on the dialog itself to apply back on both paths.
        dialog.setCancelable(back);
        dialog.show();
    }

    /**
     * 显示载入滚动条
     */
    public void showLoading() {
        showLoading("");
    }

    /**
     * 显示载入滚动条
     * 
     * @param loadingText 提示文字
     */
    public void showLoading(String loadingText) {
        // Nothing is shown while the Activity is finishing; null or empty text is replaced by the
        // isloadnig string.
        if (!m_ac.isFinishing()) {
            if (loadingText == null || loadingText.length() == 0) {
                loadingText = BraroZaApi.getResources().getString(R.string.isloadnig);
            }
            // A ProgressDialog is created only when none is held, so two calls in a row reuse one
            // dialog and only change its message.
            if (mDialog == null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // 高版本，使用Holo Light弹窗样式
                    mDialog = new ProgressDialog(m_ac, AlertDialog.THEME_HOLO_LIGHT);
                } else {
                    // 低版本，使用系统默认弹窗样式
                    mDialog = new ProgressDialog(m_ac);
                }
            }
            mDialog.setMessage(loadingText);
            mDialog.show();
        }
    }
    
    /**
     * 显示载入滚动条，超时后自动关闭
     * 
     * @param loadingText 提示文字
     * @param timeout 超时时间（毫秒）
     */
    public void showLoading(String loadingText, int timeout) {
        // Example: showLoading(text, 3000) shows the spinner, then calls hideLoading about three
        // seconds later on the Timer's own thread, unless hideLoading or destroy cancels the timer
        // first.
        showLoading(loadingText);
        // Cancelling the older timer keeps an earlier timeout from closing a spinner that this
        // call reopened.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                hideLoading();
            }
        }, timeout);
    }

    /**
     * 关闭载入滚动条
     */
    public void hideLoading() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the field makes the next showLoading build a fresh dialog.
            mDialog = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 显示Toast
     * 
     * @param msg 提示信息
     */
    public void showTip(final String msg) {
        // Passes 1000, which showTip(String, int) hands to Toast as its duration.
        showTip(msg, 1000);
    }

    /**
     * 显示Toast
     * 
     * @param msg 提示信息
     * @param timeout 显示时间 
     */
    public void showTip(final String msg, String timeout) {
        // The string must hold a decimal int; otherwise Integer.parseInt throws
        // NumberFormatException before any toast is posted.
        showTip(msg, Integer.parseInt(timeout));
    }
    
    public void showTip(final String msg, int timeout) {
        // Posting to the main looper lets callers on any thread show a tip, since the toast is
        // created and shown on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first tip creates the toast from mContext; later tips only change its
                // duration and text and show it again.
                if (m_toast == null) {
                    m_toast = Toast.makeText(mContext,
                            msg, timeout);
                } else {
                    m_toast.setDuration(timeout);
                    m_toast.setText(msg);
                }

                m_toast.show();
            }
        });
    }
    
    /**
     * Time in milliseconds of the last accepted click, shared by all callers; starting at 0 means
     * the first click is accepted.
     */
    private static long clickTime = 0l;

    /**
     * 判断两次点击的间隔，如果小于200毫秒，则认为是多次无效点击
     * @return
     */
    public static boolean isTooFast() {
        return isTooFast(200);
    }
    
    /**
     * Only accepted clicks move clickTime, so rejected taps are measured against the last accepted
     * one. Example with mis 200: clickTime 1000 and now 1150 give span 150 and return true; now
     * 1250 gives span 250, sets clickTime to 1250 and returns false.
     */
    public static boolean isTooFast(int mis) {
        boolean tooFast = true;
        long nowTime = (new Date()).getTime();
        long spanTime = nowTime - clickTime;
        if (spanTime < mis) {
            SystemUtils.d("click too fast. span:" + spanTime);
        } else {
            clickTime = nowTime;
            tooFast = false;
        }

        return tooFast;
    }
    
    public void destroy() {
        // Cancels only the auto-close timer; a dialog or toast already shown stays as it is.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
