/*
 * A web view whose per-page settings come from a JavaScript language file bundled with the web
 * resources. Construction loads a static page-config map: getFixedLanguage picks a supported
 * language, readPageConfig reads that language's lang.js from assets or disk, getConfigs extracts
 * the gc.pageInfos object literal as JSON, and getPageConfigs turns each entry into a
 * WebPageConfig. The map is shared by all instances and rebuilt only when the chosen language
 * changes. The back key is routed into the page's own history handling.
 */
package com.braroza.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.braroza.GlobalData;
import com.braroza.data.BraroZaData;
import com.braroza.utils.SystemUtils;
import com.braroza.webview.KLWebView;
import com.braroza.webview.WebPageConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BraroZa custom web view
 */
public class BraroZaWebView extends KLWebView {
	
	public BraroZaWebView(Context context) {
		this(context, null);
	}

	public BraroZaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageConfigs(getPageConfigs());
	}
	
	//
	// page json configs
	//
	private static HashMap<String, WebPageConfig> mWebPageConfigs;
	
	/**
	 * Language the static map was last built for; null forces a build on first use.
	 */
	private static String curLang = null;
	/**
	 * Tries each supported entry in order, matching the whole tag first, then the part before '_'.
	 * E.g. "zh_CN" returns itself, "en_US" returns "en", and "zh_HK" or "fr_FR" end at "en"
	 * because "zh" alone is not listed.
	 */
	public static String getFixedLanguage(){
		String lang = BraroZaData.getLanguage();
		if (lang.equals("auto")) {
			lang = Locale.getDefault().toString();
		}
		String[] parts = lang.split("_");
		String[] supportedLangs = new String[]{"en","zh_TW","zh_CN"};
		for (int i = 0; i< supportedLangs.length; i++) {
			if(supportedLangs[i].equals(lang)){
				return lang;
			}
			if(supportedLangs[i].equals(parts[0])){
				lang = parts[0];
				return lang;
			}
		}
		lang = "en";
		return lang;
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<String, WebPageConfig> getPageConfigs(){
		String lang = getFixedLanguage();
		// curLang is set before parsing, so a failed read leaves an empty or partial map cached
		// until the language changes.
		if(mWebPageConfigs==null || !lang.equals(curLang)){
			curLang = lang;
			mWebPageConfigs = new HashMap<String, WebPageConfig>(60);
			try{
				JSONObject objPageInfos = getConfigs(lang);
				WebPageConfig pageConfig;
				String pageName;
				JSONArray arrPageInfo;
				JSONObject otherItems;
				for(Iterator<String> it = objPageInfos.keys();it.hasNext();){
					pageName = it.next();
					try{
						// Each page maps to a positional array: title, allowGuest,
						// allowHistoryback as a string, hasBottomBar, bcgStyle, then an optional
						// object of extra string settings. A page whose array doesn't fit this
						// shape is logged and skipped while the others still load.
						arrPageInfo = objPageInfos.getJSONArray(pageName);
						int idx = 0;
						pageConfig = new WebPageConfig();
						pageConfig.title = arrPageInfo.getString(idx++);
						pageConfig.allowGuest = arrPageInfo.getBoolean(idx++);
						pageConfig.allowHistoryback = arrPageInfo.getString(idx++);
						pageConfig.hasBottomBar = arrPageInfo.getBoolean(idx++);
						pageConfig.bcgStyle = arrPageInfo.getString(idx++);
						pageConfig.otherItems = new HashMap<String, String>();
						if(arrPageInfo.length()>idx){
							otherItems = arrPageInfo.getJSONObject(idx);
							for(Iterator<String> keys = otherItems.keys();keys.hasNext();){
								String key = keys.next();
								pageConfig.otherItems.put(key, otherItems.getString(key));
							}
						}
						mWebPageConfigs.put(pageName, pageConfig);
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return mWebPageConfigs;
	}
    /**
     * 读取输入流中的数据
     * 
     * @param inputStream 输入流
     * @return 文本内容
     * @throws IOException
     */
    private String readTextFile(InputStream inputStream) throws IOException{
        // Reads to end of stream in 1 KB chunks, closes both streams and decodes with the platform
        // default charset.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toString();
    }
	
	
	private String readPageConfig(String lang) throws IOException{
		String fileName = "BraroZa/www/langs/"+lang+"/lang.js";
		if(!GlobalData.resPath.contains("asset")){
			String path = String.format("%s/%s",GlobalData.resPath, fileName).replaceAll("file://", "");
			
			StringBuffer sb = new StringBuffer("");
			File file=new File(path);    
			FileReader fr = new FileReader(file);    
			BufferedReader br = new BufferedReader(fr);    
			String s=null;    
			// Lines are rejoined with "\n", so getConfigs sees uniform line endings.
			while((s=br.readLine())!=null){    
				sb.append(s+"\n");
			}    
			fr.close();
			br.close();
			return sb.toString();
		}else{
			InputStream in = GlobalData.sApplication.getAssets().open(fileName);
			return readTextFile(in);
		}
		
	}
	
	@SuppressWarnings("unused")
	private JSONObject getConfigs(String lang) throws JSONException, IOException{
		String configInfo = readPageConfig(lang);

    	Pattern pScriptsFix = Pattern.compile("['\"]([^\"']+\\.(js|css)(\\?[0-9-_]+)*)['\"]");

    	// Captures from the '{' after the gc.pageInfos assignment to the '}' just before the next
    	// ';', so the literal itself must contain no ';'.
    	Pattern pJsonObjs = Pattern.compile("gc.pageInfos[\\s]*=[\\s]*(\\{[^\\;]+\\})\\;");
    	Matcher matcher = pJsonObjs.matcher(configInfo);
    	JSONObject object = null;
		if(matcher.find()){
			// "!0" and "!1" are JavaScript short forms of true and false and are rewritten so
			// JSONObject can parse the literal; when no assignment is found the method returns
			// null and getPageConfigs catches the failure.
			configInfo = matcher.group(1).replace("!0", "true")
										.replace("!1", "false");
			object = new JSONObject(configInfo);
		}else{
			SystemUtils.e("can not find gc.pageInfos[\\s]*=[\\s]*(\\{[^\\;]+\\})\\;");
		}
		return object;
	}
	
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event){
    	// Back runs gc.historyBack() when window.gc exists, else history.back(); returning true
    	// marks the key handled.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		this.loadUrl("javascript:window.gc ? gc.historyBack() : history.back()");
    		return true;
    	}
    	return super.onKeyUp(keyCode, event);
    }
}
