/*
 * Shows web pages in a container laid over the activity's content. It keeps one configured
 * MyWebView per URL, so a page opened before is shown again with its state rather than rebuilt.
 * loadWebPageWithUrl makes the requested view the container's only child, setWebPageLayout passes
 * position, size and margins to the container, and setWebPageVisible shows or hides it. The
 * container is a static field, so every instance drives whichever one was created last.
 */
package com.fenmelia.gameframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类目的用于展示网页相关控件并且管理网页的显示和隐藏 <br>
 * 提供网页控件显示、隐藏、切换的功能
 *
 */
public class WebPageLoader{

	private Activity m_context = null;
	private static NewViewGroup m_WebViewGroup = null;
	private LinearLayout.LayoutParams m_viewLayoutParam;
	private WebPageLayoutParam m_layoutParam;

	/**
	 * Keyed by the exact URL string, so URLs that differ only in form get separate views. Views
	 * stay in this map after they are removed from the container.
	 */
	public Map<String, MyWebView> m_urlWebViewMap = new HashMap<String, MyWebView>();
	
	public WebPageLoader(Activity context)
	{
		m_context = context;
		m_WebViewGroup = new NewViewGroup(context);
		// Fills the parent, and is reused for every web view added to the container.
		m_viewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		m_context.addContentView(m_WebViewGroup, m_viewLayoutParam);
	}
	
	public class WebPageLayoutParam
	{
		public int m_webViewPosX;
		public int m_webViewPosY;
		
		public int m_measuredWidth;
		public int m_measuredHeight;
		
		public int m_webViewWidth;
		public int m_webViewHeight;
		
		public int m_webViewLeftMergin;
		public int m_webViewTopMergin;
		public int m_webViewRightMergin;
		public int m_webViewBottomMergin;
	}
	
	/**
	 * 设置网页的位置，大小，边距<br>
	 * 
	 * @param param 网页的位置，大小，边距。用于填充的WebPageLayoutParam结构
	 */
	public void setWebPageLayout(WebPageLayoutParam param)
	{
		// The three calls copy the values into the container at once, so later changes to the
		// param object have no effect until this is called again.
		m_layoutParam = param;
		m_WebViewGroup.SetPosition(param.m_webViewPosX, param.m_webViewPosY);
		m_WebViewGroup.SetSize(param.m_webViewWidth,param.m_webViewHeight, param.m_measuredWidth, param.m_measuredHeight);
		m_WebViewGroup.SetMargins(param.m_webViewLeftMergin, param.m_webViewTopMergin, param.m_webViewRightMergin, param.m_webViewBottomMergin);
	}
	
	
	public final String m_logTag = "WebPageLoader";
	
	/**
	 * 如果这个Web页面没有创建，则创建这个Web页面并且显示这个Web界面<br>
	 * 如果这个Web页面已经创建，则显示这个Web页面。并根据bReloadIfOpened决定是否刷新这个Web页面<br>
	 * 
	 * @param url Web页面的地址
	 * @param bReloadIfOpened 如果这个Web页面已经存在，是否刷新这个Web页面
	 */
	public void loadWebPageWithUrl(String url,boolean bReloadIfOpened)
	{

		boolean bHasThisUrl = m_urlWebViewMap.containsKey(url);
		if(!bHasThisUrl)
		{
			MyWebView webView = new MyWebView(m_context);
			
			// Each new view gets no scroll bars, JavaScript, no cache, and a wide viewport loaded
			// in overview mode, so the page scales to the view width.
			webView.enableMultiTapResponse(false);
			
			webView.setVerticalScrollBarEnabled(false);  
			webView.setHorizontalScrollBarEnabled(false);  
			
			webView.getSettings().setJavaScriptEnabled(true);

			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
			webView.getSettings().setAppCacheEnabled(false); 
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);

			// Exposes the host activity object to page JavaScript under the name wst.
			webView.addJavascriptInterface(m_context, "wst");
			// Host of the first URL, used below to decide which links stay inside this view.
			final Uri home = Uri.parse(url);
			
			webView.setWebChromeClient(new WebChromeClient() {
			     @Override
			     public void onProgressChanged(WebView view, int newProgress) {
			      Log.i(m_logTag, String.format("Progress :%d", newProgress));
			     }
			     
		    });
			
			
			webView.setWebViewClient(new WebViewClient() {

				// 与游戏页面同一主机的跳转在这个webView内进行（页面可调用wst），其他地址交给系统浏览器
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        Uri link = Uri.parse(url);
			        // A link whose host matches home loads in this view, while one to any other
			        // host opens in an external app through ACTION_VIEW. Returning true in both
			        // cases stops the WebView from loading the link itself.
			        if (TextUtils.equals(home.getHost(), link.getHost())) {
			            view.loadUrl(url);
			        } else {
			            m_context.startActivity(new Intent(Intent.ACTION_VIEW, link));
			        }
			        return true;
			    }

			    @Override
			    public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
			    }
			    
			    @Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    	Log.i(m_logTag,url);
			    };

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
				}

				@Override
				public boolean shouldOverrideKeyEvent(WebView view,
						KeyEvent event) {
					return false;
				}
			    
			});
			
			// Removing first keeps at most one web view in the container, while the previous one
			// stays cached in the map.
			m_WebViewGroup.removeAllViews();
			m_WebViewGroup.addView(webView, 0, m_viewLayoutParam );
			
			webView.loadUrl(url);
			
			m_urlWebViewMap.put(url, webView);
			
			Log.i(m_logTag,"Add a new webView with url:"+url);
		}
		else
		{
			MyWebView webView = m_urlWebViewMap.get(url);
			
            m_WebViewGroup.removeAllViews();
			m_WebViewGroup.addView(webView, 0, m_viewLayoutParam);
			
			// Without the flag, the cached view keeps its current page, which after in-page
			// navigation may differ from url.
			if(bReloadIfOpened)
				webView.loadUrl(url);
			Log.i(m_logTag,"Fetch a existing webView with url:"+url);
		}

	}
	
	/**
	 * 设置当前Web页面的显示模式<br>
	 * 为true时，则显示Web页面<br>
	 * 为false时，则隐藏Web页面<br>
	 * 
	 * @param bVisible 设置Web页面的显示模式
	 */
	
	public void setWebPageVisible(boolean bVisible)
	{
		if(m_WebViewGroup!=null)
		{
			if(bVisible)
			{
				m_WebViewGroup.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE hides the container but keeps its layout space.
				m_WebViewGroup.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * 目前不做任何处理<br>
	 * 
	 */
	public void clearWebPages()
	{
	}
	

}
