/*
 * Serializes purchase tasks so that one runs while the others wait in arrival order: submitTask
 * starts a task at once when nothing is running and otherwise queues it. runTask swaps the
 * action's listener for a proxy whose success, error, cancel and failure callbacks pass the result
 * on to the caller's listener and then call onTaskFinished, which clears runningTask and
 * dispatches the next queued task. scheduleTimeoutCheck posts a delayed check on the main thread.
 * If that task is still waiting when the check runs, the running task is failed and the waiting
 * task moves to the queue tail. Activity results, cancel events and backgrounding are forwarded to
 * the running task's callbacks, and backgrounding also disposes that task.
 */
package com.lanrato.riversdk.purchase3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.purchase.listener.ActivityResultListener;
import com.lanrato.riversdk.purchase.listener.BackgroundListener;
import com.lanrato.riversdk.purchase.listener.CancelListener;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 支付等待队列，保证同一时间只有一个支付
 */
public class PurchaseTaskPool implements BackgroundListener, CancelListener, ActivityResultListener {

    private static final String TAG = "PurchaseTaskPool";

    /**
     * Tasks submitted while another runs, polled from the head in arrival order by
     * dispatchNextTask.
     */
    private final ConcurrentLinkedQueue<PurchaseTask> waitingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Null means idle; submitTask uses this to decide between running a task now and queueing it.
     */
    private volatile PurchaseTask runningTask; // 正在执行的任务
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile PurchaseTaskPool instance;

    private PurchaseTaskPool() {
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static PurchaseTaskPool getInstance() {
        if (null == instance) {
            synchronized (PurchaseTaskPool.class) {
                if (null == instance) {
                    instance = new PurchaseTaskPool();
                }
            }
        }
        return instance;
    }

    /**
     * 处理等待超时
     * 1、等待的任务移动到队列尾部；
     * 2、丢弃当前正在支付的任务，触发支付回调--failure
     */
    private synchronized void handleTaskTimeout(PurchaseTask nextTask) {

        if (null == nextTask) {
            return;
        }

        // 1、等待队列移除，加入队列尾部
        waitingQueue.remove(nextTask);
        waitingQueue.add(nextTask);

        // 2、丢弃当前正在执行的任务
        if (null != runningTask) {
            LogHelper.w(TAG, "PurchaseTask[" + runningTask.getName() + "] force finishing!!");

            PurchaseListener listener = runningTask.getAction().getPurchaseListener();
            if (listener instanceof ProxyPurchaseListener) {
                ((ProxyPurchaseListener) listener).onFailure(0, "timeout!!force finishing.");
                ((ProxyPurchaseListener) listener).forceFinished();
            } else {
                listener.onFailure(0, "timeout!!force finishing.");
            }
        } else {
            dispatchNextTask();
        }
    }

    private void onTaskFinished(PurchaseTask finishedTask) {
        if (null == finishedTask) {
            LogHelper.i(TAG, "onFinished but PurchaseTask is null!!");
            return;
        }

        LogHelper.i(TAG, "PurchaseTask[" + finishedTask.getName() + "] finished!!");

        // Re-initializes the finished action against the application before any other task is
        // dispatched.
        finishedTask.getAction().initialize(RiverSDKApplicationProxy.getApplication());

        // A late callback from a task that is no longer running does not advance the queue.
        if (null == runningTask || finishedTask.equals(runningTask)) {
            runningTask = null;
            dispatchNextTask();
        }
    }

    /**
     * runningTask is set before the task starts, so submissions made while it runs are queued.
     */
    private void runTask(PurchaseTask nextTask) {
        LogHelper.i(TAG, "PurchaseTask[" + nextTask.getName() + "] run!!");
        runningTask = nextTask;

        PurchaseAction action = nextTask.getAction();
        // 使用代理的监听器，在监听里面去回调 onTaskFinished()
        PurchaseListener purchaseListener = action.getPurchaseListener();
        ProxyPurchaseListener proxyPurchaseListener = new ProxyPurchaseListener(nextTask, purchaseListener);
        action.setPurchaseListener(proxyPurchaseListener);

        // The task chooses whether it runs on a worker thread or the UI thread; both go through
        // TaskExecutor.
        if (nextTask.runOnWorkThread()) {
            TaskExecutor.getInstance().executeOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    nextTask.run();
                }
            });
        } else {
            TaskExecutor.getInstance().executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nextTask.run();
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null != runningTask && null != runningTask.getOnPurchaseActivityLifeCycleCallback()) {
            LogHelper.d(TAG, "onActivityResult runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseActivityLifeCycleCallback().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAppIntoBackground(Context context) {
        if (null != runningTask && null != runningTask.getOnPurchaseAppStatusCallback()) {
            LogHelper.d(TAG, "onAppIntoBackground runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseAppStatusCallback().onAppIntoBackground(context);
            // After the task's own background callback runs, it is disposed by name, which fails
            // it if its action has not finished.
            disposeTask(runningTask.getName());
        }
    }

    @Override
    public void onCancel() {
        if (null != runningTask && null != runningTask.getOnPurchaseCancelCallback()) {
            LogHelper.d(TAG, "onCancel runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseCancelCallback().onCancel();
        }
    }

    // 派发下一个任务
    private void dispatchNextTask() {
        if (!waitingQueue.isEmpty()) {
            // poll can still return null if another thread emptied the queue after the isEmpty
            // check, hence the null test.
            PurchaseTask nextTask = waitingQueue.poll();
            if (null != nextTask) {
                LogHelper.i(TAG, "dispatchTask[" + nextTask.getName() + "] ready to run!!");
                submitTask(nextTask);
            }
        } else {
            LogHelper.i(TAG, "dispatchTask the queue is empty!!");
        }
    }

    /**
     * 终止支付任务（用于非正常流程处理，比如app进入后台）
     */
    public void disposeTask(String taskName) {
        if (StringUtils.isEmpty(taskName)) {
            LogHelper.w(TAG, "disposeTask but taskName is empty!!");
            return;
        }
        LogHelper.i(TAG, "disposeTask taskName=" + taskName);

        LogHelper.i(TAG, "runningTask=" + (null == runningTask ? "NULL" : runningTask.getName()));
        if (null == runningTask || !runningTask.getName().equals(taskName)) {
            LogHelper.w(TAG, "runningTask is null!! or taskName not match\uff01\uff01");
            return;
        }

        // 支付未结束时被终止，强制结束并回调失败
        PurchaseAction action = runningTask.getAction();
        if (null != action && !action.isFinished()) {
            LogHelper.i(TAG, "purchase met exception!! force finish and callback onCancel!!");
            action.finish();

            PurchaseListener listener = action.getPurchaseListener();
            if (null != listener) {
                // Sent before forceFinished, so a proxy still forwards this failure to the caller;
                // marking it forced afterwards turns any later store callback for this task into a
                // logged no-op.
                listener.onFailure(10003, "app into background"); // 异常断单
            }

            if (listener instanceof ProxyPurchaseListener) {
                ((ProxyPurchaseListener) listener).forceFinished();
            }
            // 取消流程
            action.setCancelled(true);

            // 继续派发
            runningTask = null;
            dispatchNextTask();
        }
    }

    /**
     * 提交一个支付任务
     */
    public synchronized void submitTask(PurchaseTask newTask) {

        if (null == newTask) {
            LogHelper.e(TAG, "PurchaseTask is null!!");
            return;
        }

        if (null == runningTask) {
            runTask(newTask);
        } else {
            waitingQueue.offer(newTask);
            LogHelper.e(TAG, "PurchaseTask[" + runningTask.getName() + "] is running!!");

            LogHelper.e(TAG, "PurchaseTask[" + newTask.getName() + "] add waitingQueue!!");
        }
    }

    /**
     * 延迟5S，检查该任务是否仍在队列中等待
     */
    public void scheduleTimeoutCheck(PurchaseTask task) {

        // Runs on the main looper after TIMEOUT_MS, 5000 ms.
        mainHandler.postDelayed(new TaskTimeoutChecker(task), TaskTimeoutChecker.TIMEOUT_MS);
    }

    private class TaskTimeoutChecker implements Runnable {

        /**
         * A weak reference keeps the pending delayed runnable from holding the task alive; if the
         * task is collected, the check does nothing.
         */
        private WeakReference<PurchaseTask> taskRef;
        public static final int TIMEOUT_MS = 5 * 1000;

        public TaskTimeoutChecker(PurchaseTask task) {
            this.taskRef = new WeakReference<>(task);
        }

        @Override
        public void run() {

            try {
                if (null == taskRef || null == taskRef.get()) {
                    return;
                }

                // 是否正在执行
                if (taskRef.get().equals(runningTask)) {
                    return;
                }

                // 是否还在队列中等待
                if (!waitingQueue.contains(taskRef.get())) {
                    return;
                }

                // 丢弃正在执行的支付，此任务移动到队列尾部
                handleTaskTimeout(taskRef.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wraps the caller's listener so that each terminal callback also drives the queue through
     * onTaskFinished.
     */
    private class ProxyPurchaseListener implements PurchaseListener {

        private PurchaseListener listener;
        private PurchaseTask task;
        /**
         * Once set, every callback only logs and is neither forwarded nor allowed to finish the
         * task again.
         */
        private boolean forced = false;
        public ProxyPurchaseListener(PurchaseTask task, PurchaseListener listener) {
            this.listener = listener;
            this.task = task;
        }

        public void forceFinished() {
            forced = true;
        }

        @Override
        public void onSuccess(Object object) {
            if (forced) {
                if (null != task) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onSuccess");
                }
                return;
            }

            if (null != listener) {
                listener.onSuccess(object);
            }

            onTaskFinished(task);
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map map) {
            if (forced) {
                if (null != task) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onError code=" + errorCode + " msg=" + errorMsg);
                }
                return;
            }

            if (null != listener) {
                listener.onError(errorCode, errorMsg, map);
            }

            onTaskFinished(task);
        }

        @Override
        public void onCancel() {
            if (forced) {
                if (null != task) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onCancel");
                }
                return;
            }

            if (null != listener) {
                listener.onCancel();
            }

            onTaskFinished(task);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            if (forced) {
                if (null != task) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onFailure code=" + errorCode + " msg=" + errorMsg);
                }
                return;
            }

            if (null != listener) {
                listener.onFailure(errorCode, errorMsg);
            }

            onTaskFinished(task);
        }
    }
}
