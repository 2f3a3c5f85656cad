/*
 * Sends the request configured in AbstShortConnect with Apache HttpClient on an AsyncTask. get and
 * post build the HttpUriRequest, check the cache, then call execute. execute checks connectivity,
 * shows loading, runs the call off the main thread and passes the body to handleResponse back on
 * the main thread. retryRequest repeats whichever method last ran, with the same listener.
 */
package com.braroza.utils.net;

import android.os.AsyncTask;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class HttpRequestExt extends AbstShortConnect {

    private HttpUriRequest mHttpRequest = null;

    public HttpRequestExt(Object url) {
        super(url);
    }

    /**
     * Default parameters are added before the cache check because the cache key hashes mParams.
     * All parameters travel in the query string.
     */
    public void get(AbsResponseListener listener) {
        mRequestType = TYPE_GET;
        buildDefaultParam();
        setListener(listener);
        if (!getCache(mListener)) {
            String getParam = Utility.encodeParameters(mParams);
            String url = mUrl.toString();
            url += "?" + getParam;
            mHttpRequest = new HttpGet(url);

            mHttpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            SystemUtils.d(TAG, "get url=" + mUrl);
            execute();
        }
    }

    public void post(AbsResponseListener listener) {
        mRequestType = TYPE_POST;
        setListener(listener);
        String url = mUrl.toString();
        mHttpRequest = new HttpPost(url);
        mHttpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");

        // With raw post content, the default parameters and the cache are both skipped; otherwise
        // the encoded parameters become the body.
        if (!isPostContent) {
            buildDefaultParam();
            postContent = Utility.encodeParameters(mParams);
            if (getCache(mListener))
                return;
        }

        SystemUtils.d(TAG, "post url:" + url);
        SystemUtils.d(TAG, "param keys:" + mParams.keySet());

        byte[] data = null;
        try {
            data = postContent.getBytes("UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ByteArrayEntity formEntity = new ByteArrayEntity(data);

        ((HttpPost) mHttpRequest).setEntity(formEntity);
        execute();
    }

    public void multipartPost(AbsResponseListener listener) {
        setListener(listener);

    }

    public void abort() {
        if (mHttpRequest != null)
            mHttpRequest.abort();
    }

    protected void execute() {
        String type = SystemUtils.getNetworkSubType();

        // With no network and nothing served from cache, the listener decides what to do. When a
        // cached body was already delivered, the break stays silent.
        if (SystemUtils.TYPE_NONE.equals(type)) {
            if (mListener != null && mResultCache == null) {
                if (!mListener.onNetBreak(mRequestId, this)) {
                    String msg = GlobalData.sApplication.getString(R.string.string_network_broken);
                    mListener.onError(mRequestId, 0, msg, null);
                }
            }
        } else {
            // No spinner is shown when cached data was already delivered.
            if (mNeedLoading && mResultCache == null) {
                mLoadingListener.showLoading();
            }
            final HttpClient hc;
            try {
                hc = Utility.getNewHttpClient(GlobalData.sApplication, mSocketTimeout, mConnectTimeout);
            } catch (Exception e) {
                mListener.onError(mRequestId, 0, e.getMessage(), null);
                e.printStackTrace();
                return;
            }
            new AsyncTask<Void, Void, String>() {

                protected String doInBackground(Void... urls) {
                    String response = null;
                    try {
                        // Runs off the main thread. Only a 200 yields a body, with its lines
                        // joined without line breaks. Other statuses leave the response null and
                        // statusCode set for handleResponse. Exceptions are kept in mException,
                        // which isTimeout inspects.
                        HttpResponse res = hc.execute(mHttpRequest);
                        StatusLine line = res.getStatusLine();
                        int status = statusCode = line.getStatusCode();
                        if (status == HttpStatus.SC_OK) {
                                InputStream is = res.getEntity().getContent();
                                StringBuffer buffer = new StringBuffer();
                                BufferedReader bufferReader = new BufferedReader(
                                        new InputStreamReader(is));
                                String textLine = new String("");
                                
                                try {
                                    while ((textLine = bufferReader.readLine()) != null) {
                                        buffer.append(textLine);
                                    }
                                } finally {
                                    bufferReader.close();
                                }
                                statusCode = HttpStatus.SC_OK;
                                response = buffer.toString();
                        }else {
                            SystemUtils.d("status="+status);
                            if (res.getEntity() != null)
                                res.getEntity().consumeContent();
                        }
                    } catch (Exception ex) {
                        mException = ex;
                        ex.printStackTrace();
                    }
                    return response;
                }

                // onPostExecute displays the results of the AsyncTask.
                @Override
                protected void onPostExecute(String result) {
                    handleResponse(result);
                }
            }.execute();
        }
    }

    /**
     * Re-runs get or post, which rebuild the request, add the default parameters again (including
     * any new verification code) and check the cache again.
     */
    public void retryRequest() {
        if (mRequestType == TYPE_GET) {
            get(mListener);
        } else if (mRequestType == TYPE_POST) {
            post(mListener);
        }
    }

}
