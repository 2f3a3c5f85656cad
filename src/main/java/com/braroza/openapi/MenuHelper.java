/*
 * Keeps one floating menu button per activity and their unread-message badges current. showMenu
 * creates or reuses the activity's FlowBtn, starts a periodic task and registers one
 * application-wide receiver; the task sends a check broadcast, the receiver answers it with a
 * network request, and the response stores counts in static fields and refreshes every button.
 * Session and update broadcasts refresh benefit and badge views on all buttons. destroy stops the
 * timer and unregisters the receiver, while onDestroy only drops one activity's entry.
 */
package com.braroza.openapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.braroza.GlobalData;
import com.braroza.service.TimingTask;
import com.braroza.service.TimingTaskManager;
import com.braroza.ui.FlowBtn;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class MenuHelper {
	
	/**
	 * Both actions are sent through the application context and handled by the receiver built in
	 * initReceive.
	 */
	private static String ACTION_CHECKMSG = "com.braroza.openapi.MenuHerlper.checkMsgCount";
	private static String ACTION_UPDATE = "com.braroza.openapi.MenuHerlper.update";
	
	public static void sendMsgCountBroadcast(){
		Intent intent = new Intent(ACTION_CHECKMSG);
		GlobalData.sApplication.sendBroadcast(intent);
	}
	
	public static void sendUpdateBroadcast(){
		Intent intent = new Intent(ACTION_UPDATE);
		GlobalData.sApplication.sendBroadcast(intent);
	}
	
	/**
	 * Static unread counts read by the menu views; faq and bbs are overwritten by each successful
	 * count request.
	 */
	public static int faqMsgCount = 0;
	public static int bbsMsgCount = 0;
	public static int rechargeMsgCount = 0;
	public static int welfareMsgCount = 0;
	
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	
	public HashMap<Activity, FlowBtn> mFlowBtns = new HashMap<Activity, FlowBtn>();
	
	/**
	 * Check period passed to TimingTaskManager; INTERVAL_MSGCOUNT is ten times this value.
	 */
	private final int INTERVAL = 60;
	private final int INTERVAL_MSGCOUNT = 10 * INTERVAL;  // 多久去请求一次消息数
	
	private TimingTaskManager mTaskManager;
	private void initReceive(){
		// Registered once per helper with a package-scoped permission, so only senders holding
		// that permission reach it.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					SystemUtils.d("onReceive:"+intent.getAction());
					String action = intent.getAction();
					if (action.equals(ACTION_CHECKMSG)) {
						getMessageCountSdk();
					}else if(action.equals("action_braroza_session")){
						Set<Activity> keys = mFlowBtns.keySet();
						for (Activity key : keys) {
							FlowBtn btn = mFlowBtns.get(key);
							btn.mMenu.updateBenefit();
						}
					}else if(action.equals(ACTION_UPDATE)){
						Set<Activity> keys = mFlowBtns.keySet();
						for (Activity key : keys) {
							FlowBtn btn = mFlowBtns.get(key);
							btn.mMenu.updateMsgTip();
							btn.updateMsgTip();
						}
					}
				}
			};
			mFilter = new IntentFilter(ACTION_CHECKMSG);
			mFilter.addAction("action_braroza_session");
			mFilter.addAction(ACTION_UPDATE);
			GlobalData.sApplication.registerReceiver(mReceiver, mFilter, GlobalData.sApplication.getPackageName() + ".permission.BRAROZA", null);
		}
	}
	
	//// network 
	private void getMessageCountSdk(){
		// A response without a data object changes nothing; errors are only logged and leave the
		// counts as they were.
		BraroZaUtil.getMessageCountSdk(GlobalData.sApplication, new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				JSONObject data = objResult.optJSONObject("data");
				if (data == null) {
					return;
				}
				faqMsgCount = data.optInt("question");
				bbsMsgCount = data.optInt("bbs");
				Set<Activity> keys = mFlowBtns.keySet();
				for (Activity key : keys) {
					FlowBtn btn = mFlowBtns.get(key);
					btn.updateMsgTip();
				}
			}

			@Override
			public void onError(int requestId, int errorCode, String message,
					JSONObject objResult) {
				SystemUtils.e("BraroZaNetwork",
                        "onError, requestId:" + requestId + ", errorCode:" + errorCode + ", message:" + message);
			}
		});
	}
	
	
	// close
	public void onDestroy(Activity activity){
		// Removes only the map entry; the button isn't hidden here and the timer and receiver keep
		// running until destroy.
		FlowBtn btn =  mFlowBtns.get(activity);
		if (btn != null) {
			mFlowBtns.remove(activity);
		}
	}
	
	private void startTaskManager(){
		if(mTaskManager==null){
			mTaskManager = new TimingTaskManager(INTERVAL);  // 定时检查，并不一定会执行全部task
        	final int TASK_MSGCOUNT = 1;
        	TimingTask countTask = new TimingTask(new TimingTask.ITaskWorker() {
				@Override
				public void doTask() {
					SystemUtils.d("doTask: FlowBtnWindow.sendMsgCountBroadcast");
					sendMsgCountBroadcast();  // 请求消息提示
				}
			}, INTERVAL_MSGCOUNT);
        	mTaskManager.addTask(TASK_MSGCOUNT, countTask);
        	mTaskManager.start();
        }
	}
	
	private void stopTaskManager(){
		if(mTaskManager!=null){
			mTaskManager.stop();
			mTaskManager = null;
		}
	}
	
	public boolean isShown(Activity ac){
		FlowBtn btn = mFlowBtns.get(ac);
		// True only when the activity has a button and either the button or its menu is visible.
		return (btn!=null) && 
					(btn.isShown() || btn.mMenu.isShown()) ;
	}

	public void showMenu(Activity ac) {
		FlowBtn btn = mFlowBtns.get(ac);
		if(btn == null){
			btn = new FlowBtn(GlobalData.flowXMargin, GlobalData.flowYMargin, GlobalData.flowMenuGravity);
			mFlowBtns.put(ac, btn);
		}
		btn.show(ac);
		// Timer and receiver start on the first call only, guarded by their null checks; counts
		// are also fetched at once so badges don't wait for the first timer run.
		startTaskManager();
		initReceive();
		getMessageCountSdk();
	}
	public void hideMenu(Activity ac){
		//	Hide menu
		FlowBtn btn = mFlowBtns.get(ac);
		if(btn!=null)
			btn.hideAll();
	}
	public void updateMenu(Activity ac,int xMargin,int yMargin,int floGravity){
		FlowBtn btn = mFlowBtns.get(ac);
		if (btn != null) {
			btn.setGravity(xMargin, yMargin, floGravity);
		}
	}

	
	public void destroy(){
		// Both fields are reset to null, so a later showMenu starts the timer and registers the
		// receiver again.
		stopTaskManager();
		if (mReceiver != null) {
			GlobalData.sApplication.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
