/*
 * Runs a background thread that checks the "user" preferences every ten seconds. It posts a
 * notification that opens Launcher when money is below 2500 and the saved time falls on an earlier
 * calendar day. A receiver registered in onCreate writes freeCount, money and the current time
 * into the same preferences. onStartCommand builds the notification objects before starting the
 * thread that uses them, and onDestroy stops the thread and unregisters the receiver.
 */
package com.calvemex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.priratix.mahjong.Launcher;
import com.priratix.mahjong.R;

import java.util.Date;

public class GameService extends Service {

	 /**
	  * Broadcast action expected to carry freeCount and money extras.
	  */
	 private static final String ACTION_NAME = "PLAYER_FREE_MONEY_INFO";
	
	private static final String TAG = "GameService";
	private IBinder binder = new LocalBinder();
	
	//通知消息
	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * Incremented after each post; cancelAll runs before every notify.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	
	MediaPlayer mediaPlayer = null;
	public class LocalBinder extends Binder {
		GameService getService() {
			return GameService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		Log.i(TAG,"onCreate" );
		super.onCreate();
		
		registerBroadcastReceiver();
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG,"onStart" );
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Rebuilt on every start command, and any earlier thread is stopped first, so only one
		// thread polls.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.ic_launcher_64;
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		messageIntent = new Intent(GameService.this,Launcher.class);
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
		//定时取消息
		if (messageThread != null) {
			messageThread.isRunning = false;
			// The interrupt wakes the sleep; run catches the exception, re-reads isRunning as
			// false and exits.
			messageThread.interrupt();
		}
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
	
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG,"onDestroy" );
		if (messageThread != null) {
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * A missing money value defaults to 2500, which never triggers. When it fires, the current
	 * time is saved, so later checks that day return null. E.g. saved yesterday with money 100:
	 * one message, then null until tomorrow.
	 */
	public  String getServerMessage(){
		
		SharedPreferences  preferences = getSharedPreferences("user", Context.MODE_PRIVATE);  
		int freeCount = preferences.getInt("freeCount",0);
		long saveTime = preferences.getLong("time", 0);
		long money = preferences.getLong("money",2500);
		Log.i(TAG,"getServerMessage");
			
		Date curDate = new Date(System.currentTimeMillis());
		Date saveDate = new Date(saveTime);
	
		if(money < 2500){
				Log.i(TAG,String.format("getServerMessage freeCount %d  money %d",freeCount,money));
					
					// Compares day, month and year fields in local time, so this is a calendar-day
					// test, not a 24-hour one.
					if(curDate.getDate() != saveDate.getDate() || curDate.getMonth() != saveDate.getMonth() || curDate.getYear() != saveDate.getYear()){//不是同一天才能提示
						SharedPreferences.Editor editor = preferences.edit(); 
						editor.putLong("time",System.currentTimeMillis());
						editor.commit();
						return "亲你今天的金币准备就绪，快来领取!";
					}
		}
		return null;
	}
	
	class MessageThread extends Thread {
		public boolean isRunning=true;
		MessageThread(){
		}
		@Override
		public void run() {
			while(isRunning){
				try{
					Thread.sleep(10*1000); //休眠10秒钟,检查有没有新的消息
					
					String message = getServerMessage();
					
					// After a post the thread sleeps another ten seconds, so posts come at least
					// twenty seconds apart.
					if((message!=null)&&("".equals(message)==false)){
						messageNotification.contentIntent = messagePendingIntent;
						// Clears earlier notifications so only the newest reminder stays visible.
						messageNotificationManager.cancelAll();
						messageNotification.setLatestEventInfo(GameService.this,"爽番二人麻将", message, messagePendingIntent);
						messageNotification.flags = Notification.FLAG_AUTO_CANCEL;	//点击自动消失
						messageNotificationManager.notify("SFMJ", messageNotificationID, messageNotification);
						messageNotificationID++;
						Thread.sleep(10*1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
		}
		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() { 

		@Override 
		public void onReceive(Context context, Intent intent) { 
			// Each update also stamps the time as now, so no reminder comes until the next
			// calendar day after the latest broadcast.
			if (intent.getAction().equals(ACTION_NAME)) { 
				Bundle data = intent.getExtras();
				if(data == null){
					return ;
				}
				
				SharedPreferences  preferences = GameService.this.getSharedPreferences("user", Context.MODE_PRIVATE);  
				SharedPreferences.Editor editor = preferences.edit(); 
				editor.putInt("freeCount", data.getInt("freeCount", 0));
				editor.putLong("time",System.currentTimeMillis());   
				editor.putLong("money", data.getLong("money", 0));   
				editor.commit();	
				
				Log.i(TAG,String.format("freeCount %d  money %d",data.getInt("freeCount"),data.getLong("money")));
			} 
		} 
	}; 

	public void registerBroadcastReceiver(){ 
				IntentFilter myIntentFilter = new IntentFilter(); 
				myIntentFilter.addAction(ACTION_NAME); //注册广播 
				registerReceiver(mBroadcastReceiver, myIntentFilter); 
	} 
}
