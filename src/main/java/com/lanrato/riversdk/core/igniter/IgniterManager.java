package com.lanrato.riversdk.core.igniter;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a graph of tasks. Tasks with no pending predecessor start in the run queue, and each
 * finished task releases its successors. One queued task is dispatched per finish event, so
 * independent queued tasks run one after another rather than all at once.
 */
public class IgniterManager implements OnTaskExecuteListener {
    private static final String TAG = "IgniterManager";

    private List<OnTaskExecuteListener> executeListeners = new ArrayList<>();
    private AtomicBoolean hasPosition = new AtomicBoolean(false);
    private ConcurrentLinkedQueue<Task> runQueue = new ConcurrentLinkedQueue<>();
    private List<Task> waitedQueue = new ArrayList<>();
    private ConcurrentHashMap<String, Task> allTasks = new ConcurrentHashMap<>();

    private Task preTask;
    private TaskExecuteMonitor monitor = new TaskExecuteMonitor();

    /**
     * Static, so one init call serves every instance created afterwards.
     */
    private static Context context;
    private static volatile boolean hasInit = false;

    /**
     * 必须在使用之前进行初始化
     *
     * @param cxt
     */
    public static void init(Context cxt) {
        // A null context leaves the manager uninitialised, so createInstance keeps throwing.
        if (cxt == null) {
            return;
        }
        context = cxt;
        hasInit = true;
    }

    public static IgniterManager createInstance() {
        if (!hasInit) {
            throw new RuntimeException("must call IgniterManager.init first!!");
        }
        return new IgniterManager();
    }

    private IgniterManager() {
    }

    public IgniterManager addTask(Task task) {
        if (task == null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }

        // Queues the previous task before preTask is replaced, unless a dependsOn call already
        // gave it a predecessor.
        addToQueue();

        task.registerTaskExecuteListener(this);
        task.setMonitor(monitor);

        // The new task has no predecessor yet. A later dependsOn sets this flag to keep it out of
        // the initial run queue.
        hasPosition.set(false);
        preTask = task;
        allTasks.put(task.getTaskName(), task);

        return this;
    }

    public IgniterManager dependsOn(Task task) {
        if (preTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        if (task == null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }

        // contains checks map values, so this passes only for a task still registered. Tasks are
        // removed from allTasks when they finish.
        if (!allTasks.contains(task)) {
            LogHelper.e(TAG, "the dependsOn task is finished!!!");
            return this;
        }

        // A finished task would never release preTask, so no edge is added and preTask is queued
        // at start instead.
        if (!task.isFinished()) {
            task.addAfterTask(preTask);
            hasPosition.set(true);
        }
        return this;
    }

    public IgniterManager dependsOn(Task... tasks) {

        if (preTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        if (tasks == null || tasks.length == 0) {
            LogHelper.e(TAG, "target tasks is empty!!!");
            return this;
        }

        for (Task task : tasks) {
            if (task == null || !allTasks.contains(task)) {
                LogHelper.e(TAG, "the dependsOn task is null or finished!!!");
                continue;
            }
            if (!task.isFinished()) {
                task.addAfterTask(preTask);
                hasPosition.set(true);
            }
        }
        return this;
    }


    public IgniterManager dependsOn(String taskName) {
        if (preTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        if (TextUtils.isEmpty(taskName) || !allTasks.containsKey(taskName)) {
            LogHelper.e(TAG, "taskName is null or target task finished!!!");
            return this;
        }

        Task task = allTasks.get(taskName);
        // Same rule as above: only an unfinished task can later release preTask.
        if (!task.isFinished()) {
            task.addAfterTask(preTask);
            hasPosition.set(true);
        }
        return this;
    }

    private void addToQueue() {
        // 如果preTask没有添加到runQueue，等待执行
        if (!hasPosition.get() && preTask != null) {
            waitedQueue.add(preTask);
        }
    }

    /**
     * Flushes the last added task and moves every task without a predecessor into the run queue.
     * It then dispatches only the first; the rest run as earlier tasks finish.
     */
    public void start() {
        addToQueue();
        runQueue.addAll(waitedQueue);
        waitedQueue.clear();
        preTask = null;
        dispatchTask();
    }

    /**
     * Dispatches at most one task per call, on the main thread or the executor depending on
     * runOnUiThread.
     */
    private void dispatchTask() {
        if (!runQueue.isEmpty()) {
            Task task = runQueue.poll();
            if (task != null) {
                if (task.runOnUiThread()) {
                    SDKExecutorService.getInstance().executeInMainThread(task);
                } else {
                    SDKExecutorService.getInstance().execute(task);
                }
            }
        }
    }

    /**
     * Same steps as start, for tasks added after start was called.
     */
    public void refresh() {
        addToQueue();
        runQueue.addAll(waitedQueue);
        waitedQueue.clear();
        preTask = null;
        dispatchTask();
    }

    /**
     * 根据taskName查找未执行的Task
     *
     * @param taskName
     * @return
     */
    public Task findTaskByTaskName(String taskName) {
        if (!TextUtils.isEmpty(taskName) && allTasks.containsKey(taskName)) {
            return allTasks.get(taskName);
        } else {
            return null;
        }
    }

    public void registerTaskExecuteListener(OnTaskExecuteListener listener) {
        executeListeners.add(listener);
    }

    public void unregisterTaskExecuteListener(OnTaskExecuteListener listener) {
        if (listener != null && executeListeners.contains(listener)) {
            executeListeners.remove(listener);
        }
    }

    /**
     * Called on the finishing task's thread. Listeners run first, then the task leaves allTasks so
     * it can no longer be found or depended on.
     */
    @Override
    public void onTaskFinished(Task task) {
        LogHelper.e(TAG, "onTaskFinished task=" + task.getTaskName());
        if (!executeListeners.isEmpty()) {
            for (OnTaskExecuteListener listener : executeListeners) {
                listener.onTaskFinished(task);
            }
        }

        if (allTasks.containsKey(task.getTaskName())) {
            allTasks.remove(task.getTaskName());
        }

        if (task.hasNext()) {
            // Successors are sorted before release, so their order in the run queue follows that
            // sort.
            IgniterUtils.sortTaskList(task.getAfterTasks());
            for (Task targetTask : task.getAfterTasks()) {
                onPreTaskFinished(task, targetTask);
            }
        }

        dispatchTask();
    }

    /**
     * Synchronized because tasks finishing on different threads may release the same successor. A
     * successor is queued once, when its last predecessor is removed. One whose preTasks list is
     * already empty is never queued here.
     */
    public synchronized void onPreTaskFinished(Task preTask, Task afterTask) {
        if (!afterTask.getPreTasks().isEmpty()) {
            afterTask.getPreTasks().remove(preTask);
            if (afterTask.getPreTasks().isEmpty()) {
                runQueue.offer(afterTask);
            }
        }
    }

    protected void recycle() {
        executeListeners.clear();
        allTasks.clear();
        runQueue.clear();
    }
}
