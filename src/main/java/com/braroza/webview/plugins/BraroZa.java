/*
 * Exposes native helpers that pages in a KLWebView call by method name, and sends results back by
 * loading "javascript:gc.*" URLs into the same web view. One group of methods drives the shared
 * loading and tip UI, the title bar, the back button and pull-to-refresh from per-page
 * WebPageConfig entries. A second group keeps the signed-in user in BraroZaData, from login or
 * session JSON through to logout. A third group posts forum content and avatars in AsyncTasks and
 * retries after the image-code dialog. The methods share mWebview, mActivity and mContext from the
 * base class, plus the historyList navigation stack.
 */
package com.braroza.webview.plugins;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.listener.OnLogoutListener;
import com.braroza.ui.BaseUi;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.Tool;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.Connector;
import com.braroza.utils.ui.OnSecurityClickListener;
import com.braroza.utils.ui.RefreshableLinearLayout;
import com.braroza.utils.ui.SecurityDialog;
import com.braroza.webview.KLPlugin;
import com.braroza.webview.KLWebView;
import com.braroza.webview.WebPageConfig;
import com.braroza.webview.ui.BootupActivity;
import com.braroza.webview.ui.CardChargeTabActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView插件
 */
public class BraroZa extends KLPlugin {

    public BraroZa(KLWebView webview) {
        super(webview);
    }

    public BraroZa(Context ctx) {
        super(ctx);
    }

    /**
     * Fetched once when the plugin is built and never refreshed, so it may be null; every loading
     * and tip helper checks it before use.
     */
    private BaseUi m_baseUi = BaseUi.getInstance(null);

    /**
     * 页面加载loading
     * 
     * @param msg
     */
    public void showLoading(String msg) {
        if (m_baseUi != null) {
            m_baseUi.showLoading(msg);
        }
    }

    /**
     * 关闭loading
     */
    public void hideLoading() {
        if (m_baseUi != null) {
            m_baseUi.hideLoading();
        }
    }

    public void showTip(String msg) {
        if (m_baseUi != null) {
            m_baseUi.showTip(msg);
        }
    }

    public void showTip(String msg, String timeout) {
        if (m_baseUi != null) {
            // The timeout arrives from the page as text and is parsed here; a non-numeric value
            // throws NumberFormatException, which is not caught.
            m_baseUi.showTip(msg, Integer.parseInt(timeout));
        }
    }

    /**
     * 发广播
     */
    public void sendBroadcast(String page, String method, String param) {
        // Page, method and param travel as plain string extras under one action; unlike the
        // session and logout intents, no package is set here.
        Intent intent = new Intent();
        intent.setAction("action_braroza_web");
        intent.putExtra("page", page);
        intent.putExtra("method", method);
        intent.putExtra("param", param);
        mContext.sendBroadcast(intent);
    }

    /**
     * 关闭WebView界面
     */
    public void closeWebView() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 回到前一页面
     */
    public void historyBack() {
        // Finishes the activity only when one exists and the web view has no history left; if
        // mActivity is null, it always falls through to goBack.
        if (mActivity != null && !mWebview.canGoBack()) {
            mActivity.finish();
        } else {
            mWebview.goBack();
        }
    }

    public final void setMediumZoom() {
    }

    public final void setFarZoom() {
    }

    /**
     * 页面内容加载完成，隐藏loading
     */
    public void loadPageReady() {
        // Hides the loading first, then tells the ready listener with the current URL, and only
        // then broadcasts, so receivers see the page after the listener has run.
        hideLoading();
        if (mWebview.mOnPageReadyListener != null) {
            mWebview.mOnPageReadyListener.onPageReady(mWebview, mWebview.getUrl());
        }

        Intent intent = new Intent("action_braroza_load_page_ready");
        mContext.sendBroadcast(intent);
    }

    /**
     * Stack of page keys passed to redirectPage; it decides whether the back arrow shows and is
     * reset whenever a page disallows history-back.
     */
    private ArrayList<String> historyList = new ArrayList<String>();

    /**
     * 控制导航栏的显示（以及导航栏中标题的显示）
     * 
     * @param page
     */
    public void redirectPage(String page) {
        // Unknown page keys are logged and ignored, leaving the title, buttons and history exactly
        // as they were.
        WebPageConfig webPageConfig = mWebview.mWebPageConfigs.get(page);
        if (webPageConfig == null) {
            Log.d("GameCenter", "redirectPage(): params webPageConfig is null!");
            return;
        }

        // The charge tab activity returns before any bar change, so its pages also never enter
        // historyList.
        if (mActivity instanceof CardChargeTabActivity) { // 充值页面不控制导航栏
            return;
        }
        TextView tv = (TextView) mActivity.findViewById(R.id.bar_title);
        if (tv == null) {
            return;
        }

        tv.setText(webPageConfig.title);

        // A repeat of the second-to-last page counts as going back: with [A,B], redirecting to A
        // pops to [A], while redirecting to C gives [A,B,C]. With zero or one entries the page is
        // always appended, so [A] then A gives [A,A].
        int size = historyList.size();
        if (size > 1) {
            String lastPage = historyList.get(size - 2);
            if (page.equals(lastPage)) {
                historyList.remove(size - 1);
            } else {
                historyList.add(page);
            }
        } else {
            historyList.add(page);
        }
        View view = mActivity.findViewById(R.id.ll_top_bar_left_back);
        // "must" always shows the back arrow, and "true" shows it only when history holds more
        // than one page. Any other value restarts history at this page and hides the arrow.
        if (webPageConfig.allowHistoryback.equals("true") || webPageConfig.allowHistoryback.equals("must")) {
            if (historyList.size() <= 1 && !webPageConfig.allowHistoryback.equals("must")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            historyList = new ArrayList<String>();
            historyList.add(page);
            view.setVisibility(View.GONE);
        }

        Map<String, String> otherItems = webPageConfig.otherItems;

        // Both helpers read the page's extra config map; a missing key hides the edit buttons and
        // turns pull-to-refresh off.
        controlEditButton(otherItems);
        controlPullToRefresh(otherItems);

    }

    private void controlEditButton(Map<String, String> otherItems) {
        TextView btn = (TextView) mActivity.findViewById(R.id.edit_btn);
        TextView btn1 = (TextView) mActivity.findViewById(R.id.edit_btn1);
        // The value is "first#second": "Edit#Done" shows both buttons, and "Edit" hides the
        // second. "#Done" shows both but keeps the first button's current text. Because split
        // drops trailing empty strings, "Edit#" also hides the second.
        String editBtn = otherItems.get("editBtn");
        if (editBtn != null) {
            // 控制编辑按钮的显示与文字设置
            String[] texts = editBtn.split("#");
            if (!texts[0].equals("")) {
                btn.setText(texts[0]);
            }
            btn.setVisibility(View.VISIBLE);
            if (texts.length > 1) {
                if (!texts[1].equals("")) {
                    btn1.setText(texts[1]);
                }
                btn1.setVisibility(View.VISIBLE);
            } else {
                btn1.setVisibility(View.GONE);
            }
        } else {
            btn.setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
        }
    }

    private void controlPullToRefresh(Map<String, String> otherItems) {
        // 控制是否显示顶部下拉刷新
        String pullToRefresh = otherItems.get("pullToRefresh");
        RefreshableLinearLayout view = (RefreshableLinearLayout) mActivity
                .findViewById(R.id.braroza_refreshable_layout);
        // Only the exact lowercase string "true" turns refresh on; "TRUE" or "1" turn it off.
        if (pullToRefresh != null && pullToRefresh.equals("true")) {
            view.setEnableRefresh(true);
        } else {
            view.setEnableRefresh(false);
        }
    }

    /**
     * 获取手机号
     */
    public void getTelNum() {
        // Reads the SIM line number; when it is null, nothing is sent to the page, so the page's
        // callback simply never fires.
        TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String telephoneNum = tel.getLine1Number();
        if (telephoneNum != null) {
            int len = telephoneNum.length();
            // Keeps only the last 11 characters, so a 14-character value loses its first 3.
            // Shorter values pass through unchanged.
            if (telephoneNum.length() > 11) {
                telephoneNum = telephoneNum.substring(len - 11);
            }
            // The number is put between single quotes inside the script, so it reaches
            // gc.getTelNum as a JS string.
            String js = String.format("javascript:gc.getTelNum('%s')", telephoneNum);
            mWebview.loadUrl(js);
        }
    }

    // server address
    private static final String SERVER_ADDR = "10690999123188";
    // verify codes older than 48 hours are ignored
    private static final long OUTDATE_MILLIS = 2 * 24 * 60 * 60 * 1000;

    /**
     * 检查短信收件箱
     */
    public void checkSmsInbox() {
        // Asks for messages whose address contains SERVER_ADDR, newest first; only the first row
        // is ever read.
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] { "_id", "address", "body", "date" }, " address like ?",
                new String[] { "%" + SERVER_ADDR + "%" }
                , "date desc");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String msgBody = cursor.getString(cursor.getColumnIndex("body"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            cursor.close();
            // Only the newest matching message is checked; if it is 48 hours old or older, nothing
            // is sent, even when an older message holds a code.
            if (System.currentTimeMillis() - date < OUTDATE_MILLIS) {
                // this verify code is right one
                String regex = "\\d{6}";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(msgBody);
                if (m.find()) {
                    String vCode = m.group();
                    String js = String.format("javascript:gc.checkRegister('%s')", vCode);
                    SystemUtils.d("GameCenter", "checkRegister: verify code found");
                    mWebview.loadUrl(js);

                }
            }
        }
    }

    /**
     * 验证登录成功后更新token和金币数
     * 
     * @param jsString
     */
    public void setCheckLogin(String jsString) {
        try {
            JSONObject objJSON = new JSONObject(jsString);
            // optString gives "" and optInt gives 0 for missing keys, so a reply without
            // coinAmount resets the coins to 0. Malformed JSON is printed and nothing changes.
            BraroZaData.setToken(objJSON.optString("token"));
            BraroZaData.setCoinAmount(objJSON.optInt("coinAmount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户信息
     */
    public void setDefaultData(JSONObject objJSON) {
        // uid and token are always overwritten, with "" when absent; the other fields change only
        // when their key is present, so old values survive partial replies.
        BraroZaData.setUid(objJSON.optString("uid"));
        BraroZaData.setToken(objJSON.optString("token"));
        if (objJSON.has("openId")) {
            BraroZaData.setOpenId(objJSON.optString("openId"));
        }
        if (objJSON.has("openToken")) {
            BraroZaData.setOpenToken(objJSON.optString("openToken"));
        }
        if (objJSON.has("userId")) {
            BraroZaData.setValue("userId", objJSON.optString("userId"));
        }
        if (objJSON.has("status")) {
            BraroZaData.setStatus(objJSON.optInt("status"));
        }
        if (objJSON.has("coinAmount")) {
            BraroZaData.setCoinAmount(objJSON.optInt("coinAmount"));
        }
    }

    /**
     * 登陆成功后设置用户信息并发送会话广播
     * 
     * @param jsString
     */
    public void session(String jsString) {
        try {
            JSONObject objJSON = new JSONObject(jsString);
            setDefaultData(objJSON);
            // Non-boot screens close after login; the boot activity stays open. The intent is
            // limited to this app's package, and its ids are read back from BraroZaData after
            // setDefaultData has written them.
            if (mActivity != null && mWebview != null && !(mActivity instanceof BootupActivity)) {
                mActivity.finish();
            }

            Intent intent = new Intent("action_braroza_session");
            intent.setPackage(GlobalData.sApplication.getPackageName());
            intent.putExtra("openId", BraroZaData.getOpenId());
            intent.putExtra("openToken", BraroZaData.getOpenToken());
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单支付成功,回调方法
     * 
     * @param clientParam
     */
    public void onPaySuccess(String clientParam) {
        SystemUtils.d("GameCenter", "onPaySuccess clientParam:" + clientParam);
    }

    public void onPayFail(String code, String msg) {

    }

    public void onChargeSuccess() {
        SystemUtils.d("GameCenter", "onChargeSuccess!");
    }

    public void requestTimeout() {
    }

    /**
     * 注销,返回到引导页
     */
    public void logout() {
        // Session fields are cleared first, so the listener, the logout broadcast and the guide
        // screen all see a logged-out state.
        GlobalData.hasEnterGame = false;
        BraroZaData.setToken(null);
        BraroZaData.setUid(null);
        BraroZaData.setOpenId(null);
        BraroZaData.setOpenToken(null);

        // Wipes every saved entry in "bbs_order"; commit writes synchronously, before the listener
        // runs.
        SharedPreferences preferences = mContext.getSharedPreferences("bbs_order",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        
        // 发送回调
        OnLogoutListener listener = BraroZaApi.getInstance().mLogoutListener;
        if (listener != null) {
            listener.onLogout();
        }
        // 发送广播通知界面close
        Intent intent = new Intent("action_braroza_logout");
        intent.setPackage(GlobalData.sApplication.getPackageName());
        mContext.sendBroadcast(intent);

        // Clears the shared menu's flow buttons before the guide opens.
        BraroZaApi.getInstance().mMenuHelper.mFlowBtns.clear();
        // 打开引导页
        BraroZaApi.getInstance().openGuide(mContext);

        if (mActivity != null && mWebview != null) {
            mActivity.finish();
        }
        // 注销facebook
        String className = "com.braroza.webview.plugins.FaceBook";
        String funcName = "facebookLogout";
        // The other plugin's logout is reached only through its class and method names passed to
        // run, after this activity has been asked to finish.
        run(className, funcName);
    }

    /**
     * 打开链接
     * 
     * @param url
     */
    public void openUrl(String url) {
        System.out.print("=============================opening url: " + url);
        // Any URL the page passes is loaded as-is, including "javascript:" URLs.
        mWebview.loadUrl(url);
    }

    /**
     * 打开play store，添加评分
     */
    public void score() {
        // Builds a market details URI from this app's own package and starts it from mContext.
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    /*
     * 论坛发帖
     */
    public void createPost(final String jsonString) {
        // Bad JSON is logged and the method returns without calling back the page.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e1) {
            SystemUtils.v("GameCenter", "CreatPost JsonString Error!");
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        // Missing keys become "" via optString, so each param is always present as a string.
        params.put("appId", jsonObj.optString("appId"));
        params.put("uid", jsonObj.optString("uid"));
        params.put("token", jsonObj.optString("token"));

        try {
            // Each string is encoded as UTF-8 bytes and decoded with the platform default charset;
            // if the encoding throws, subject and content are left out of params.
            params.put("subject", new String(jsonObj.optString("subject").getBytes("UTF-8")));
            params.put("content", new String(jsonObj.optString("content").getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("imgVcode", jsonObj.optString("imgVcode"));

        SystemUtils.v("GameCenter", "params: " + params.keySet().toString());

        // 获得图片的绝对路径 String[] imagePaths
        JSONArray jsonArray = jsonObj.optJSONArray("images");
        // "images" is optional; each entry is parsed as a URI and resolved to a file path, which
        // may be null when the lookup finds no row.
        int len = jsonArray == null ? 0 : jsonArray.length();
        final String[] imagePaths = new String[len];
        for (int i = 0; i < len; i++) {
            Uri uri = Uri.parse(jsonArray.optString(i));
            imagePaths[i] = getPicPathByUri(mActivity, uri);
        }

        // The multipart upload runs off the UI thread; onPostExecute then runs on the UI thread,
        // where the web view and the dialog can be used.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String url = ApiUrlDef.getBbsApiUrl() + "forum/createPost";
                String response = Connector.doMultipartPost(url, params, imagePaths, false);
                SystemUtils.v("GameCenter", "Response: " + response);
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                JSONObject obj = null;
                try {
                    // Catching Exception rather than JSONException also covers a null or non-JSON
                    // response, and both report {result:0} to the page.
                    obj = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mWebview != null) {
                        mWebview.loadUrl("javascript:gc.msgCallback({result:0})");
                    }
                    return;
                }

                // When the server asks for an image code, a dialog collects it. The code is stored
                // in GlobalData and added to the original JSON as imgVcode, then createPost runs
                // again from the start with a new request. Cancelling reports {result:0}.
                if (obj.optInt("ret", 0) == -6001) { // 验证码
                    SecurityDialog d = new SecurityDialog(new OnSecurityClickListener() {

                        @Override
                        public void onSecurityClick(DialogInterface parentDialog, int which, String securityCode) {
                            parentDialog.dismiss();
                            GlobalData.vCode = securityCode;
                            try {
                                JSONObject objParam = new JSONObject(jsonString);
                                objParam.put("imgVcode", securityCode);
                                createPost(objParam.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface arg0, int arg1) {
                            String js = "javascript:gc.msgCallback({result:0})";
                            if (mWebview != null) {
                                mWebview.loadUrl(js);
                            }
                        }
                    });

                    d.show();
                } else {
                    // The raw response text is put into the call as a JS object literal, so the
                    // page receives the server's own fields.
                    String js = String.format("javascript:gc.msgCallback(%s)", response);
                    if (mWebview != null) {
                        mWebview.loadUrl(js);
                    }
                }

            }
        }.execute();
    }

    /**
     * Follows the createPost flow against forum/replyPost, with postId and boardId in place of
     * subject; retries after the image-code dialog call createReply again.
     */
    public void createReply(final String jsonString) {
        SystemUtils.v("GameCenter", "createReply called");

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e1) {
            SystemUtils.v("GameCenter", "CreatPost JsonString Error!");
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("appId", jsonObj.optString("appId"));
        params.put("uid", jsonObj.optString("uid"));
        params.put("token", jsonObj.optString("token"));
        // postId and boardId are sent as strings, and "" when absent.
        params.put("postId", jsonObj.optString("postId"));
        params.put("boardId", jsonObj.optString("boardId"));
        try {
            params.put("content", new String(jsonObj.optString("content").getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("imgVcode", jsonObj.optString("imgVcode"));

        SystemUtils.v("GameCenter", "params: " + params.keySet().toString());

        // 获得图片的绝对路径 String[] imagePaths
        JSONArray jsonArray = jsonObj.optJSONArray("images");
        int len = jsonArray == null ? 0 : jsonArray.length();
        final String[] imagePaths = new String[len];
        for (int i = 0; i < len; i++) {
            Uri uri = Uri.parse(jsonArray.optString(i));
            imagePaths[i] = getPicPathByUri(mActivity, uri);
        }

        // Same threading as createPost: the upload runs in doInBackground and the web view is only
        // touched in onPostExecute.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String url = ApiUrlDef.getBbsApiUrl() + "forum/replyPost";
                String response = Connector.doMultipartPost(url, params, imagePaths, false);
                SystemUtils.v("GameCenter", "Response: " + response);
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mWebview != null) {
                        mWebview.loadUrl("javascript:gc.msgCallback({result:0})");
                    }
                    return;
                }

                // The server's image-code request restarts createReply with the code the user
                // types; cancelling sends {result:0}.
                if (obj.optInt("ret", 0) == -6001) { // 验证码
                    SecurityDialog d = new SecurityDialog(new OnSecurityClickListener() {

                        @Override
                        public void onSecurityClick(DialogInterface parentDialog, int which, String securityCode) {
                            parentDialog.dismiss();
                            GlobalData.vCode = securityCode;
                            try {
                                JSONObject objParam = new JSONObject(jsonString);
                                objParam.put("imgVcode", securityCode);
                                createReply(objParam.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface arg0, int arg1) {
                            String js = "javascript:gc.msgCallback({result:0})";
                            if (mWebview != null) {
                                mWebview.loadUrl(js);
                            }
                        }
                    });

                    d.show();
                } else {
                    String js = String.format("javascript:gc.msgCallback(%s)", response);
                    if (mWebview != null) {
                        mWebview.loadUrl(js);
                    }
                }

            }
        }.execute();
    }

    /**
     * 获取图片（从相册或拍照）
     */
    @SuppressLint("NewApi")
    public void getPicture(String onSuccess, String onFail, final String needCrop) {

        // The page's callback names are saved in "select_image" preferences before any picker
        // opens; commit writes them synchronously.
        SharedPreferences preferences = mActivity.getSharedPreferences("select_image",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("onSuccess", onSuccess);
        editor.putString("onFail", onFail);
        editor.commit();

        // "true" offers album or camera, and "false" opens the album directly. Any other value
        // opens nothing, though the callbacks were already stored.
        if (needCrop.equalsIgnoreCase("true")) { // false不需要裁剪

            Resources res = BraroZaApi.getResources();
            final String album = res.getString(R.string.userinfo_text_album);
            final String camera = res.getString(R.string.userinfo_text_camera);
            final String[] text = { album, camera };
            AlertDialog.Builder typeBuilder = null;
            // The two-argument Builder with a theme needs API 11, so older devices get the
            // default-themed dialog.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

                typeBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                typeBuilder = new AlertDialog.Builder(mContext);
            }
            String title = res.getString(R.string.userinfo_text_setavatar);
            String cancel = res.getString(R.string.cancel);
            typeBuilder.setTitle(title).setItems(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Indexes follow the order of the text array: 0 is the album, and it gets the
                    // crop flag; 1 is the camera, which does not.
                    switch (which) {
                    case 0:
                        dialog.dismiss();
                        Tool.openPhotoAlbum(mActivity, needCrop);
                        break;
                    case 1:
                        dialog.dismiss();
                        Tool.openCamera(mActivity);
                        break;
                    }

                }
            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (needCrop.equalsIgnoreCase("false")) {
            Tool.openPhotoAlbum(mActivity, needCrop);
        }
    }

    public void uploadAvatar(String jsString) {
        SystemUtils.v("GameCenter", "uploadAvatar called");

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsString);
        } catch (JSONException e1) {
            SystemUtils.v("GameCenter", "CreatPost JsonString Error!");
            return;
        }

        // The image value is used as a path directly and is not resolved through getPicPathByUri,
        // unlike the forum images.
        final String imagePath = jsonObj.optString("image");
        final String imgVcode = jsonObj.optString("imgVcode");

        final String[] imagePaths = { imagePath };
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", jsonObj.optString("uid"));
        params.put("token", jsonObj.optString("token"));
        params.put("openId", jsonObj.optString("openId"));
        params.put("openToken", jsonObj.optString("openToken"));
        params.put("index", jsonObj.optString("index"));
        params.put("appId", jsonObj.optString("appId"));
        // imgVcode is sent only when non-empty, unlike the forum calls, which always send it.
        if (!TextUtils.isEmpty(imgVcode)) {
            params.put("imgVcode", imgVcode);
        }

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String url = ApiUrlDef.getUserApiUrl() + "detail/uploadIcon";
                String response = Connector.doMultipartPost(url, params, imagePaths, true);
                SystemUtils.v("GameCenter", "Response: " + response);
                // The callback script is built on the background thread, and the response is
                // passed through without checking for the image-code case.
                return String.format("javascript:gc.msgCallback(%s)", response);
            }

            @Override
            protected void onPostExecute(String js) {
                // Runs on the UI thread; mWebview is used without the null check the forum
                // callbacks make.
                mWebview.loadUrl(js);
            }
        }.execute();

    }

    public static String getPicPathByUri(Context context, Uri uri) {

        String path = null;
        if (uri != null) {
            if (uri.toString().startsWith("file")) {
                // 去掉 "file://" 前缀
                path = uri.toString().substring(7);
            } else {
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 退出游戏
     */
    public void onExit() {
        // Finishes the activity before telling the loading listener, so the listener runs after
        // the finish request.
        mActivity.finish();
        if (BraroZaApi.getInstance().mLoadingListener != null) {
            BraroZaApi.getInstance().mLoadingListener.onExit();
        }
    }

}
