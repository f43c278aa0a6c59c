/*
 * Runs a graph of tasks framed by two anchor tasks: executing the start anchor reports the project
 * start, and executing the finish anchor reports its end. The Builder makes every added task lead
 * to the finish anchor and puts unplaced tasks behind the start anchor. Pre-task and after-task
 * edits go to the anchors, so another project can use this one as a single node.
 */
package com.lanrato.riversdk.core.igniter;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class Project extends Task implements OnProjectExecuteListener {
    private static final String TAG = "Project";
    private static final String DEFAULT_PROJECTNAME = "RiverProject";

    /**
     * Cleared by recycle once the project finishes.
     */
    private List<OnProjectExecuteListener> executeListeners = new ArrayList<>();
    private AnchorTask startTask;
    private AnchorTask finishTask;

    public Project() {
        super(DEFAULT_PROJECTNAME);
    }

    /**
     * Anchors are set only by the Builder, so a project made with new has none and does nothing
     * here.
     */
    @Override
    public void run() {
        if (startTask != null) {
            startTask.run();
        }
    }

    @Override
    public void execute() {

    }

    /**
     * Later tasks hang off the finish anchor, so they wait for the whole graph.
     */
    @Override
    protected void addAfterTask(Task task) {
        finishTask.addAfterTask(task);
    }

    @Override
    protected void addAfterTask(Task... tasks) {
        finishTask.addAfterTask(tasks);
    }

    @Override
    protected void removeAfterTask(Task task) {
        finishTask.removeAfterTask(task);
    }

    /**
     * Pre-tasks go before the start anchor and so before every task.
     */
    @Override
    protected void addPreTask(Task task) {
        startTask.addPreTask(task);
    }

    @Override
    protected void removePreTask(Task task) {
        startTask.removePreTask(task);
    }

    @Override
    public ArrayList<Task> getAfterTasks() {
        return finishTask.getAfterTasks();
    }

    @Override
    public ArrayList<Task> getPreTasks() {
        return startTask.getPreTasks();
    }

    /**
     * Whether anything follows the project is decided by the finish anchor.
     */
    @Override
    public boolean hasNext() {
        return finishTask.hasNext();
    }

    private void setStartTask(AnchorTask startTask) {
        this.startTask = startTask;
    }

    private void setFinishTask(AnchorTask finishTask) {
        this.finishTask = finishTask;
    }

    private void registerProjectExecuteListener(OnProjectExecuteListener listener) {
        executeListeners.add(listener);
    }

    /**
     * Called from the start anchor: it starts timing if a monitor is set, marks START, then tells
     * each listener.
     */
    @Override
    public void onPorjectExecuteStart() {
        LogHelper.i(TAG, this.getTaskName() + " onPorjectExecuteStart");
        if (monitor != null) {
            monitor.start(getTaskName());
        }
        switchState(TaskState.START);
        if (!executeListeners.isEmpty()) {
            for (OnProjectExecuteListener listener : executeListeners) {
                listener.onPorjectExecuteStart();
            }
        }
    }

    /**
     * Called from the finish anchor. Listeners are told before notifyFinished and recycle, since
     * recycle clears them.
     */
    @Override
    public void onPorjectExecuteFinished() {
        LogHelper.i(TAG, this.getTaskName() + " onPorjectExecuteFinished");
        if (monitor != null) {
            monitor.end(getTaskName());
        }
        switchState(TaskState.FINISHED);
        if (!executeListeners.isEmpty()) {
            for (OnProjectExecuteListener listener : executeListeners) {
                listener.onPorjectExecuteFinished();
            }
        }

        notifyFinished();
        recycle();
    }

    /**
     * Receives finishes from each task registered in addTask and from both anchors, forwarding
     * them to project listeners, then to the task-level listeners.
     */
    @Override
    public void onTaskFinished(Task task) {
        LogHelper.i(TAG, getTaskName() + "-" + task.getTaskName() + " onTaskFinished");
        if (!executeListeners.isEmpty()) {
            for (OnProjectExecuteListener listener : executeListeners) {
                listener.onTaskFinished(task);
            }
        }

        if (!taskExecuteListeners.isEmpty()) {
            for (OnTaskExecuteListener listener : taskExecuteListeners) {
                listener.onTaskFinished(task);
            }
        }
    }

    @Override
    protected void recycle() {
        super.recycle();
        executeListeners.clear();
    }

    /**
     * Does no work; isFirst picks whether execute reports project start or finish.
     */
    private static final class AnchorTask extends Task {
        private static final String TAG = "AnchorTask";
        private boolean isFirst;
        private OnProjectExecuteListener onProjectExecuteListener;

        public AnchorTask(String taskName, boolean isFirst, OnProjectExecuteListener onProjectExecuteListener) {
            super(taskName);
            this.isFirst = isFirst;
            this.onProjectExecuteListener = onProjectExecuteListener;
            registerTaskExecuteListener(onProjectExecuteListener);
        }

        @Override
        public void execute() {
            if (onProjectExecuteListener != null) {
                if (isFirst) {
                    onProjectExecuteListener.onPorjectExecuteStart();
                } else {
                    onProjectExecuteListener.onPorjectExecuteFinished();
                }
            }
        }

    }

    /**
     * preTask is the last added task; hadPosition says whether dependsOn already placed it.
     */
    public static final class Builder {
        private Project project;
        private AnchorTask startTask;
        private AnchorTask finishTask;
        private TaskExecuteMonitor monitor;
        private boolean hadPosition;
        private Task preTask;

        public Builder() {
            init();
        }

        /**
         * Fresh project and anchors for every build; all tasks share one monitor.
         */
        private void init() {
            project = new Project();
            startTask = new AnchorTask("StartTask", true, project);
            finishTask = new AnchorTask("FinishTask", false, project);
            project.setStartTask(startTask);
            project.setFinishTask(finishTask);
            monitor = new TaskExecuteMonitor();
            hadPosition = false;
            preTask = null;
        }

        public Builder setProjectName(String projectName) {
            project.setTaskName(projectName);
            return this;
        }

        public Builder registerProjectExecuteListener(OnProjectExecuteListener listener) {
            project.registerProjectExecuteListener(listener);
            return this;
        }

        /**
         * Example: addTask(A).addTask(B).dependsOn(A).build() links Start→A when B arrives, links
         * A→B with A→Finish removed, and links B→Finish. Build does not link B to Start because
         * hadPosition is set.
         */
        public Builder addTask(Task task) {
            addToRoot();

            //在Project中，任意任务都是为了衔接到最后一个任务的
            task.addAfterTask(finishTask);

            task.registerTaskExecuteListener(project);
            task.setMonitor(monitor);
            hadPosition = false;
            preTask = task;
            return this;
        }

        /**
         * Makes the last added task follow the given one, dropping the given task's direct link to
         * the finish anchor. It has no effect before the first addTask.
         */
        public Builder dependsOn(Task task) {
            if (preTask != null) {
                task.addAfterTask(preTask);
                task.removeAfterTask(finishTask);
                hadPosition = true;
            }
            return this;
        }

        /**
         * Null entries are skipped, and a null or empty array changes nothing.
         */
        public Builder dependsOn(Task... tasks) {
            if (preTask != null && tasks != null && tasks.length > 0) {
                for (Task task : tasks) {
                    if (task != null) {
                        task.addAfterTask(preTask);
                        task.removeAfterTask(finishTask);
                        hadPosition = true;
                    }
                }
            }
            return this;
        }

        /**
         * The last added task follows the other project's finish anchor.
         */
        public Builder dependsOn(Project project) {
            if (preTask != null && project != null) {
                project.addAfterTask(preTask);
                hadPosition = true;
            }
            return this;
        }

        /**
         * Gives an unplaced task the start anchor as its predecessor.
         */
        private void addToRoot() {
            if (!hadPosition && preTask != null) {
                startTask.addAfterTask(preTask);
            }
        }

        public Project build() {
            //如果前一个preTask为null，认为上一次的调用addTask步骤，已经在addAfterTask给这个任务添加了finishTask，
            //所以这里将finishTask给preTask赋值即可。
            if (preTask == null) {
                // With no tasks, this makes addToRoot link Start→Finish, so the project still
                // starts and finishes.
                preTask = finishTask;
            }

            //针对使用一个Builder构造多个Project的情况，需要在build的完成将startTask增加到上一个preTask后面
            addToRoot();

            Project newPorject = project;

            /* 因为构造一个新的Project必须再次调用init函数，否则直接使用可能存在以下问题。
			 * 1. 使用同一个Builder的时候，创建的Project中会保存之前的任务
			 * 2. 不同的Builder用来创建Project，Project中也会共用之前的任务
			 */
            init();

            return newPorject;
        }
    }

}
