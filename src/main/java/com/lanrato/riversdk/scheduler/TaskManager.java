package com.lanrato.riversdk.scheduler;

import com.lanrato.riversdk.task.TaskQueue;

/**
 * Gives out task queues over the shared {@link TaskScheduler}, so their tasks can be found by name
 * from any TaskFlow.
 */
public class TaskManager {

    /**
     * volatile so the double-checked lock never hands out a half-built manager.
     */
    private static volatile TaskManager instance;

    private TaskQueue queue;

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    private TaskManager() {
    }

    /**
     * A new queue: its tasks run one after another in the order added.
     */
    public TaskQueue newChain() {
        // Every queue made here shares the one TaskScheduler, so tasks in different queues can
        // depend on each other.
        return new TaskQueue(TaskScheduler.getInstance());
    }

    /**
     * The manager's own queue, shared by every caller, so tasks added through it run one after
     * another across calls.
     */
    public synchronized TaskQueue getQueue() {
        // Created under the lock, so callers arriving together all get the same queue.
        if (queue == null) {
            queue = newChain();
        }
        return queue;
    }
}
