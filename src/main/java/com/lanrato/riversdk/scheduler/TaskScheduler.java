package com.lanrato.riversdk.scheduler;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.task.OnTaskExecuteListener;
import com.lanrato.riversdk.task.TaskExecuteMonitor;
import com.lanrato.riversdk.task.TaskFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the task graphs built by every {@link TaskFlow}. Unfinished tasks are registered here by
 * name, so flows can depend on each other's tasks. A submitted task runs once all the tasks it
 * depends on have finished: on the main thread or on the SDK executor, as the task asks. Each
 * finished task releases its successors.
 */
public class TaskScheduler implements OnTaskExecuteListener {
    private static final String TAG = "TaskScheduler";

    /**
     * volatile so the double-checked lock never hands out a half-built scheduler.
     */
    private static volatile TaskScheduler instance;

    /**
     * Registered tasks that have not finished, by name. A later task with the same name replaces
     * the earlier one here.
     */
    private final Map<String, BaseTask> allTasks = new HashMap<>();
    /**
     * Started tasks still waiting for a dependency.
     */
    private final Set<BaseTask> waitingTasks = new HashSet<>();
    /**
     * Tasks handed to a thread and not finished yet.
     */
    private final Set<BaseTask> runningTasks = new HashSet<>();

    private final TaskExecuteMonitor monitor = new TaskExecuteMonitor();

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    private TaskScheduler() {
    }

    public TaskFlow createTaskFlow() {
        return new TaskFlow(this);
    }

    /**
     * Registers the task under its name and listens for its end. Registering a task twice does
     * nothing more.
     */
    public synchronized void register(BaseTask task) {
        // A task that already waits or runs is left alone, even if a newer task has taken its
        // name.
        if (task == null || isRegistered(task) || waitingTasks.contains(task) || runningTasks.contains(task)) {
            return;
        }
        // A finished task is logged and refused; it gets no listener and no monitor.
        if (task.isFinished()) {
            LogHelper.e(TAG, "the task " + task.getTaskName() + " is finished!!!");
            return;
        }
        task.registerTaskExecuteListener(this);
        task.setMonitor(monitor);
        // An unnamed task still gets the listener and the monitor, but findTask cannot return it.
        if (!TextUtils.isEmpty(task.getTaskName())) {
            allTasks.put(task.getTaskName(), task);
        }
    }

    public synchronized boolean isRegistered(BaseTask task) {
        // Compares by identity: once a later task with the same name is registered, this one
        // reports false.
        return task != null && !TextUtils.isEmpty(task.getTaskName()) && allTasks.get(task.getTaskName()) == task;
    }

    /**
     * The registered task with this name that has not finished, or null.
     */
    public synchronized BaseTask findTask(String taskName) {
        if (TextUtils.isEmpty(taskName)) {
            return null;
        }
        return allTasks.get(taskName);
    }

    /**
     * Starts the given tasks. Those without unfinished dependencies run now; the rest wait.
     * A task that already runs, waits or has finished is left as it is.
     */
    public synchronized void submit(List<BaseTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        List<BaseTask> readyTasks = new ArrayList<>();
        for (BaseTask task : tasks) {
            // Finished, waiting and running tasks are skipped, so submitting a list twice never
            // runs a task twice.
            if (task == null || task.isFinished() || waitingTasks.contains(task) || runningTasks.contains(task)) {
                continue;
            }
            // Pre-tasks hold only unfinished dependencies, because onTaskFinished removes each
            // finished one.
            if (task.getPreTasks().isEmpty()) {
                readyTasks.add(task);
            } else {
                waitingTasks.add(task);
            }
        }
        dispatchTasks(readyTasks);
    }

    /**
     * Called on the finishing task's thread, before the task clears its links. The task leaves
     * the registry, so it can no longer be found or depended on, and each started successor whose
     * last dependency this was is run.
     */
    @Override
    public synchronized void onTaskFinished(BaseTask task) {
        LogHelper.d(TAG, "onTaskFinished task=" + task.getTaskName());
        runningTasks.remove(task);
        // The name is removed only while it still points to this task, so a newer task with that
        // name stays findable.
        if (!TextUtils.isEmpty(task.getTaskName()) && allTasks.get(task.getTaskName()) == task) {
            allTasks.remove(task.getTaskName());
        }

        List<BaseTask> readyTasks = new ArrayList<>();
        for (BaseTask afterTask : task.getAfterTasks()) {
            // Each finished dependency leaves the successor's list; the successor becomes ready
            // when that list is empty.
            afterTask.getPreTasks().remove(task);
            // A successor whose flow has not started yet stays registered; its start runs it.
            if (afterTask.getPreTasks().isEmpty() && waitingTasks.remove(afterTask)) {
                readyTasks.add(afterTask);
            }
        }
        dispatchTasks(readyTasks);
    }

    /**
     * Higher task priority is handed out first, on the main thread or the executor depending on
     * runOnUiThread.
     */
    private void dispatchTasks(List<BaseTask> readyTasks) {
        // Highest priority first, e.g. 5 before 1; Integer.compare avoids the overflow a
        // subtraction could hit, and a stable sort keeps equal priorities in list order.
        Collections.sort(readyTasks, new Comparator<BaseTask>() {
            @Override
            public int compare(BaseTask first, BaseTask second) {
                return Integer.compare(second.getTaskPriority(), first.getTaskPriority());
            }
        });
        for (BaseTask task : readyTasks) {
            // Marked running before the hand-off. All callers hold this scheduler's lock, so
            // onTaskFinished cannot remove the task before the loop ends.
            runningTasks.add(task);
            if (task.runOnUiThread()) {
                SDKExecutorService.getInstance().executeInMainThread(task);
            } else {
                SDKExecutorService.getInstance().execute(task);
            }
        }
    }
}
