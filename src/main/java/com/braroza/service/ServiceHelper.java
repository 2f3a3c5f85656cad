package com.braroza.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.braroza.GlobalData;
import com.braroza.utils.SystemUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 服务控制器：
 * 1、CoreService：启动前检测服务是否已在运行；
 *
 * @hide
 */
public class ServiceHelper {
    private static final String REGEX_CORE_SERVICE_PROCESS = ".*:$";

    /**
     * The check and the start run on a new thread, so the running-services query stays off the
     * caller's thread. Each call creates one thread.
     */
    public static void startCoreService() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!hasCoreRun()) {
                    Intent intent = new Intent(GlobalData.sApplication, CoreService.class);
                    SystemUtils.d("startService CoreService");
                    GlobalData.sApplication.startService(intent);
                }
            }
        });
        mThread.start();
    }

    /**
     * Scans at most 100 running services and returns true as soon as one process name matches
     * REGEX_CORE_SERVICE_PROCESS. A null list gives false.
     */
    public static boolean hasCoreRun() {
        ActivityManager manager = (ActivityManager) GlobalData.sApplication.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(100);
        if (runningServices != null) {
            for (Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator();
                    it.hasNext(); ) {
                ActivityManager.RunningServiceInfo runningServiceInfo = it.next();
                String process = runningServiceInfo.process;
                if (process.matches(REGEX_CORE_SERVICE_PROCESS)) {
                    return true;
                }
            }
        }
        return false;
    }

}
