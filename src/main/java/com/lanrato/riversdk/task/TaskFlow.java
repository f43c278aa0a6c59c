package com.lanrato.riversdk.task;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a graph of tasks for the shared {@link TaskScheduler}. Each addTask names the task that
 * the following dependsOn calls apply to. Tasks are registered by name as they are added, so a
 * flow can depend on, or look up, unfinished tasks of other flows. start hands the flow's tasks to
 * the scheduler, which runs each one once every task it depends on has finished.
 */
public class TaskFlow {
    private static final String TAG = "TaskFlow";

    private final TaskScheduler scheduler;
    /**
     * Tasks added since the last start, each once. start hands them over and empties the list.
     */
    private final List<BaseTask> flowTasks = new ArrayList<>();

    /**
     * The task that dependsOn calls attach to. It is null before the first addTask and again after
     * start.
     */
    private BaseTask preTask;

    public TaskFlow(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public TaskFlow addTask(BaseTask task) {
        if (task == null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }

        // Registered at once, not at start, so other flows can find this task by name and depend
        // on it before this flow starts.
        scheduler.register(task);
        if (!flowTasks.contains(task)) {
            flowTasks.add(task);
        }
        // The following dependsOn calls make this task wait for the tasks they name.
        preTask = task;

        return this;
    }

    public TaskFlow dependsOn(BaseTask task) {
        if (preTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        if (task == null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }

        // Held across the check and the link, so the task cannot finish in between and leave
        // preTask waiting on a task that will never release it.
        synchronized (scheduler) {
            link(task);
        }
        return this;
    }

    public TaskFlow dependsOnAll(BaseTask... tasks) {

        if (preTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        if (tasks == null || tasks.length == 0) {
            LogHelper.e(TAG, "target tasks is empty!!!");
            return this;
        }

        // One lock spans the whole loop, so no task in the array can finish between its check and
        // its link.
        synchronized (scheduler) {
            for (BaseTask task : tasks) {
                if (task == null) {
                    LogHelper.e(TAG, "the dependsOn task is null or finished!!!");
                    continue;
                }
                link(task);
            }
        }
        return this;
    }


    public TaskFlow dependsOnName(String taskName) {
        if (preTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        // An empty name skips the lookup. An unknown or finished name only logs, and no link is
        // made.
        BaseTask task = TextUtils.isEmpty(taskName) ? null : scheduler.findTask(taskName);
        if (task == null) {
            LogHelper.e(TAG, "taskName is null or target task finished!!!");
            return this;
        }

        synchronized (scheduler) {
            link(task);
        }
        return this;
    }

    /**
     * Only a registered task that has not finished can later release preTask. A finished one
     * adds no link, so preTask does not wait for it.
     */
    private void link(BaseTask task) {
        // A task depending on itself would never be released.
        if (task == preTask) {
            return;
        }
        if (!scheduler.isRegistered(task) || task.isFinished()) {
            LogHelper.e(TAG, "the dependsOn task " + task.getTaskName() + " is finished!!!");
            return;
        }
        // Keeps one edge per pair, so each dependency appears once in preTask's preTasks.
        if (!task.getAfterTasks().contains(preTask)) {
            task.addAfterTask(preTask);
        }
    }

    /**
     * Hands every task added since the last start to the scheduler. A task whose dependencies
     * have all finished runs now; the others run as their last dependency finishes. Each task
     * runs once, however often start is called.
     */
    public void start() {
        // Copied before clearing, so later addTask calls never reach the list the scheduler got.
        List<BaseTask> tasks = new ArrayList<>(flowTasks);
        flowTasks.clear();
        preTask = null;
        scheduler.submit(tasks);
    }

    /**
     * 根据taskName查找未执行完的Task，也包括其他TaskFlow中添加的Task
     *
     * @param taskName
     * @return
     */
    public BaseTask getTask(String taskName) {
        // Returns null for an empty name without asking the scheduler.
        if (TextUtils.isEmpty(taskName)) {
            return null;
        }
        return scheduler.findTask(taskName);
    }
}
