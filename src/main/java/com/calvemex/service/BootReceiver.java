/*
 * Starts GameService when the device finishes booting, so its reminder loop runs without the app
 * being opened.
 */
package com.calvemex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    static final String ACTION = Intent.ACTION_BOOT_COMPLETED;
    private static final String TAG = "U0fly RemoteServiceBootReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Boot completed");  
        // Other actions are logged as boot but start nothing.
        if (intent.getAction().equals(ACTION)) {  
                Intent myintent = new Intent(context,GameService.class);  
                context.startService(myintent);  
        }  
    }
}
