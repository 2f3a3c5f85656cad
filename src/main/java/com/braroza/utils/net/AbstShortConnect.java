/*
 * Holds the state and shared logic of a single short HTTP request, leaving the transport to
 * subclasses such as HttpRequestExt. Callers set parameters, timeouts, context, loading/notice
 * flags and a cache policy, then call get or post; the subclass sends the request and hands the
 * raw body to handleResponse when it completes. handleResponse maps empty bodies to timeout,
 * success-with-null or error callbacks, and handleResult parses JSON, treats a positive result
 * field as success and writes the body to a file cache keyed by URL plus a hash of the parameters.
 * A static map shared by all instances records which cache keys have already succeeded under the
 * ONCE_REQUEST policy.
 */
package com.braroza.utils.net;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.ui.BaseUi;
import com.braroza.utils.MD5;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.ui.OnSecurityClickListener;
import com.braroza.utils.ui.SecurityDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstShortConnect {
    public static final String TAG = "BraroZaNetwork";
    /**
     * Second cache location, used only when double caching is on; FILES_DIR is always the primary
     * one.
     */
    private static final String PACKAGE_DIR = GlobalData.sApplication.getCacheDir()
            .getAbsolutePath() + "/BraroZa/";
    private static final String FILES_DIR = GlobalData.sApplication.getFilesDir()
            .getAbsolutePath() + "/BraroZa/";
    /**
     * Static, so it is shared by every request instance and lasts until resetOnceRequestRecord
     * swaps in a new map. It is a plain HashMap, read in getCache and written in handleResult.
     */
    protected static HashMap<String, Boolean> mRequestedMap = new HashMap<String, Boolean>();

    /**
     * Request parameters; null values are never stored, because setParam and addParamNx both skip
     * them.
     */
    protected HashMap<String, Object> mParams = new HashMap<String, Object>(3);

    protected boolean isPostContent = false;
    protected String postContent;

    /**
     * Default timeouts handed to Utility.getNewHttpClient when the subclass builds its client.
     */
    protected int mSocketTimeout = 20000;
    protected int mConnectTimeout = 5000;

    protected Object mUrl = null;
    protected boolean mNeedLoading = false;
    protected boolean mNeedNotice = false;
    protected ILoadingListener mLoadingListener = null;
    protected CacheType mCacheType = CacheType.NONE;
    protected int mRequestId = 0;

    protected BaseUi mBaseUi;
    protected AbsResponseListener mListener;
    protected Context mContext;
    protected String mResultCache = null;
    protected boolean isBuildDefaultParam = true;
    protected Exception mException;

    protected int mRequestType = 0;
    protected final int TYPE_GET = 0;
    protected final int TYPE_POST = 1;

    /**
     * Written by the subclass's background task and read by handleResponse to tell an empty 200
     * from a failed status.
     */
    protected int statusCode;

    /**
     * Public so AbsResponseListener.onTimeout can read it directly; null means the shared timeout
     * text is used.
     */
    public String mTimeoutMsg;

    public AbstShortConnect(Object url) {
        mUrl = url;
    }

    public Object getUrl() {
        return mUrl;
    }

    public void setParam(String key, Object value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }

    /**
     * Unlike setParam, this leaves an existing value for the key in place.
     */
    public void addParamNx(String key, Object value) {
        if (value != null && !mParams.containsKey(key)) {
            mParams.put(key, value);
        }
    }

    public void setBuildDefaultParam(boolean bool) {
        isBuildDefaultParam = bool;
    }

    /**
     * Once set, post sends this string as the body instead of encoding mParams, and skips both the
     * default parameters and the cache.
     */
    public void setPostContent(String content) {
        this.postContent = content;
        isPostContent = true;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.mSocketTimeout = socketTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    /**
     * Must run before the loading listener fires, since that listener reads mBaseUi at call time
     * and only logs when it is still null. setListener forwards this context to the listener if it
     * is already set.
     */
    public void setContext(Context context) {
        mBaseUi = BaseUi.getInstance(context);
        mContext = context;
    }

    public BaseUi getBaseUi() {
        return mBaseUi;
    }

    public void setNeedNotice(boolean needNotice) {
        SystemUtils.d(TAG, "needNotice:" + needNotice);
        mNeedNotice = needNotice;
    }

    public boolean getNeedLoading() {
        return mNeedLoading;
    }

    public void setNeedLoading(boolean needLoading) {
        setNeedLoading(needLoading, "");
    }

    /**
     * Wraps BaseUi calls in an ILoadingListener that checks mBaseUi when it runs, not now, so
     * setContext may come after this call as long as it precedes sending. With needLoading false
     * the stored listener becomes null.
     */
    public void setNeedLoading(boolean needLoading, final String loadingTxt) {
        ILoadingListener loadingListener = null;
        if (needLoading) {
            loadingListener = new ILoadingListener() {

                @Override
                public void showLoading() {
                    if (mBaseUi != null)
                        mBaseUi.showLoading(loadingTxt);
                    else
                        SystemUtils.e("setNeedLoading need setContext first.");
                }

                @Override
                public void hideLoading() {
                    if (mBaseUi != null)
                        mBaseUi.hideLoading();
                    else
                        SystemUtils.e("setNeedLoading need setContext first.");
                }
            };
        }

        setNeedLoading(needLoading, loadingListener);
    }

    public void setTimeoutMsg(String timeoutMsg) {
        this.mTimeoutMsg = timeoutMsg;
    }

    public void setNeedLoading(boolean needLoading, ILoadingListener loadingListener) {
        mNeedLoading = needLoading;
        mLoadingListener = loadingListener;
    }

    public void setCacheType(CacheType type) {
        mCacheType = type;
    }

    /**
     * When true, every cache write also goes to PACKAGE_DIR, and reads fall back to that copy.
     */
    private boolean mDoubleCache;

    public void setDoubleCache(boolean flag) {
        mDoubleCache = flag;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    /**
     * initListener assigns this request's current context, flags and URL to the listener, so flags
     * changed after this call do not reach it.
     */
    public void setListener(AbsResponseListener listener) {
        initListener(listener);
        this.mListener = listener;

        if (mContext != null && mListener != null)
            mListener.setContext(mContext);
    }

    private File getCacheFile(String cacheKey) {
        String[] parts = cacheKey.split("\\?", 3);
        String[] categorys = parts[0].split("://", 3);
        String name = parts[1];

        String dir = FILES_DIR + categorys[1];
        File filePath = new File(dir);

        if (!filePath.exists()) {
            filePath.mkdirs();
        } else {
            File file = new File(dir, name);
            if (file.exists()) {
                return file;
            }
        }

        // The package cache copy is consulted only when the files-dir copy was not found.
        if (mDoubleCache) {
            dir = PACKAGE_DIR + categorys[1];
            filePath = new File(dir);
            File file;
            if (!filePath.exists()) {
                filePath.mkdirs();
            } else {
                file = new File(dir, name);
                if (file.exists()) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * The key is built once and reused as url + "?" + the MD5 of the encoded parameters, so
     * parameters added after the first call do not change it; setCacheKey overrides it.
     */
    protected String getCacheKey() {
        if (mCacheKey == null) {
            String getParam = Utility.encodeParameters(mParams);
            String url = mUrl.toString();
            mCacheKey = url + "?" + MD5.toMd5(getParam);
        }
        return mCacheKey;
    }

    private String mCacheKey;

    /**
     * Replaces the hash part with a caller-chosen name but keeps the URL, so the same directory
     * layout applies.
     */
    public void setCacheKey(String cacheKey) {
        String url = mUrl.toString();
        mCacheKey = url + "?" + cacheKey;
    }

    public String getCache() {
        String cache = null;
        String cacheKey = getCacheKey();
        File file = getCacheFile(cacheKey);
        if (file != null && file.exists()) {
            try (FileReader fReader = new FileReader(file);
                    BufferedReader br = new BufferedReader(fReader)) {
                // Only the first line is returned. Bodies stored here come from joined response
                // lines or JSONObject.toString, which hold no raw line breaks.
                cache = br.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cache;
    }

    /**
     * Returns true when the caller should not send the request. Any cached body goes to onSuccess
     * first, tagged with _fromCache. ONLY_CACHE always stops here. ONCE_REQUEST stops only when
     * this key has succeeded since the last resetOnceRequestRecord and a cached body existed.
     * Other policies deliver the cache and then let the network request go out.
     */
    protected boolean getCache(AbsResponseListener listener) {
        boolean result = false;

        if (mCacheType == CacheType.NONE || listener == null) {
            return result;
        }

        try {
            mResultCache = getCache();
            if (mResultCache != null) {
                // A corrupt cache file throws JSONException here. It is caught below, and the
                // method then returns false, so the request is sent.
                JSONObject objJson = new JSONObject(mResultCache);
                if (objJson != null) {
                    objJson.put("_fromCache", true);
                }
                listener.onSuccess(mRequestId, objJson);
            }
            if (mCacheType == CacheType.ONLY_CACHE) {
                result = true;
                return result;
            }

            String cacheKey = getCacheKey();
            if (mCacheType == CacheType.ONCE_REQUEST && mRequestedMap.get(cacheKey) != null
                    && mResultCache != null) {
                result = true;
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same stored key as reads, so it has to run after all parameters are set.
     */
    public void setCache(JSONObject objJson) {
        String cacheKey = getCacheKey();
        setCache(cacheKey, objJson.toString());
    }

    public void removeCache() {
        String cacheKey = getCacheKey();
        File cacheFile = getCacheFile(cacheKey);
        if (cacheFile != null)
            cacheFile.delete();
        if (mDoubleCache) {
            // also drop the copy kept in the package cache directory
            String[] parts = cacheKey.split("\\?", 3);
            String[] categorys = parts[0].split("://", 3);
            new File(PACKAGE_DIR + categorys[1], parts[1]).delete();
        }
    }

    /**
     * Writes the primary copy under FILES_DIR and, with double caching, a second copy under
     * PACKAGE_DIR, splitting the key the same way as getCacheFile. Write failures are only
     * printed.
     */
    public void setCache(String cacheKey, String json) {
        String[] parts = cacheKey.split("\\?", 3);
        String[] categorys = parts[0].split("://", 3);
        String name = parts[1];

        String dir = FILES_DIR + categorys[1];
        writeFilesDir(dir, name, json);

        if (mDoubleCache) {
            dir = PACKAGE_DIR + categorys[1];
            writePackageCache(dir, name, json);
        }
    }

    private void writeFilesDir(String dir, String name, String json) {
        try {
            File filePath = new File(dir);
            if (filePath.exists() || filePath.mkdirs()) {
                File file = new File(dir, name);
                if (file != null) {
                    try (FileWriter fw = new FileWriter(file)) {
                        fw.write(json);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writePackageCache(String dir, String name, String json) {
        try {
            File filePath = new File(dir);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(dir, name);
            if (file != null) {
                try (FileWriter fw = new FileWriter(file)) {
                    fw.write(json);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    abstract public void get(AbsResponseListener listener);

    abstract public void post(AbsResponseListener listener);

    abstract public void multipartPost(AbsResponseListener listener);

    abstract public void abort();

    abstract public void retryRequest();

    /**
     * Fills the standard parameters sent with every request that does not use raw post content.
     * setParam drops nulls, so an absent uid or token simply leaves its key out, and these values
     * overwrite any caller value under the same key.
     */
    protected void buildDefaultParam() {
        setParam("os", "android");
        setParam("country", GlobalData.getCountry());
        setParam("gameVersion", GlobalData.gameVersion);
        setParam("sdkVersion", GlobalData.sdkVersion);
        setParam("appId", GlobalData.appId);
        setParam("uid", BraroZaData.getUid());
        setParam("uuid", GlobalData.uuid);
        setParam("token", BraroZaData.getToken());
        setParam("openId", BraroZaData.getOpenId());
        setParam("openToken", BraroZaData.getOpenToken());
        setParam("channel", GlobalData.channel);
        String lang = BraroZaData.getLanguage();
        // A stored language of auto falls back to the device locale string, for example en_US.
        if (lang.equals("auto")) {
            lang = Locale.getDefault().toString();
        }
        setParam("__language", lang);
        // A code entered in the security dialog (see handleResult) is sent with exactly one
        // following request and then cleared.
        if (GlobalData.vCode != null) {
            setParam("imgVcode", GlobalData.vCode);
            GlobalData.vCode = null;
        }
    }

    /**
     * Only connect and socket timeouts count here; any other exception takes the error path in
     * handleResponse.
     */
    protected boolean isTimeout() {
        if (mException != null
                && (mException instanceof ConnectTimeoutException || mException instanceof SocketTimeoutException)) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the main thread with the raw body, which is null or empty on any failure. Empty
     * bodies split like this: a timeout goes to onTimeout, status 200 to onSuccess with null, 404
     * to the no-connect message, and other failures to the exception message or else the generic
     * error text. Non-empty bodies go to handleResult. With no listener nothing happens, not even
     * hiding the loading indicator.
     */
    protected void handleResponse(String response) {
        if (mListener != null) {
            try {
                if (mNeedLoading) {
                    mLoadingListener.hideLoading();
                }

                if (TextUtils.isEmpty(response)) {
                    if (isTimeout()) {
                        mListener.onTimeout(mRequestId, this);
                    } else {
                        if (statusCode == HttpStatus.SC_OK) {
                            mListener.onSuccess(mRequestId, null);
                        } else {
                            SystemUtils.e("http statusCode:" + statusCode + ", url:" + mUrl);
                            if (statusCode == HttpStatus.SC_NOT_FOUND) {
                                String msg = GlobalData.sApplication.getString(R.string.request_tip_no_connect);
                                mListener.onError(mRequestId, 0, msg, null);
                            } else if(mException != null) {
                                String msg = mException.getMessage();
                                mListener.onError(mRequestId, 0, msg, null);
                            } else {
                                String msg = GlobalData.sApplication.getString(R.string.request_tip_error);
                                mListener.onError(mRequestId, 0, msg, null);
                            }
                        }
                    }
                } else {
                    SystemUtils.d(TAG, "mRequestId:" + mRequestId + ", response:" + response);
                    handleResult(response);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mListener.onError(mRequestId, 0, ex.getMessage(), null);
            }
        }
    }

    /**
     * A positive result field means success. Zero, negative or missing means failure, with ret and
     * msg read from the body. A ret of -6001 opens a SecurityDialog instead of reporting an error.
     */
    private void handleResult(String response) {
        JSONObject objResult;
        try {
            objResult = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            String msg = GlobalData.sApplication.getString(R.string.request_tip_error);
            mListener.onError(mRequestId, 0, msg, null);
            return;
        }

        int result = objResult.optInt("result", 0);

        if (result > 0) {
            if (mCacheType == CacheType.ONCE_REQUEST) {
                // Reads mCacheKey directly, which is filled only if getCacheKey or setCacheKey ran
                // earlier; getCache does this for every policy except NONE.
                mRequestedMap.put(mCacheKey, true);
            }
            if (mCacheType != CacheType.NONE) {
                // If the body equals what was just served from cache, the listener is not called
                // twice and the file is not rewritten. mResultCache is cleared only after a
                // changed body, and execute reads it to decide on loading and net-break handling.
                if (!response.equals(mResultCache)) {
                    mListener.onSuccess(mRequestId, objResult);
                    setCache(mCacheKey, response);
                    mResultCache = null;
                }
            } else {
                mListener.onSuccess(mRequestId, objResult);
            }

        } else {
            int ret = objResult.optInt("ret", 0);
            String msg = objResult.optString("msg", "");

            if (ret == -6001) {
                SecurityDialog vDlg = new SecurityDialog(new OnSecurityClickListener() {

                    @Override
                    public void onSecurityClick(DialogInterface dialog, int taskId,
                            String securityCode) {
                        // Stored globally so buildDefaultParam adds it to the retried request.
                        GlobalData.vCode = securityCode;
                        retryRequest();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog, int taskId) {
                        mListener.onCancel(mRequestId);
                    }
                });
                vDlg.show();
            } else {
                mListener.onError(mRequestId, ret, msg, objResult);
            }
        }
    }

    /**
     * Replaces the map instead of clearing it, so every ONCE_REQUEST key goes back to the network.
     */
    public static void resetOnceRequestRecord() {
        mRequestedMap = new HashMap<String, Boolean>();
    }

    private void initListener(AbsResponseListener listener) {
        if (listener != null) {
            listener.setContext(mContext);
            listener.setNeedLoading(mNeedLoading);
            listener.setNeedNotice(mNeedNotice);
            listener.setUrl(mUrl);
        }
    }

    /**
     * Makes sure get() and post() always have a listener, so the default error and timeout
     * handling still runs when the caller ignores success.
     */
    private void makeDefaultListener() {
        if (mListener == null) {
            AbsResponseListener listener = new AbsResponseListener() {

                @Override
                public void onSuccess(int requestId, JSONObject objResult) {

                }
            };
            setListener(listener);
        }
    }

    public void get() {
        makeDefaultListener();
        get(mListener);
    }

    public void post() {
        makeDefaultListener();
        post(mListener);
    }

}
