/*
 * Base class for prioritized, runnable module tasks, combining a synchronized state machine (idle,
 * ready, running, restarting, stopped) with an integer priority. compareTo puts higher priorities
 * first, so a priority queue runs normal tasks before low ones. A running task calls
 * checkInterrupted to abort with a code once it has been moved to stopped or restarting.
 */
package com.bilibili.lib.mod;

import com.bilibili.lib.mod.exception.ModException;

public abstract class ModTask implements Comparable, Runnable{
    private int state = IDLE;
    private int priority = NORMAL;

    @Override
    public int compareTo(Object o) {
        return comparePriority((ModTask) o);
    }

    public static final int IDLE = 1;
    /**
     * 加载完成可以使用
     */
    public static final int READY = 2;
    /**
     * 更新中
     */
    public static final int RUNNING = 3;
    /**
     * 准备重启
     */
    public static final int RESTARTING = 4;
    /**
     * 停止状态,如下载暂停
     */
    public static final int STOPPED = 5;

    public static final int LOW_PRIORITY = 0;

    public static final int NORMAL = 2;

    public synchronized void setState(int state) {
        if (state != this.state) {
            // A move to RESTARTING is ignored while the task is RUNNING or STOPPED; every other
            // change is applied, including RUNNING to STOPPED.
            if (state != RESTARTING || (!isRunning() && !isStopped())) {
                this.state = state;
            }
        }
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized boolean isIdle() {
        return state == IDLE;
    }

    public synchronized boolean isReady() {
        return state == READY;
    }

    public synchronized boolean isRunning() {
        return state == RUNNING;
    }

    public synchronized boolean isRestarting() {
        return this.state == RESTARTING;
    }

    public synchronized boolean isStopped() {
        return state == STOPPED;
    }

    public synchronized void checkInterrupted() throws ModException {
        if (isStopped()) {
            // The codes 300 for stop and 301 for restart let callers tell the two interruptions
            // apart.
            throw new ModException(300, "interrupt by stop state");
        } else if (isRestarting()) {
            throw new ModException(301, "interrupt by restart state");
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    /**
     * 根据条目的等级更新优先级
     */
    public void updatePriority(ModEntry entry){
        // Level 1 maps to NORMAL (2) and level 2 maps to 1; any other level, including 0 or a
        // negative one, maps to LOW_PRIORITY (0).
        int level = entry.getLevel();
        if(level == 1){
            setPriority(NORMAL);
        } else if(level == 2) {
            setPriority(1);
        } else {
            setPriority(LOW_PRIORITY);
        }
    }

    public int comparePriority(ModTask task) {
        // The subtraction is reversed: with this task at 2 and the other at 0 the result is -2, so
        // this task sorts first.
        return task.getPriority() - this.getPriority();
    }
}
