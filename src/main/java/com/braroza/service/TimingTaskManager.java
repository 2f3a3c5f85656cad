package com.braroza.service;

import android.os.Handler;
import android.util.SparseArray;

/**
 * TimingTaskManager将TimingTask加入到列表中定时执行，可调用stop停止；
 *
 * @hide
 */
public class TimingTaskManager {

    private Handler mHandler;
    private SparseArray<TimingTask> taskArray;
    private int mInterval;
    private Runnable mRunnable;

    /**
     * Each pass polls every task and then re-posts itself through start. The loop keeps going
     * until stop removes the pending callback.
     */
    private void initRunnable() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < taskArray.size(); i++) {
                    TimingTask task = taskArray.valueAt(i);
                    task.doTask();
                }
                start();
            }
        };
    }

    public TimingTaskManager(int intervalSecond) {
        mInterval = intervalSecond * 1000;
        taskArray = new SparseArray<>();
        // The no-argument Handler binds to the constructing thread's Looper, so this class must be
        // built on a thread that has one. Tasks then run on that thread.
        mHandler = new Handler();
        initRunnable();
    }

    /**
     * 添加一个定时任务
     */
    public void addTask(int id, TimingTask task) {
        taskArray.append(id, task);
    }

    /**
     * 删除一个定时任务
     *
     * @param id 任務ID
     */
    public void deleteTask(int id) {
        taskArray.delete(id);
    }

    /**
     * 开始任务，延迟mInterval后执行mRunnable，执行完后再次延迟执行；以此类推；
     */
    public void start() {
        if (mHandler != null) {
            // Calling start while a pass is already pending adds a second chain of passes.
            mHandler.postDelayed(mRunnable, mInterval);
        }
    }

    /**
     * 停止任务；
     */
    public void stop() {
        mHandler.removeCallbacks(mRunnable);
    }

}
