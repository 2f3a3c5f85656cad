/*
 * Startup screen on top of NormalActivity that listens for two broadcasts, session and page ready,
 * and acts on each no sooner than 2500 ms after the receiver was registered. Page ready makes the
 * web view visible; session finishes the activity and hands openId and openToken to the loading
 * listener. The receiver and any pending delayed runnable are released in onDestroy, and Back
 * shows an exit confirmation instead of leaving.
 */
package com.braroza.webview.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.braroza.R;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.listener.OnLoadingListener;
import com.braroza.ui.BaseUi;
import com.braroza.utils.SystemUtils;

import java.util.Date;

public class BootupActivity extends NormalActivity {

  
	private BroadcastReceiver mReceiver;
	/**
	 * mRunnable holds only the most recently posted runnable, and that is the one onDestroy
	 * removes.
	 */
	Handler mHandler;
	Runnable mRunnable;
    
	private long startTime;
    /**
     * Minimum time in milliseconds between registering the receiver and acting on either
     * broadcast.
     */
    private final long minShowTime = 2500;
    
    @Override
	public void onCreate(Bundle savedInstanceState, boolean init) {
		super.onCreate(savedInstanceState, init);
		
		mHandler = new Handler();

		initReceiver();
		
		
	}
    
    private void loadPageReady() {
		mWebview.setVisibility(View.VISIBLE);
	}
	
    /**
     * For example, span 1000 schedules the reveal after 1500 ms, while span 3000 reveals at once.
     */
    private void onLoadPageReady(long span) {
    	
    	if (span < minShowTime){
    		
    		final long delay = minShowTime - span;
    		SystemUtils.d("onLoadPageReady span:"+span+", delay:"+delay);
    		
    		mRunnable = new Runnable() {
				@Override
				public void run() {
					loadPageReady();
				}
			};
			mHandler.postDelayed(mRunnable, delay);
    		
    	}else{
    		
        	SystemUtils.d("onLoadPageReady span:"+span+" > "+minShowTime);
        	loadPageReady();
    		
    	}
    	
    }
    
    
    private void onSession(long span, final Intent intent) {

    	// The wait applies only when this is a LoadingActivity; any other subclass handles the
    	// session immediately.
    	if (span < minShowTime && this instanceof LoadingActivity){
    		
    		long delay = minShowTime - span;
    		
    		SystemUtils.d("onSession span:"+span+", delay:"+delay);

    		mRunnable = new Runnable() {
				@Override
				public void run() {
					session(intent);
				}
			};
			mHandler.postDelayed(mRunnable, delay);
    		
    	}else{
        	SystemUtils.d("onSession span:"+span+", "+minShowTime);
    		session(intent);
    	}
    	
    }
    
    private void session(Intent intent) {
		   // The activity finishes before the listener runs; the ids come from the broadcast
		   // intent, so missing extras reach onLogin as null.
		   this.finish();

			OnLoadingListener listener = BraroZaApi.getInstance().mLoadingListener;
			if (listener != null) {
				String openId = intent.getStringExtra("openId");
				String openToken = intent.getStringExtra("openToken");
				listener.onLogin(openId, openToken);
			}
		
	}
    
	private void initReceiver() {
    	
		// Spans are measured from here, when the receiver is registered, not from when the
		// activity was created.
		startTime = new Date().getTime();
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				long curTime = new Date().getTime();
				long span = curTime - startTime;
						
				String action = intent.getAction();
				if("action_braroza_session".equals(action)) {
					onSession(span, intent);
				}else if("action_braroza_load_page_ready".equals(action)) {
					onLoadPageReady(span);
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("action_braroza_session");
		filter.addAction("action_braroza_load_page_ready");
		
		// Only senders holding the package's BRAROZA permission are delivered; with a null
		// handler, onReceive runs on the main thread.
		registerReceiver(mReceiver, filter, getPackageName() + ".permission.BRAROZA", null);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null){
        	unregisterReceiver(mReceiver);
        	mReceiver = null;
        }
        
        // Removing the pending runnable keeps a delayed reveal or session from running after
        // destroy.
        if(mRunnable!=null){
        	mHandler.removeCallbacks(mRunnable);
        	mRunnable = null;
        }
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showConfirmExit();
			handled = true;
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	public void showConfirmExit() {
		BaseUi baseUi = BaseUi.getInstance(this);
		String msg = getResources().getString(R.string.userguide_tip_comfirm);
		baseUi.showConfirm(msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button finishes and calls onExit; any other button leaves the
				// activity open.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
					BootupActivity.this.finish();

					if (BraroZaApi.getInstance().mLoadingListener != null) {
						BraroZaApi.getInstance().mLoadingListener.onExit();
					}
				}
			}
		});
	}

}
