/*
 * Static helpers used across the package: device queries (storage, memory, CPU, device id),
 * builders for account, pay and message HTTP requests, an error-to-dialog mapper, a URL parameter
 * reader and the status-bar close wiring. Each request helper builds one HttpRequestExt, sets its
 * context, flags and parameters, and posts it with the caller's listener, so results arrive only
 * through that listener. The three pay helpers share initOrderParam and differ only in endpoint
 * path. Device and message helpers read the application context in GlobalData.sApplication, so it
 * must be set before they run.
 */
package com.braroza.openapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.ui.BaseUi;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class BraroZaUtil {
	/**
	 * 获得内置存储可用容量
	 */
	public static long getAvailableInternalStorage() {
		// Free space is block size times available blocks, multiplied as long so large volumes
		// don't overflow int; e.g. 4096-byte blocks with 250000 free give 1,024,000,000 bytes.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}
	/**
	 * 获得外置存储可用容量，未挂载时返回 -1
	 */
	public static long getAvailableExternalStorage() {
		long availableSize=-1;
		// Only a mounted volume is measured; any other state keeps -1, so callers must test for -1
		// before treating the result as bytes.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableSize = availableBlocks * blockSize;
		}
		return availableSize;
	}
	
	/**
	 * available memory
	 * @return
	 */
	public static long getAvailMemory(){
		// The activity manager fills a MemoryInfo whose availMem is system-wide free memory in
		// bytes, not this process's heap.
		ActivityManager am = (ActivityManager)GlobalData.sApplication.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	/**
	 * total memory
	 * @return
	 */
	public static long getTotalMemory(){
		long initial_memory = 0;
		try {  
		    FileReader fileReader=new FileReader("/proc/meminfo");  
		    BufferedReader reader=new BufferedReader(fileReader,8192);  
		    String tempStr;  

		    tempStr=reader.readLine();  
		    // Example: a first line "MemTotal:  1855432 kB" splits on whitespace runs into three
		    // tokens, so mh[1] times 1024 gives 1,899,962,368 bytes.
		    String[] mh = tempStr.split("\\s+");  
		    for (String mhItem : mh) {  
		    	// Each token is logged with the whole line as its tag; this affects only log
		    	// output.
		    	Log.i(tempStr, mhItem+"\t");  
		    }

		    // first line of /proc/meminfo is MemTotal in kB
		    initial_memory=Integer.valueOf(mh[1]).intValue() * 1024L;
		    reader.close();  
		} catch (IOException e) {  
		    e.printStackTrace();
		}
		// Stays 0 when the file cannot be read, so 0 means unknown rather than no memory.
		return initial_memory; 
	}
	/**
	 * CPU_INFOR
	 * @return
	 */
	private static String getCpuString(){  
        String result="";  
        try{  
            // Runs cat as a child process and collects all of its output; on any exception the
            // trace is printed and an empty result is returned, which getCpuInfo reports as zero
            // CPUs.
            String[] args={ "/system/bin/cat", "/proc/cpuinfo" };  
            ProcessBuilder cmd=new ProcessBuilder(args);     
            Process process=cmd.start();     
            InputStream in=process.getInputStream();     
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));     
            char[] re = new char[1024];     
            StringBuilder sb=new StringBuilder();     
            // Reads 1024-char chunks until end of stream, appending only the chars actually read
            // in each pass.
            for(int lens=0;(lens=br.read(re))!=-1;){     
                sb.append(re, 0, lens);     
            }     
            result=sb.toString();     
            in.close();     
        }catch(Exception ex){  
            ex.printStackTrace();  
        }  
        return result;  
    }  
	/**
	 * single cpu infor
	 * @return
	 */
	public static HashMap<String, String> getCpuInfo(){
         String cpulog=getCpuString();  
         HashMap<String, String> map=new HashMap<String, String>();  
         String[] info=cpulog.split("\\n");  
         String bogoMIPS="";  
         // Each line containing BogoMIPS counts as one CPU and bogoMIPS keeps the text after the
         // colon of the last such line; e.g. two lines "BogoMIPS : 38.40" give cpuNum "2" and,
         // after the trim, bogoMIPS "38.40". Both map values are strings.
         int cpuNum=0;  
         if(info!=null){  
             for(String item:info){  
                 if(item!=null&&item.contains("BogoMIPS")){  
                	 bogoMIPS=item.split(":")[1];  
                     cpuNum++;  
                 }  
             }  
         }  
         bogoMIPS=bogoMIPS.trim();  
         map.put("cpuNum", cpuNum+"");  
         map.put("bogoMIPS", bogoMIPS);  
         return map;
	}

	/**
	 * device_id 
	 * IMEI
	 */
	public static String getUuid(){
		Context ctx = GlobalData.sApplication;
		String uuid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The telephony device id is read only when the secure setting returns null.
		if(uuid==null){// fall back to the device id (IMEI)
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			uuid = tm.getDeviceId();
		}
		return uuid;
	}
	
	
	/**
	 * logout
	 */
	public static void logout(Context ctx, AbsResponseListener listener){
		// Posts to the user API's logout path with no parameters of its own; the outcome reaches
		// the caller only through listener.
		String url = ApiUrlDef.getUserApiUrl()+"account/logout";
		HttpRequestExt request = new HttpRequestExt(url);
		request.setContext(ctx);
		request.setNeedLoading(true);
		request.post(listener);
	}
	
	/**
	 * Fills the fields common to all three pay requests, so createOrder, offlinePay and onlinePay
	 * post identically configured requests and differ only in URL.
	 */
	private static void initOrderParam(HttpRequestExt request, Context ctx, OrderInfo order){
		// Packs id, price and quantity with '*' separators; e.g. goodsId 12, goodsPrice 30,
		// goodsNum 2 give "12*30*2".
		String payItem = String.format("%d*%d*%d", order.goodsId, order.goodsPrice, order.goodsNum);
		request.setParam("payItem", payItem);
		request.setParam("goodsName", order.goodsName);
		request.setParam("appParameter", order.appParameter);
		request.setContext(ctx);
		request.setNeedNotice(true);
	}
	
	@SuppressLint("DefaultLocale")
	public static void createOrder(Context ctx, OrderInfo order, AbsResponseListener listener){
		String url = ApiUrlDef.getPayApiUrl()+"order/sdkCreateOrder";
		HttpRequestExt request = new HttpRequestExt(url);
		initOrderParam(request, ctx, order);
		request.post(listener);
	}
	
	public static void offlinePay(Context ctx, OrderInfo order, AbsResponseListener listener){
		String url = ApiUrlDef.getPayApiUrl()+"order/sdkOfflinePay";
		HttpRequestExt request = new HttpRequestExt(url);
		initOrderParam(request, ctx, order);
		request.post(listener);
	}
	
	public static void onlinePay(Context ctx, OrderInfo order, AbsResponseListener listener){
		String url = ApiUrlDef.getPayApiUrl()+"order/sdkOnlinePay";
		HttpRequestExt request = new HttpRequestExt(url);
		initOrderParam(request, ctx, order);
		request.post(listener);
	}
	
	
	/**
	 * check messages count which is not readed
	 * @param listener
	 */
	public static void getMessageCountSdk(Context ctx, AbsResponseListener listener){
		// Sends no parameters and sets no notice flag; MenuHelper calls this on its timer and
		// reads the question and bbs counts from the response's data object.
		String url = ApiUrlDef.getBbsApiUrl() + "question/getMessageCountSdk";
		HttpRequestExt request = new HttpRequestExt(url);
		request.setContext(ctx);
		request.post(listener);
	}
	
	/**
	 * reset message count
	 * @param ctx
	 * @param category faq or bbs
	 * @param listener
	 */
	public static void cleanMessageCountSdk(Context ctx, String category, AbsResponseListener listener){
		String url = ApiUrlDef.getBbsApiUrl() + "question/cleanMessageCountSdk";
		HttpRequestExt request = new HttpRequestExt(url);
		request.setContext(ctx);
		request.setNeedNotice(true);
        // The category is sent exactly as passed, choosing which counter the server resets.
        request.setParam("category", category);
		request.post(listener);
	}
	
	
	/**
	 * 第三方登陆
	 * @param ctx
	 * @param openAccessToken 
	 * @param openType
	 * @param listener
	 */
	public static void thirdPartLogin(Context ctx,String openAccessToken,String openType,AbsResponseListener listener) {
		String url = ApiUrlDef.getUserApiUrl()+"Thirdpart/login";
		HttpRequestExt request = new HttpRequestExt(url);
		request.setContext(ctx);
		request.setNeedLoading(true);
		// The caller's token and provider type are the only two form parameters; loading is shown
		// as in logout.
		request.setParam("openAccessToken",openAccessToken);
		request.setParam("openType",openType);
		request.post(listener);
	}
	
	/**
	 * open braroza service error
	 * @param ctx
	 * @param errorCode
	 * @param message
	 */
	public static void handleBraroZaError(final Context ctx, int errorCode, String message){
        // Dialog titles and known-error texts come from string resources; only the default branch
        // shows the message passed in.
        BaseUi mBaseUi = BaseUi.getInstance(ctx);
        Resources res = BraroZaApi.getResources();
        String title = res.getString(R.string.default_tip_title);
        String msg;
        switch (errorCode) {
        case -8001:// selection dialog
        case -8000:{
            msg = res.getString(R.string.pay_need_recharge);
            String btn1 = res.getString(R.string.pay_recharge);
            String btn2 = res.getString(R.string.pay_cancel_buy);
            // -8000 and -8001 share this two-button confirm; the positive button opens the
            // recharge screen and the other button triggers nothing here.
            mBaseUi.showConfirm(title, msg, btn1, btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        BraroZaApi.getInstance().openCharge(ctx);
                    }
                }
            });
        } break;
        case -201:{
            msg = res.getString(R.string.pay_need_complete_info);
            // -201 asks the user to complete account info; only the positive button opens account
            // binding.
            mBaseUi.showConfirm(title, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        BraroZaApi.getInstance().openBindAccout(ctx);
                    }
                }
            });
        } break;
        default: {
            // Any other code, including unknown ones, gets a plain dialog with the caller's
            // message.
            mBaseUi.showDialog(title, message);
        }
        }
	}
	
	/**
	 * get param from a url, after "#!" or "?"
	 * @param url
	 * @param key
	 * @return param value, or null if absent
	 */
	public static String getParam(String url, String key){
		// A "#!" marker wins over "?" even when both appear, and pos is moved past whichever
		// marker is used. E.g. "page?a=1&b=2" with key "b" splits "a=1&b=2" and returns "2"; key
		// "a" would not match "ab=3" because the test includes '='. The value runs to the next
		// '&', is not URL-decoded and keeps any trailing '#' part.
		String s = null;
		int pos = url.indexOf("#!");
		if(pos<0){
			pos = url.indexOf("?");
			if(pos<0)
				return s;
			pos += 1;
		}else{
			pos += 2;
		}
		String[] parts = url.substring(pos).split("&");
		for(int i=0; i<parts.length; i++){
			if(parts[i].startsWith(key+"=")){
				s = parts[i].substring(key.length() + 1);
				break;
			}
		}
		return s;
	}
	
	/**
	 * The status bar shows only after entering the game. Tapping it broadcasts
	 * action_braroza_close, which finishes every activity registered through this method.
	 */
	public static BroadcastReceiver initStatusBar(final Activity ac){
		// Visibility is decided once from GlobalData.hasEnterGame at call time; later changes to
		// that flag don't update the bar.
		View view = ac.findViewById(R.id.status_bar);
		if(view!=null){
			if(GlobalData.hasEnterGame){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The broadcast goes to every registered activity, so a tap finishes all
					// activities that called this method, not only this one.
					Intent intent = new Intent("action_braroza_close");
					ac.sendBroadcast(intent);
				}
			});
		}
		// Registered even when the layout has no status bar, so such activities still finish on
		// the broadcast. The caller must keep the returned receiver and unregister it later; this
		// method never does.
		BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ac.finish();
			}
		};
		ac.registerReceiver(mReceiver, new IntentFilter("action_braroza_close"));
		return mReceiver;
	}
}
