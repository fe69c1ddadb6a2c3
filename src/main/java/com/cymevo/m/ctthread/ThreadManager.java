/*
 * Offers one shared set of executors and a Handler bound to the main looper. The executors are a
 * fixed pool of ten threads for general tasks, a one-thread pool that runs tasks in turn, and a
 * two-thread scheduler for delayed and repeating tasks. Each public add method rebuilds its pool
 * if it has been shut down, then submits, and prints and drops any exception. Repeating tasks are
 * mapped to their future and period so removeScheduledTask and resetScheduledTask can find them in
 * the scheduler's queue.
 */
package com.cymevo.m.ctthread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    private static final int MAX_THREAD_COUNT = 10;
    private static final int MAX_SCHEDULED_THREAD_COUNT = 2;

    /**
     * Built eagerly when the class loads, so the pools and the main-thread Handler exist before
     * the first getInstance call returns.
     */
    private static ThreadManager instance = new ThreadManager();
    private ThreadPoolExecutor singleThreadPoolExecutor;
    private ThreadPoolExecutor fixedThreadPoolExecutor;
    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
    private Handler handler;
    /**
     * Holds only tasks started with a period; one-shot scheduled tasks never enter it, so
     * removeScheduledTask returns false for them.
     */
    private ConcurrentHashMap<Runnable, SheduledDetail> sheduledRunnableMap = new ConcurrentHashMap<>();

    private ThreadManager() {
        createFixedThreadPool();
        createSingleThreadPool();
        createScheduledThreadPool();
        handler = new Handler(Looper.getMainLooper());
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    public int getThreadActiveCount() {
		if(fixedThreadPoolExecutor == null) {
			return 0;
		}
        return fixedThreadPoolExecutor.getActiveCount();
    }

    public boolean isFixedPoolThreadAllActivated() {
        // Compares against the pool size of ten, so true means no idle worker is left and new
        // tasks wait in the queue.
        return MAX_THREAD_COUNT == getThreadActiveCount();
    }

    public void addTask(TaskBase task) {
        try {
            if (fixedThreadPoolExecutor.isShutdown()) {
                createFixedThreadPool();
            }
            fixedThreadPoolExecutor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTaskToSingleThreadExecutor(TaskBase runnable) {
        try {
            if (singleThreadPoolExecutor.isShutdown()) {
                createSingleThreadPool();
            }
            singleThreadPoolExecutor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addScheduledTask(TaskBase command, long initialDelay, long period) {
        try {
            if (scheduledThreadPoolExecutor.isShutdown()) {
                createScheduledThreadPool();
            }
            SheduledDetail sheduledDetail = new SheduledDetail();
            sheduledDetail.period = period;
            addScheduledTask(command, initialDelay, sheduledDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addScheduledTask(TaskBase command, long initialDelay, SheduledDetail sheduledDetail) {
        // Uses fixed-rate timing in milliseconds: with initialDelay 0 and period 1000, runs start
        // at 0, 1000 and 2000 ms. A second add of the same command replaces its map entry, so only
        // the latest future can be removed later.
        sheduledDetail.scheduledFuture = scheduledThreadPoolExecutor.scheduleAtFixedRate(command, initialDelay,
                sheduledDetail.period, TimeUnit.MILLISECONDS);
        sheduledRunnableMap.put(command, sheduledDetail);
    }

    public boolean removeScheduledTask(TaskBase command) {
        try {
            if (scheduledThreadPoolExecutor.isShutdown()) {
                return true;
            }
            if (!sheduledRunnableMap.containsKey(command)) {
                return false;
            }
            // The future is taken out of the executor queue rather than cancelled. While the task
            // is running it is not in the queue, so the call returns false and the map entry
            // stays.
            boolean isRemoved = scheduledThreadPoolExecutor.getQueue().remove((sheduledRunnableMap.get(command)).scheduledFuture);
            if (isRemoved) {
                sheduledRunnableMap.remove(command);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void addScheduledTask(TaskBase command, long initialDelay) {
        try {
            if (scheduledThreadPoolExecutor.isShutdown()) {
                createScheduledThreadPool();
            }
            scheduledThreadPoolExecutor.schedule(command, initialDelay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean resetScheduledTask(TaskBase command, long initialDelay, long period) {
        try {
            if (scheduledThreadPoolExecutor.isShutdown()) {
                createScheduledThreadPool();
            }
            // A tracked task keeps its SheduledDetail and gets a new start delay and period. For
            // example, a task running every 1000 ms can first run after initialDelay and then
            // every 5000 ms. An untracked task is simply added.
            if (sheduledRunnableMap.containsKey(command)) {
                SheduledDetail sheduledDetail = sheduledRunnableMap.get(command);
                boolean isRemoved = scheduledThreadPoolExecutor.getQueue().remove(sheduledDetail.scheduledFuture);
                if (isRemoved) {
                    sheduledDetail.period = period;
                    addScheduledTask(command, initialDelay, sheduledDetail);
                    return true;
                }
                return false;
            }
            addScheduledTask(command, initialDelay, period);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Handler getMainThreadHandler() {
        return handler;
    }

    private void createFixedThreadPool() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past ten threads and extra tasks wait.
        fixedThreadPoolExecutor = new ThreadPoolExecutor(MAX_THREAD_COUNT, MAX_THREAD_COUNT, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private void createSingleThreadPool() {
        singleThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private void createScheduledThreadPool() {
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(MAX_SCHEDULED_THREAD_COUNT);
        // On SDK 21 and above, cancelled futures leave the queue at once instead of staying until
        // their delay ends.
        if (Build.VERSION.SDK_INT > 20) {
            scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        }
    }

}
