/*
 * Keeps the bundled web resources (the BraroZa www and conf asset folders) in step with the copies
 * on disk, and asks a server whether a newer resource zip exists. Each version is the integer
 * "version" key of a config.properties file. checkNeedCopy compares the asset copy with the one
 * under GlobalData.getPackageDir(), and its result feeds both the server request and the decision
 * to copy assets. checkSdkUpdate is the entry point: it either downloads and unzips update.zip on
 * a background task or only copies assets, then calls the listener. Recursive copying is throttled
 * through the instance field lastTime.
 */
package com.braroza.openapi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.braroza.GlobalData;
import com.braroza.openapi.listener.OnVersionListener;
import com.braroza.utils.DownloadFileAsync;
import com.braroza.utils.FileHandler;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.AbstShortConnect;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class Version {
    
    /**
     * Supplies the files directory and assets for copying, and is finished when the version
     * request is cancelled.
     */
    private Activity ctx = null;

    public Version(Activity ctx) {
        this.ctx = ctx;
    }

    // 0无需拷贝，1需要拷贝，-1版本回退
    // 2本地没有配置文件
    public static HashMap<String, Integer> checkNeedCopy() {
        int needCopy = 0;
        int toVersion = 0;
        int fromVersion = 0;
        try {
            // If the bundled file cannot be read, toVersion stays 0.
            InputStream inputStream = GlobalData.sApplication.getAssets().open("BraroZa/conf/config.properties");
            toVersion = getExternalVersion(inputStream);
            inputStream.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        
        String mConfPath = GlobalData.getPackageDir() + "/BraroZa/conf/config.properties";
        File f = new File(mConfPath);
        if(f.exists()) {
            fromVersion = getExternalVersion(mConfPath);
            // With local 3 and bundled 5, needCopy is 1 and the reported localVersion becomes 5,
            // the version that will be on disk after copying.
            if(fromVersion<toVersion) {
                needCopy =  1;
                fromVersion = toVersion;
            } else if (fromVersion==toVersion){
                needCopy =  0;
            } else {
                // A local version newer than the bundled one is kept, and its own number is
                // reported.
                needCopy =  -1;
            }
        } else {
            // With no local config, the bundled version is reported and needCopy 2 still counts as
            // a copy in needCopy().
            needCopy =  2;
            fromVersion = toVersion;
        }
        HashMap<String, Integer> retMap = new HashMap<String, Integer>();
        retMap.put("needCopy", needCopy);
        retMap.put("localVersion", fromVersion);
        return retMap;
    }
    
    /**
     * True for both 1 (outdated local config) and 2 (missing local config), false for equal or
     * newer local versions.
     */
    public static boolean needCopy() {
        int needCopy = checkNeedCopy().get("needCopy").intValue();
        return needCopy>0;
    }
    
    /**
     * Both target paths end with "/" because the recursive copy builds subfolder paths by plain
     * concatenation.
     */
    public void copyAssets() {
        SystemUtils.v("GameCenter Sdk", "Start copy web resource！");
        String mWorkingPathWww = ctx.getFilesDir().getPath() + "/BraroZa/www/";
        copyAssets("BraroZa/www", mWorkingPathWww);
        String mWorkingPathConf = ctx.getFilesDir().getPath() + "/BraroZa/conf/";
        copyAssets("BraroZa/conf", mWorkingPathConf);
        SystemUtils.v("GameCenter Sdk", "Finish copy web resource！");
    }
    
    /**
     * Posts the platform, the given resource version, total memory, CPU count and bogoMIPS, and
     * hands the server reply to responseListener.
     */
    private void checkSdkVersion(int version, AbsResponseListener responseListener) {
        String url = ApiUrlDef.getGameApiUrl() + "app/checkSdkVersion";
        HttpRequestExt request = new HttpRequestExt(url);
        request.setParam("platform", "android");
        request.setParam("version", version);
        request.setParam("totalMemory", BraroZaUtil.getTotalMemory());
        HashMap<String, String> cpuMap = BraroZaUtil.getCpuInfo();
        request.setParam("cpuNum", cpuMap.get("cpuNum"));
        request.setParam("bogoMIPS", cpuMap.get("bogoMIPS"));
        request.setContext(ctx);
        request.setNeedNotice(true);
        request.post(responseListener);
    }

    /**
     * The 3 s wait happens on the background thread, so the caller is not blocked; copying starts
     * only after it.
     */
    private void asyncCopyAssets() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {    
                SystemUtils.v("sleep 3s, avoid ANR！");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SystemUtils.v("start new thread to copyAssets！");
                copyAssets();
                return null;
            }
            
        }.execute();
    }

    /**
     * Runs on a background task in this order: download to the package dir, copy assets if needed,
     * unzip, then re-read the version. The listener is called on the main thread only after all of
     * this.
     */
    private void downloadZip(final String url, final int needCopy, final OnVersionListener listener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean isDownOk = false;
                String dir = GlobalData.getPackageDir();
                String fileName = "update.zip";
                DownloadFileAsync download = new DownloadFileAsync(url, dir, fileName,null);
                isDownOk = download.downLoad(false);
                SystemUtils.v("download completely！");
                // Copying happens whether or not the download succeeded.
                if(needCopy>0) {
                    copyAssets();
                }
                if(isDownOk) {
                    SystemUtils.v("download completely！url:"+url);
                    try {
                        SystemUtils.v("start unzip！");
                        FileHandler.unzip(dir + "/" + fileName, dir);
                        SystemUtils.v("finish unzip！");
                        // resPath changes only after a successful unzip; if the download or unzip
                        // fails, it keeps its previous value.
                        GlobalData.resPath = "file://" + dir;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SystemUtils.v("download faild！url:"+url);
                }
                // Re-reads the versions through checkNeedCopy, so the value reflects any config
                // copied above.
                GlobalData.sdkVersion = getSdkVersion();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                listener.onFinishUpdate();
            };
            
        }.execute();
       
    }
    
    /**
     * Calls onFinishUpdate after a success or an error reply, and onNetBreak when the network
     * breaks; a cancelled request finishes the Activity instead.
     */
    public void checkSdkUpdate(final OnVersionListener listener) {
        HashMap<String, Integer> retMap = checkNeedCopy();
        final int localVersion =  retMap.get("localVersion").intValue();
        final int needCopy =  retMap.get("needCopy").intValue();
        checkSdkVersion(localVersion, new AbsResponseListener() {

            @Override
            public void onSuccess(int requestId, JSONObject objResult) {
                int needUpdate = objResult.optInt("haveNewVersion", 0);
                int mustUpdate = objResult.optInt("mustUpdate", 0);
                String url = objResult.optString("zipUrl");
                
                String netType = SystemUtils.getNetworkSubType();
                SystemUtils.d("network type：" + netType);

                // 2g网络下只在强制更新时下载
                boolean force = mustUpdate>0 || !netType.equals("2g");
                // Example: haveNewVersion 1, mustUpdate 0 on "2g" gives force false, so the zip is
                // skipped and only assets are copied.
                if (needUpdate>0 && force) {
                    downloadZip(url, needCopy, listener);
                } else {
                    if(needUpdate>0 && !force) {
                        SystemUtils.v("user is using 2g network, so cancel unnecessary update！");
                    }
                    if(needCopy>0) {
                        asyncCopyAssets();
                    }
                    // Called right away, without waiting for the asynchronous asset copy started
                    // just above.
                    listener.onFinishUpdate();
                }
            }

            @Override
            public void onError(int requestId, int errorCode, String errorMsg,
                    JSONObject jsonObject) {
                listener.onFinishUpdate();
            }

            @Override
            public boolean onNetBreak(int requestId, AbstShortConnect request) {
                // Notifies the listener, then leaves the return value to the superclass.
                listener.onNetBreak();
                return super.onNetBreak(requestId, request);
            }

            @Override
            public void onCancel(int requestId) {
                ctx.finish();
            }
            
        });
    }
    
    /**
     * Returns the localVersion entry of checkNeedCopy, so it can be the bundled version rather
     * than the one currently on disk.
     */
    public static int getSdkVersion() {
        return checkNeedCopy().get("localVersion").intValue();
    }
    /**
     * Returns 0 when the file cannot be opened.
     */
    private static int getExternalVersion(String mConfPath) {
        //Read Properties
        File pf = new File(mConfPath);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(pf);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        int version = getExternalVersion(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    /**
     * Returns 0 if loading fails, if the "version" key is missing (the default "0" applies) or if
     * the value is not an integer.
     */
    private static int readVersion(InputStream is) {
        int mVersionCode = 0;
        Properties pr = new Properties();
        try {
            pr.load(is);
        } catch (Exception ex) {
            ex.printStackTrace();
            return mVersionCode;
        }
        String version = pr.getProperty("version", String.valueOf(mVersionCode));
        try {
            mVersionCode = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return mVersionCode;
    }
    
    /**
     * 得到资源的版本，首先从应用files目录下的mConfPath读取版本，
     * 如果该文件不存在，再尝试从assets下的同名路径读取。
     */
    public static int getExternalVersion(final Context ctx, final String mConfPath) {
        InputStream inputStream = null;
        int mVersionCode = 0;
        try {
            String mDirPath = ctx.getFilesDir().getPath();
            // mConfPath must start with "/": it is appended to the files directory here, and its
            // first character is stripped for the asset lookup, e.g.
            // "/BraroZa/conf/config.properties" becomes the asset path
            // "BraroZa/conf/config.properties".
            String mFilePath = mDirPath + mConfPath;
            File pf = new File(mFilePath);
            if (pf.exists()) {
                inputStream = new FileInputStream(pf);
                mVersionCode = readVersion(inputStream);
            } else {
                String mPath = mConfPath.substring(1);
                inputStream = ctx.getAssets().open(mPath);
                mVersionCode = readVersion(inputStream);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mVersionCode;
    }
    
    /**
     * Reads the properties without closing the stream; callers close it. Load and parse failures
     * yield 0.
     */
    private static int getExternalVersion(InputStream inputStream) {
        // Read Properties
        int mVersionCode = 0;
        Properties pr = new Properties();
        try {
            pr.load(inputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
            return mVersionCode;
        }
        String version = pr.getProperty("version", String.valueOf(mVersionCode));
        try {
            mVersionCode = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return mVersionCode;
    }
    
    /**
     * Set on the first copy call and updated only after each pause. It is never reset, so it
     * carries across copy runs.
     */
    private long lastTime = 0;
    /**
     * The first call only records the time. Later calls pause 50 ms once more than 500 ms have
     * passed since lastTime: with calls at 0, 300 and 600 ms, only the call at 600 ms sleeps, and
     * lastTime becomes 600.
     */
    private void checkSleep() {
        if(lastTime>0) {
            long curTime = System.currentTimeMillis();
            long span = curTime-lastTime;
            if(span>500) {
                SystemUtils.d("span:"+span+", start sleep 50.");
                lastTime = curTime;
                try {
                    Thread.sleep(50);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        lastTime = System.currentTimeMillis();
        return ;
    }
    
    /**
     * mWorkingPath must end with "/". An empty basePath means the asset root. Each entry's failure
     * is caught separately, so one bad file does not stop the rest.
     */
    private void copyAssets(String basePath, String mWorkingPath) {
        checkSleep();
        String[] fileNames;
        try {
            // A folder that cannot be listed is skipped without a message.
            fileNames = BraroZaApi.getResources().getAssets().list(basePath);
        } catch (IOException e1) {
            return;
        }
        File working = new File(mWorkingPath);
        // A failed mkdirs is only logged; the file writes that follow then fail and are caught for
        // each entry.
        if (!working.exists()) {
            if (!working.mkdirs()) {
                SystemUtils.e("cannot create directory.");
            }
        }
        // Example: with basePath "BraroZa/www", the entry "js" recurses with "BraroZa/www/js" and
        // mWorkingPath + "js/".
        for (int i = 0; i < fileNames.length; i++) {
            try {
                String fileName = fileNames[i];
                // 带"."的视为文件，否则视为目录递归拷贝
                if (fileName.contains(".")) {
                    File outFile = new File(working, fileName);
                    // Any earlier copy is removed first, so the asset always replaces it.
                    if(outFile.exists())
                    	outFile.delete();
                    InputStream in = null;
                    if (basePath.length() != 0) {
                        in = ctx.getAssets().open(basePath + "/" + fileName);
                    } else {
                        in = ctx.getAssets().open(fileName);
                    }
                    OutputStream out = null;
                    // Set only after the whole stream is written; if reading or writing throws,
                    // the finally block deletes the partial file.
                    boolean copied = false;
                    try {
                        out = new FileOutputStream(outFile);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        copied = true;
                    } finally {
                        in.close();
                        if (out != null) {
                            out.close();
                        }
                        if (!copied) {
                            outFile.delete();
                        }
                    }
                } else {
                    String subPath = mWorkingPath + fileName + "/";
                    if (basePath.length() == 0) {
                        copyAssets(fileName, subPath);
                    } else {
                        copyAssets(basePath + "/" + fileName, subPath);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
