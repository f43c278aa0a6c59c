/*
 * A Runnable node in a task dependency graph. addAfterTask links two tasks both ways: the
 * successor goes into this task's afterTasks, and this task goes into the successor's preTasks.
 * run applies the thread priority and moves taskState from START through RUNNING to FINISHED
 * around the subclass's execute, reporting start and end to an optional monitor. It then calls the
 * listeners and clears both lists, so the links last only until the task has run.
 */
package com.lanrato.riversdk.task;

import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTask implements Runnable {
    private static final String TAG = "BaseTask";
    /**
     * Tasks this one waits on. Only addPreTask fills it, and that is called from the other task's
     * addAfterTask, so it mirrors their afterTasks.
     */
    private volatile ArrayList<BaseTask> preTasks = new ArrayList();
    private volatile ArrayList<BaseTask> afterTasks = new ArrayList();
    /**
     * run applies this to the current thread unless runOnUiThread is set.
     */
    private int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
    private int taskPriority = TaskPriority.NORMAL;
    private boolean runOnUiThread = false;
    /**
     * Atomic so that isFinished, called from other threads, sees the latest state set by run.
     */
    private AtomicInteger taskState = new AtomicInteger(TaskState.START);

    protected List<OnTaskExecuteListener> taskExecuteListeners = new ArrayList<>();
    protected TaskExecuteMonitor monitor;

    private String taskName;

    public static final class TaskPriority {
        public static final int MIN = 1;
        public static final int NORMAL = 2;
        public static final int MAX = 3;
        /**
         * Equals 4, one step above MAX.
         */
        public static final int SUPER = MAX + 1;
    }

    public static final class TaskState {
        public static final int START = 0;
        public static final int RUNNING = 1;
        public static final int FINISHED = 2;
    }

    /**
     * 构造一个任务
     *
     * @param taskName
     */
    public BaseTask(String taskName) {
        this(taskName, TaskPriority.NORMAL, false);
    }

    public BaseTask(String taskName, int priority, boolean runOnUiThread) {
        // Stored as given; nothing checks it against the TaskPriority range.
        this.taskPriority = priority;
        this.taskName = taskName;
        this.runOnUiThread = runOnUiThread;
    }

    public boolean runOnUiThread() {
        return runOnUiThread;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public void setThreadPriority(int priority) {
        this.threadPriority = priority;
    }

    public int getTaskPriority() {
        return taskPriority;
    }

    public void setMonitor(TaskExecuteMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * After A.addAfterTask(B), B is in A's afterTasks and A is in B's preTasks. Duplicates are not
     * filtered here, so the caller checks contains before linking.
     */
    protected synchronized void addAfterTask(BaseTask task) {
        if (task != null) {
            afterTasks.add(task);
            task.addPreTask(this);
        }
    }

    protected synchronized void addAfterTask(BaseTask... tasks) {
        if (tasks == null || tasks.length == 0) {
            return;
        }

        for (BaseTask task : tasks) {
            addAfterTask(task);
        }
    }

    /**
     * Undoes both halves of addAfterTask. A null or unlinked task is ignored.
     */
    protected synchronized void removeAfterTask(BaseTask task) {
        if (task == null || (!afterTasks.contains(task))) {
            return;
        }
        afterTasks.remove(task);
        task.removePreTask(this);
    }

    protected synchronized void addPreTask(BaseTask task) {
        preTasks.add(task);
    }

    protected synchronized void removePreTask(BaseTask task) {
        if (task == null || (!preTasks.contains(task))) {
            return;
        }
        preTasks.remove(task);
    }

    public void registerTaskExecuteListener(OnTaskExecuteListener listener) {
        taskExecuteListeners.add(listener);
    }

    /**
     * Runs on the dispatcher's thread and applies threadPriority to that thread unless the task runs
     * on the UI thread. The state ends at
     * FINISHED even though the monitor start comes after START.
     */
    @Override
    public void run() {
        String originalName = Thread.currentThread().getName();

        LogHelper.d(TAG, getTaskName() + " run on thread[" + originalName + "]");

        if (!runOnUiThread) {
            Process.setThreadPriority(threadPriority);
        }
        switchState(TaskState.START);
        if (monitor != null) {
            monitor.start(getTaskName());
        }
        switchState(TaskState.RUNNING);
        execute();
        switchState(TaskState.FINISHED);
        if (monitor != null) {
            monitor.end(getTaskName());
        }

        // Listeners run after the state is FINISHED and before recycle, so they see isFinished
        // true and can still read getAfterTasks.
        notifyFinished();
        recycle();
    }

    public abstract void execute();

    /**
     * True while at least one successor is linked; after run, recycle makes it false.
     */
    public synchronized boolean hasNext() {
        return (afterTasks.size() > 0) ? true : false;
    }

    protected void switchState(int status) {
        this.taskState.set(status);
    }

    public boolean isFinished() {
        return taskState.get() == TaskState.FINISHED;
    }

    protected void recycle() {
        // Clears only this task's own lists; other tasks' lists may still refer to this one.
        afterTasks.clear();
        preTasks.clear();
    }

    protected void notifyFinished() {
        // Listeners are called on the thread that ran the task, in the order they were registered.
        if (!taskExecuteListeners.isEmpty()) {
            for (OnTaskExecuteListener listener : taskExecuteListeners) {
                listener.onTaskFinished(this);
            }
        }
    }

    public ArrayList<BaseTask> getPreTasks() {
        // Returns the live list, which recycle clears after run.
        return preTasks;
    }

    public ArrayList<BaseTask> getAfterTasks() {
        return afterTasks;
    }
}
