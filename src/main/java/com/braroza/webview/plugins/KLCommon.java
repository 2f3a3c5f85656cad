/*
 * Serves generic requests from the page's JavaScript: image downloads, HTTP POST and GET, reading
 * local files, and registering for scroll-to-bottom events. Each call tags its reply with the
 * mCurRequestId value read when the call is made. Results go back through
 * KLPluginResult.sendToJavaScript, either directly or through the shared ResponseListener, which
 * turns errors and cancellations into objects with result 0.
 */
package com.braroza.webview.plugins;

import android.app.Dialog;
import android.view.View;

import com.braroza.GlobalData;
import com.braroza.utils.ImageRequest;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.CacheType;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.webview.KLPlugin;
import com.braroza.webview.KLPluginResult;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ResultStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础功能插件
 */
public class KLCommon extends KLPlugin {

    /**
     * Pending downloads as pairs of request id text and URL, created on first use; the id is kept
     * because the reply needs it when the download finishes.
     */
    private Queue<String[]> imageInfos;
    
	public KLCommon(KLWebView webview) {
		super(webview);
	}

    /**
     * Counts downloads that have started and not yet finished; new work starts only while fewer
     * than 8 are running, and each finished download pulls the next queued entry.
     */
    private int downloadingCount = 0;
    /**
     * Always queues the request; when 8 are already running, the entry waits until a running
     * download finishes and polls it.
     */
    public void loadImage(String imageUrl) {
       if (imageInfos == null) {
          imageInfos = new LinkedBlockingQueue<String[]>();

       }
       String[] imageInfo = new String[] { mCurRequestId+"" ,imageUrl };
       imageInfos.add(imageInfo);
       // at most 8 downloads run at the same time
       if (downloadingCount < 8) {
          loadImage();
       }
    }
    
    /**
     * Takes one entry off the queue and downloads it, doing nothing when the queue is empty. The
     * stored id is parsed back to an int for the reply. Success sends the string passed back by
     * the downloader, wrapped in single quotes so it arrives as a JavaScript string literal; an
     * error sends ERROR with no result.
     */
    private synchronized void loadImage() {

       final String[] imageInfo = imageInfos.poll();
       if (imageInfo != null) {
          final KLPluginResult result = new KLPluginResult(mWebview);
          result.setRequestId(Integer.parseInt(imageInfo[0]));

          downloadingCount++;
          ImageRequest imageRequest = new ImageRequest();
          String imageUrl = imageInfo[1];
          imageRequest.loadImage(imageUrl,
                new ImageRequest.DownloadResultListener() {
                   @Override
                   public void onSuccess(String imageUrl, View view,
                         Dialog loadingDialog) {
                      result.setStatus(ResultStatus.SUCCES);
                      result.setResult("'" + imageUrl + "'");
                      result.sendToJavaScript();
                      loadImage();
                      downloadingCount--;
                   }

                   @Override
                   public void onProgressUpdate(int progress,
                         Dialog loadingDialog) {

                   }

                   @Override
                   public void onError(String msg) {
                      result.setStatus(ResultStatus.ERROR);
                      result.sendToJavaScript();
                      loadImage();
                      downloadingCount--;
                   }
                });
       }

    }
    
	/**
	 * Copies every key of the strData object into the request parameters and then applies the
	 * options. A cache value of true selects EVERY_REQUEST, must selects ONCE_REQUEST, and any
	 * other value keeps the default. noLoading defaults to true, so the loading indicator appears
	 * only when it is given as false; needNotice defaults to false.
	 */
	public void post(String url, String strData, String strOption)
			throws JSONException {
		JSONObject objData = new JSONObject(strData);
		JSONObject objOption = new JSONObject(strOption);
		HttpRequestExt request = new HttpRequestExt(url);

		Iterator<String> keys = objData.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = objData.opt(key);
			request.setParam(key, value);
		}
		request.setContext(mContext);
		String strCache = objOption.optString("cache");
		if ("true".equals(strCache)) {
			request.setCacheType(CacheType.EVERY_REQUEST);
		} else if ("must".equals(strCache)) {
			request.setCacheType(CacheType.ONCE_REQUEST);
		}

		boolean isNoLoading = objOption.optBoolean("noLoading", true);
		request.setNeedLoading(isNoLoading == false);

		boolean needNotice = objOption.optBoolean("needNotice", false);
		request.setNeedNotice(needNotice);

		request.setRequestId(mCurRequestId);

		request.post(new ResponseListener());
	}

	/**
	 * Takes the same cache and loading options as post, but sends no parameters and has no
	 * needNotice. http and https URLs go to the network, file URLs are read locally, and any other
	 * scheme gets no reply at all.
	 */
	public void get(String url, String strOption) throws JSONException, IOException {
		JSONObject objOption = new JSONObject(strOption);
		if(url.startsWith("http://") || url.startsWith("https://")){
			HttpRequestExt request = new HttpRequestExt(url);

			String strCache = objOption.optString("cache");
			if ("true".equals(strCache)) {
				request.setCacheType(CacheType.EVERY_REQUEST);
			} else if ("must".equals(strCache)) {
				request.setCacheType(CacheType.ONCE_REQUEST);
			}

			request.setContext(mContext);
			boolean isNoLoading = objOption.optBoolean("noLoading", true);
			request.setNeedLoading(isNoLoading == false);

			request.setRequestId(mCurRequestId);

			request.get(new ResponseListener());
		} else if(url.startsWith("file://")){
			readLocalFile(url);
		}
		
	}
	
	private void readLocalFile(String url) throws IOException {
		InputStream in = null;
		if(url.contains("file:///android_asset/")){
			String path = url.replace("file:///android_asset/","");
			int idx = path.indexOf("?");
			if(idx != -1){
				path = path.substring(0,idx);
			}

			in = mContext.getAssets().open(path);
		} else {
			String path = url.replace("file://","");
			int idx = path.indexOf("?");
			if(idx != -1){
				path = path.substring(0,idx);
			}
			File f = new File(path);
			// only the web bundle's folder, the app's files folder, is read; other paths are not found
			if (!f.getCanonicalPath().startsWith(new File(GlobalData.getPackageDir()).getCanonicalPath() + File.separator)) {
				throw new FileNotFoundException(url);
			}
			in = new FileInputStream(f);
		}
     
		byte[] tempbytes = new byte[1024];
		int byteread = 0; 
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		while ((byteread = in.read(tempbytes)) > 0) {
			bytes.write(tempbytes, 0, byteread);
		}

		in.close();
		
		JSONObject object = new JSONObject();
		try {
			object.put("result", 1);
			object.put("content",  bytes.toString("UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		KLPluginResult result = new KLPluginResult(mWebview, ResultStatus.SUCCES, object.toString());
		result.setRequestId(mCurRequestId);
		result.sendToJavaScript();
	}

	/**
	 * Forwards each HTTP outcome under the request id it was given, so every reply matches its
	 * call even when several requests are in flight; on success the server object is passed on as
	 * is, and a null object gives null data.
	 */
	class ResponseListener extends AbsResponseListener {
		private void sendResult(ResultStatus status, int requestId, JSONObject objResult) {
			String data = null;
			if (objResult != null) {
				data = objResult.toString();
			}
			KLPluginResult result = new KLPluginResult(mWebview, status, data);
			result.setRequestId(requestId);
			result.sendToJavaScript();
		}

		@Override
		public void onSuccess(int requestId, JSONObject objResult) {
			sendResult(ResultStatus.SUCCES, requestId, objResult);
		}

		@Override
		public void onError(int requestId, int errCode, String msg,
				JSONObject objResult) {
			// An error without a body is replaced by result 0 plus the message, so the page always
			// gets an object; String.valueOf turns a null message into the text null.
			if (objResult == null) {
				try {
					objResult = new JSONObject();
					objResult.put("result", 0);
					objResult.put("msg", String.valueOf(msg));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sendResult(ResultStatus.ERROR, requestId, objResult);
		}

		@Override
		public void onCancel(int requestId) {
			JSONObject objResult = null;
			try {
				// A cancellation is reported as an error with result 0; the lenient org.json
				// parser accepts the unquoted key.
				objResult = new JSONObject("{result:0}");
				sendResult(ResultStatus.ERROR, requestId, objResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	
	/**
	 * Stores the current request id in the web view's scrollToBottomEventId, replacing any earlier
	 * one.
	 */
	public void onScrollToBottom() {
		mWebview.scrollToBottomEventId = mCurRequestId;
	}
}
