/*
 * Receives the outcome of one request made through AbstShortConnect. Subclasses supply onSuccess,
 * while the default error, timeout, cancel and network-break handlers log the request and, when a
 * Context has been set, drive BaseUi. The request copies its URL, context and loading/notice flags
 * into the listener before sending, so those setters run before any callback. On a timeout or
 * broken network with notice or loading enabled, a confirm dialog lets the user retry the same
 * request object or fall through to onCancel.
 */
package com.braroza.utils.net;

import android.content.Context;
import android.content.DialogInterface;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.openapi.BraroZaApi;
import com.braroza.ui.BaseUi;
import com.braroza.utils.SystemUtils;

import org.json.JSONObject;

public abstract class AbsResponseListener {

    /**
     * Used only in log lines; AbstShortConnect sets it from the request's URL before sending.
     */
    private Object mUrl = null;

    public abstract void onSuccess(int requestId, JSONObject objResult);

    private boolean mNeedLoading = false;
    private boolean mNeedNotice = false;

    public void setUrl(Object url) {
        mUrl = url;
    }

    public void setNeedLoading(boolean needLoading) {
        mNeedLoading = needLoading;
    }

    public void setNeedNotice(boolean needNotice) {
        mNeedNotice = needNotice;
    }

    /**
     * Default handling for every failure: hides any loading indicator and shows the message as a
     * tip, but only when a Context was given; otherwise the error is only logged. Subclasses that
     * override this lose the UI step unless they call super.
     */
    public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
        SystemUtils.e(AbstShortConnect.TAG, "onError url:" + mUrl + ", requestId:" + requestId
                + ", errorCode:" + errorCode + ", message:" + message);
        if (mContext != null) {
            BaseUi baseUi = BaseUi.getInstance(mContext);
            baseUi.hideLoading();
            baseUi.showTip(message);
        }
    }

    private Context mContext = null;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void onTimeout(final int requestId, final AbstShortConnect request) {
        SystemUtils.e(AbstShortConnect.TAG, "onTimeout url:" + mUrl + ", requestId:" + requestId);
        if (mContext == null)
            return;
        // The dialog appears only when the caller asked for loading or notice, so silent
        // background requests just log the timeout.
        if (mNeedNotice || mNeedLoading) {
            SystemUtils.e(AbstShortConnect.TAG, "onTimeout mContext:" + mContext
                    + ", mNeedLoading:" + mNeedLoading);
            BaseUi baseUi = BaseUi.getInstance(mContext);
            // A per-request message from setTimeoutMsg wins over the shared resource string.
            String msg = request.mTimeoutMsg;
            if (msg == null) {
                msg = BraroZaApi.getResources().getString(R.string.request_timeout);
            }
            baseUi.showConfirm(msg, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button re-sends through the request's retryRequest, which
                    // repeats get or post with this same listener; any other button ends in
                    // onCancel.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        request.retryRequest();
                    } else {
                        onCancel(requestId);
                    }
                }

            });
        }
    }

    public void onCancel(int requestId) {
        SystemUtils.e("GameCenter", "onCancel url:" + mUrl + ", requestId:" + requestId);
    }

    /**
     * Every path shown returns true, which tells execute in HttpRequestExt that the break was
     * handled and no onError follows.
     */
    public boolean onNetBreak(final int requestId, final AbstShortConnect request) {
        SystemUtils.e("GameCenter", "onNetBreak mNeedNotice:" + mNeedNotice + ", requestId:"
                + requestId);
        if (mContext == null)
            return true;
        if (mNeedNotice || mNeedLoading) {
            BaseUi baseUi = BaseUi.getInstance(mContext);
            String msg = GlobalData.sApplication.getString(R.string.string_network_broken);
            baseUi.showConfirm(msg, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        request.retryRequest();
                    } else {
                        onCancel(requestId);
                    }
                }

            });
        }
        return true;
    }
}
