package com.braroza.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台前台服务；若已有CoreService进程在运行则直接停止自身。
 * @hide
 */
public class CoreService extends Service {

    TimingTaskManager mTaskManager;

    @Override
    public void onCreate() {
        // When hasCoreRun already reports a core service, this instance stops immediately and
        // never calls startForeground. Otherwise it runs in the foreground under notification id
        // 42.
        if (ServiceHelper.hasCoreRun()) {
            stopSelf();
        } else {
            super.onCreate();

            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(42, notification);

            // 启动时上报安装和设备信息，之后定时上传本地保存的日志
            final Reporter reporter = new Reporter();
            reporter.reportInstall();
            reporter.reportDeviceInfo();
            mTaskManager = new TimingTaskManager(10);
            mTaskManager.addTask(0, new TimingTask(new TimingTask.ITaskWorker() {
                @Override
                public void doTask() {
                    reporter.upLoadReporterData();
                }
            }));
            mTaskManager.start();
        }
    }

    @Override
    public void onDestroy() {
        if (mTaskManager != null) {
            mTaskManager.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
