package com.braroza.service;

import java.util.Date;

/**
 * TimingTask：定时任务，构造时设置有效间隔（秒），doTask
 * 带参数doTask判断的是上次任务的时间间隔，使用差值毫秒判断；
 *
 * @hide
 */
public class TimingTask {

    /**
     * 任务处理者，任务主要执行一个指令；
     */
    public interface ITaskWorker {
        void doTask();
    }

    protected int mTime = 60 * 1000;
    private long mLastWorkTime = 0;
    private ITaskWorker mWorker;

    public TimingTask(ITaskWorker taskWorker, int second) {
        mTime = second * 1000;
        mWorker = taskWorker;
    }

    public TimingTask(ITaskWorker taskWorker) {
        this(taskWorker, 60);
    }

    public int getTime() {
        return mTime;
    }

    public void doTask() {
        doTask(new Date().getTime());
    }

    /**
     * The worker runs only if more than mTime ms have passed since the last run. For example, 60
     * seconds gives mTime 60000, so it runs at most once a minute.
     */
    public void doTask(long curTime) {
        long gap = curTime - mLastWorkTime;
        if (gap > mTime) {
            mLastWorkTime = curTime;
            mWorker.doTask();
        }
    }
}
