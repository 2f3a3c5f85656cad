package com.braroza.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.braroza.GlobalData;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.AbstShortConnect;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Builds records of key=value pairs joined by "&". A record is either appended as one line to
 * report.txt under the app files directory, or posted at once with report.txt as the fallback on
 * failure.
 */
public class Reporter {

    private String IMEI;
    private Context context;
    private int gameVersion;

    public static final int SDK_VERSION = 0;

    public static final String ACTION_PAGE = "page";
    public static final String ACTION_ACTION = "action";
    public static final String ACTION_DEVICE = "device";
    public static final String ACTION_ERROR = "error";


    /**
     * 写入本地文件，之后定时上传
     */
    public static final int MODE_TIMING = 0;

    /**
     * 立即上报，失败时写入本地文件
     */
    public static final int MODE_CURRENT = 1;

    public static final String EQUAL_SIGN = "=";
    public static final String YU_SIGN = "&";

    public static final String REPORT_FOLDER = "/ReadyReport";
    public static final String SAVE_PATH = "/report.txt";//待上传日志
    /**
     * This field is static and every constructor sets it, so the most recently constructed
     * Reporter decides the file location for all instances.
     */
    public static String REPORTER_BASE_PATH;


    public Reporter(Context context,int gameVersion) {
        this.context = context;
        this.gameVersion = gameVersion;
        REPORTER_BASE_PATH = context.getFilesDir().getAbsolutePath();
    }
    public Reporter() {
        context = GlobalData.sApplication;
        gameVersion = GlobalData.gameVersion;
        REPORTER_BASE_PATH = context.getFilesDir().getAbsolutePath();
    }

    /**
     * This is the shared header, and it has no leading "&". Every caller's part begins with "&",
     * so simple concatenation gives one record. The timestamp is in seconds: 1700000123456 ms
     * becomes 1700000123. Values are appended as is, so they must not contain "&" or "=".
     */
    private String getPublicField(String type) {
        StringBuilder publicSb = new StringBuilder();
        publicSb.append("__type").append(EQUAL_SIGN).append(type);
        publicSb.append(YU_SIGN).append("timestamp").append(EQUAL_SIGN).append
                (System.currentTimeMillis() / 1000);
        publicSb.append(YU_SIGN).append("os").append(EQUAL_SIGN).append("android");
        publicSb.append(YU_SIGN).append("gameVersion").append(EQUAL_SIGN).append
                (GlobalData.gameVersion);
        publicSb.append(YU_SIGN).append("sdkVersion").append(EQUAL_SIGN).append
                (GlobalData.sdkVersion);
        publicSb.append(YU_SIGN).append("appId").append(EQUAL_SIGN).append(GlobalData.appId);
        publicSb.append(YU_SIGN).append("channel").append(EQUAL_SIGN).append(GlobalData.channel);
        publicSb.append(YU_SIGN).append("gameVersion").append(EQUAL_SIGN).append(gameVersion);
        publicSb.append(YU_SIGN).append("sdkVersion").append(EQUAL_SIGN).append(SDK_VERSION);
        publicSb.append(YU_SIGN).append("uuid").append(EQUAL_SIGN).append(GlobalData.uuid);
        publicSb.append(YU_SIGN).append("mobile").append(EQUAL_SIGN).append(android.os.Build.MODEL);
        publicSb.append(YU_SIGN).append("imei").append(EQUAL_SIGN).append(getImei());
        return publicSb.toString();
    }

    /**
     * A non-empty IMEI is cached. A null or empty result is queried again on the next call.
     * getDeviceId needs the platform's phone-state permission.
     */
    private String getImei() {
        if (TextUtils.isEmpty(IMEI)) {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm.getDeviceId();
        }
        return IMEI;
    }

    /**
     * Math.random() returns a value in [0, 1). A rate of 1.0 therefore always reports, and 0.25
     * keeps about one call in four. The method returns true only when a MODE_TIMING write
     * succeeds. MODE_CURRENT returns false even though the post is sent. Any other mode does
     * nothing and returns false.
     */
    public boolean reportAction(float rate, int mode, int actionNo, String page, String action,
            String content, String parentPage) {
        if (Math.random() > rate) {
            return false;
        }
        StringBuilder actionSb = new StringBuilder();
        actionSb.append(YU_SIGN).append("rate").append(EQUAL_SIGN).append(rate);
        actionSb.append(YU_SIGN).append("page").append(EQUAL_SIGN).append(page);
        actionSb.append(YU_SIGN).append("action").append(EQUAL_SIGN).append(action);
        actionSb.append(YU_SIGN).append("actionNo").append(EQUAL_SIGN).append(actionNo);
        actionSb.append(YU_SIGN).append("uid").append(EQUAL_SIGN).append(BraroZaData.getUid());
        if (!TextUtils.isEmpty(content)) {
            actionSb.append(YU_SIGN).append("content").append(EQUAL_SIGN).append(content);
        }
        if (!TextUtils.isEmpty(parentPage)) {
            actionSb.append(YU_SIGN).append("parentPage").append(EQUAL_SIGN).append(parentPage);
        }
        String data = getPublicField(ACTION_ACTION) + actionSb.toString();
        boolean result = false;
        switch (mode) {
            case MODE_TIMING:
                result = writeData(REPORTER_BASE_PATH + SAVE_PATH, data);
                break;
            case MODE_CURRENT:
                currentReporter(data);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Defaults to MODE_CURRENT, so the record is posted at once and saved to report.txt only if
     * the post fails.
     */
    public boolean reportAction(float rate, int actionNo, String page, String action,
            String content, String parentPage) {
        return reportAction(rate, MODE_CURRENT, actionNo, page, action, content, parentPage);
    }

    /**
     * 上报安装数据
     */
    public boolean reportInstall(){
        // Install data is reported only on the first entry. Later calls return false without
        // sending.
        if(!GlobalData.isFirstEnter){
            //非首次进入不上报安装数据
            return false;
        }
        SystemUtils.d("GameCenter", "===============reportInstall===================");
        StringBuilder actionSb = new StringBuilder();
        actionSb.append(YU_SIGN).append("rate").append(EQUAL_SIGN).append(1);
        actionSb.append(YU_SIGN).append("version").append(EQUAL_SIGN).append(Build.VERSION.RELEASE);
        actionSb.append(YU_SIGN).append("country").append(EQUAL_SIGN).append(GlobalData.getCountry());
        actionSb.append(YU_SIGN).append("model").append(EQUAL_SIGN).append(Build.DEVICE);
        actionSb.append(YU_SIGN).append("manufacturer").append(EQUAL_SIGN).append(Build.MANUFACTURER);
        actionSb.append(YU_SIGN).append("mobile").append(EQUAL_SIGN).append(Build.MODEL);

        actionSb.append(YU_SIGN).append("availableMem").append(EQUAL_SIGN).append(BraroZaUtil.
                getAvailMemory() + "");
        actionSb.append(YU_SIGN).append("availableExternalStorage").append(EQUAL_SIGN)
                .append(BraroZaUtil.getAvailableExternalStorage() + "");
        actionSb.append(YU_SIGN).append("availableInternalStorage").append(EQUAL_SIGN)
                .append(BraroZaUtil.getAvailableInternalStorage() + "");
        String data = getPublicField("install")+actionSb.toString();
        currentReporter(data);
        // Returns false even after posting, because the result only arrives in currentReporter's
        // callbacks.
        return false;
    }

    /**
     * 上传设备的信息
     */
    public boolean reportDeviceInfo() {
        SystemUtils.d("GameCenter",
                "===============reportDeviceInfo===================");
        Context context = GlobalData.sApplication;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The longer side always comes first, so a 1080x1920 portrait screen and a 1920x1080
        // landscape screen both give "1920*1080".
        if (dm.heightPixels > dm.widthPixels) {
            GlobalData.resolution = dm.heightPixels + "*" + dm.widthPixels;
        } else {
            GlobalData.resolution = dm.widthPixels + "*" + dm.heightPixels;
        }
        /**
         * 获取网络类型
         */
        String netType = SystemUtils.getNetworkSubType();
        /**
         * 获取分辨率
         */
        String resolution = GlobalData.resolution;
        /**
         * 获取设备操作系统及版本号
         */
        String os_version = "android" + Build.VERSION.SDK;
        /**
         * 获取设备型号
         */
        String model = Build.MODEL;

        String manufacturer = Build.MANUFACTURER;
        /**
         * 获取IMSI号
         */
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();

        // Fields are separated by "#" in this order: network, resolution, OS, model, manufacturer,
        // IMSI, then IMEI and SIM serial. A null value is formatted as "null".
        String deviceInfo = String
                .format("%s#%s#%s#%s#%s#%s", netType, resolution, os_version, model, manufacturer,
                        imsi);
        String imei;
        String SimNum;
        /**
         * 获取IMEI号
         */
        imei = tm.getDeviceId();
        /**
         * 获取SIM卡序列号
         */
        SimNum = tm.getSimSerialNumber();
        deviceInfo += String.format("#%s#%s", imei, SimNum);
        // Sent with rate 1.0 in MODE_CURRENT mode. The empty parentPage is left out of the
        // record.
        return reportAction(1.0f, 0, "braroza", ACTION_DEVICE, deviceInfo, "");
    }

    /**
     * Appends one record per line and creates the file if needed. Returns false for an empty path
     * or on any IOException.
     */
    private boolean writeData(String path, String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            BufferedWriter out = null;
            try {
                //上报数据文件不存在
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new BufferedWriter(new FileWriter(file, true));
                out.write(str);
                out.newLine();
                out.flush();
                out.close();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Joins lines with "\n" and returns null for an empty path, a missing file or a failed read.
     * Each line after the first waits 5 ms, so a 1000-line file takes at least about 5 s. An
     * interrupt abandons the read and returns null.
     */
    private String readData(String path) {
        String data = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(file));
                    String readLine;
                    StringBuilder sb = new StringBuilder();
                    readLine = br.readLine();
                    if (readLine != null) {
                        sb.append(readLine);
                    }
                    while ((readLine = br.readLine()) != null) {
                        sb.append("\n");
                        sb.append(readLine);
                        Thread.sleep(5);
                    }
                    data = sb.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * On error, timeout or network break the record is appended to report.txt, so
     * upLoadReporterData can send it later.
     */
    private void currentReporter(String data) {
        reportData(100, data, new AbsResponseListener() {
            @Override
            public void onSuccess(int requestId, JSONObject objResult) {
                SystemUtils.d("lib currentReporter onSuccess:" + objResult);
            }

            @Override
            public void onError(int requestId, int nErrorType, String strErrorMsg, JSONObject response) {
                SystemUtils.d("onError:" + response);
                writeData(REPORTER_BASE_PATH + SAVE_PATH, data);
                super.onError(requestId, nErrorType, strErrorMsg, response);
            }

            @Override
            public void onTimeout(int requestId, AbstShortConnect http) {
                writeData(REPORTER_BASE_PATH + SAVE_PATH, data);
                super.onTimeout(requestId, http);
            }

            @Override
            public boolean onNetBreak(int requestId, AbstShortConnect http) {
                writeData(REPORTER_BASE_PATH + SAVE_PATH, data);
                return true;
            }
        });
    }

    /**
     * The path is relative to REPORTER_BASE_PATH and named with the current millisecond time, for
     * example /ReadyReport/ready_report_1700000123456.txt.
     */
    public synchronized String getRenamePath() {
        return String.format("/ReadyReport/ready_report_%d.txt", System.currentTimeMillis());
    }

    /**
     * 上传本地保存的日志，成功后删除对应文件
     */
    public void upLoadReporterData(){
        SystemUtils.d("GameCenter", "===============upLoadReporterData===================");
        String netType = SystemUtils.getNetworkSubType();
        boolean isWifi = netType.equals("wifi");
        if (isWifi && context == null) {
            return;
        }
        SystemUtils.d("GameCenter", "upLoadReporterData");
        // Moving report.txt aside first means new records go to a fresh report.txt while this
        // batch uploads.
        reNameFile(REPORTER_BASE_PATH + SAVE_PATH, REPORTER_BASE_PATH + getRenamePath());
        File reportFolder = new File(REPORTER_BASE_PATH + REPORT_FOLDER);
        if (reportFolder.exists()) {
            final File[] listFiles = reportFolder.listFiles();
            StringBuilder sb = new StringBuilder();
                for (int i = 0; i < listFiles.length; i++) {
                String readData = readData(listFiles[i].getAbsolutePath());
                if (!TextUtils.isEmpty(readData)) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(readData);
                }
            }
            if (sb.length() > 0) {
                // The file array is captured before posting. On success only those files are
                // deleted, so files added meanwhile are kept. On error every file stays in place
                // for the next upload.
                reportData(100, sb.toString(), new AbsResponseListener() {
                    @Override
                    public void onSuccess(int requestId, JSONObject objResult) {
                        for (File file : listFiles) {
                           boolean isOk = file.delete();
                            SystemUtils.d("动作日志上报 onSuccess:" + objResult+"文件删除状态："+isOk+"文件名："+file.getName());
                        }
                    }

                    @Override
                    public void onError(int requestId, int nErrorType, String strErrorMsg,
                            JSONObject response) {
                        SystemUtils.d("动作日志上报 onError:" + response);
                        super.onError(requestId, nErrorType, strErrorMsg, response);
                    }
                });
            }
        }
    }
    /**
     * Returns false when the old file does not exist. Creates the target's parent folder first.
     * The method is static and synchronized on the class.
     */
    public static synchronized boolean reNameFile(String oldPath, String newPath) {
        boolean result = false;
        File oldfile = new File(oldPath);
        if (oldfile.exists()) {
            File parentPath = new File(newPath.substring(0, newPath.lastIndexOf("/")));
            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }
            File newfile = new File(newPath);
            result = oldfile.renameTo(newfile);
        }
        return result;
    }

    /**
     * Posts the raw record string as the request body to the data API URL under the given request
     * id.
     */
    private void reportData(int requestId,String data, AbsResponseListener responseListener){
        String urlString = ApiUrlDef.getDataApiUrl();
        HttpRequestExt request = new HttpRequestExt(urlString);
        request.setRequestId(requestId);
        request.setPostContent(data);
        request.setCacheKey("userApp");
        request.setCache(new JSONObject());
        request.getCache();
        request.post(responseListener);
        SystemUtils.d("ReportData reportData上报数据………………");
    }
    
    /**
     * 错误日志上报
     */
    public boolean reportError(int actionNo, String page, String errorInfo) {
        StringBuilder actionSb = new StringBuilder();
        actionSb.append(YU_SIGN).append("rate").append(EQUAL_SIGN).append(1);
        actionSb.append(YU_SIGN).append("page").append(EQUAL_SIGN).append(page);
        actionSb.append(YU_SIGN).append("errType").append(EQUAL_SIGN).append("crash");
        actionSb.append(YU_SIGN).append("actionNo").append(EQUAL_SIGN).append(actionNo);
        if (null!=BraroZaData.getUid()){
            actionSb.append(YU_SIGN).append("uid").append(EQUAL_SIGN).append(BraroZaData.getUid());
        }
        if (!TextUtils.isEmpty(errorInfo)) {
            actionSb.append(YU_SIGN).append("message").append(EQUAL_SIGN).append(errorInfo);
        }
        String data = getPublicField(ACTION_ERROR) + actionSb.toString();
        return writeData(REPORTER_BASE_PATH + SAVE_PATH, data);
    }
    
}
