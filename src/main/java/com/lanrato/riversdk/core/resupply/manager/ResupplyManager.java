/*
 * Coordinates resupply of purchase requests through a process-wide singleton that owns a
 * QueueManager of ResupplyTask objects. At start, initSync or init loads every saved
 * ResupplyPurchaseInfo from PurchaseFileUtils into the queue as REINGAME tasks.
 * showReInGameResupplyDialog later asks the user to confirm and then starts every queued task. For
 * a single purchase, showPurchaseResupplyDialog clears the queue, inserts a PURCHASE task at the
 * front and saves it. On confirmation it runs the task with a callback that routes success,
 * failure and cancel to the stored OnContactServiceAction, and a final failure ends in a
 * contact-service reminder dialog.
 */
package com.lanrato.riversdk.core.resupply.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import java.util.List;

import org.json.JSONObject;

public class ResupplyManager {

    public static final String TAG = "ResupplyManager";

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ResupplyManager instance;

    /**
     * Shared by both flows. showPurchaseDialog clears it, so pending REINGAME tasks are dropped
     * when a purchase resupply starts.
     */
    private QueueManager mQueueManager = new QueueManager();

    /**
     * Holds the listener from the latest showPurchaseResupplyDialog call. Task callbacks read this
     * field when they fire, so a later call redirects the results of an earlier one.
     */
    private OnContactServiceAction<JSONObject> mAction;

    private ResupplyManager() {

    }

    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reads all saved purchase files on the calling thread while holding the manager lock. Each
     * file becomes a REINGAME task appended to the queue, so the queue is filled by the time this
     * returns.
     */
    public synchronized void initSync(Context context) {
        List<ResupplyPurchaseInfo> purchaseInfoList = PurchaseFileUtils.getAllPurchaseInfo(context);
        if (purchaseInfoList != null && purchaseInfoList.size() > 0) {
            for (ResupplyPurchaseInfo purchaseInfo : purchaseInfoList) {
                ResupplyTask task = new ResupplyTask(ResupplyTask.REINGAME, purchaseInfo);
                mQueueManager.add(task);
            }
        }
    }

    /**
     * Does the same loading as initSync, but on the SDK executor with the application context. The
     * queue may still be empty when this returns, because synchronized only guards the submit and
     * not the background loading.
     */
    public synchronized void init(Context context) {
        final Context applicationContext = context.getApplicationContext();
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                List<ResupplyPurchaseInfo> purchaseInfoList = PurchaseFileUtils.getAllPurchaseInfo(applicationContext);
                if (purchaseInfoList != null && purchaseInfoList.size() > 0) {
                    for (ResupplyPurchaseInfo purchaseInfo : purchaseInfoList) {
                        ResupplyTask task = new ResupplyTask(ResupplyTask.REINGAME, purchaseInfo);
                        mQueueManager.add(task);
                    }
                }
            }
        });
    }

    /**
     * Inserts at index 0 so the new purchase is the first task popped. It then saves the purchase
     * to a file in the background, where a later initSync or init will find it again.
     */
    private synchronized void insertResupplyInfo(Context context, ResupplyPurchaseInfo purchaseInfo) {
        if (purchaseInfo != null && mQueueManager != null) {
            ResupplyTask task = new ResupplyTask(ResupplyTask.PURCHASE, purchaseInfo);
            mQueueManager.insert(task, 0);
            writePurchaseInfoInFile(context.getApplicationContext(), purchaseInfo);
        }
    }

    /**
     * 在子线程中添加补单请求记入文件，以免阻塞主线程
     *
     * @param resupplyPurchaseInfo
     */
    public void writePurchaseInfoInFile(final Context context, final ResupplyPurchaseInfo resupplyPurchaseInfo) {
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                PurchaseFileUtils.saveDataInFile(context.getApplicationContext(), resupplyPurchaseInfo);
            }
        });
    }

    /**
     * Dialog work is posted to the UI thread. Any exception there is printed and otherwise
     * ignored.
     */
    public void showReInGameResupplyDialog(final Activity activity) {
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showReInGameDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showReInGameDialog(final Activity activity) {
        // Does nothing when the queue is empty, so the user is prompted only when saved purchases
        // were loaded.
        if (mQueueManager != null && mQueueManager.getQueueSize() > 0 && CommonUtils.isValidActivity(activity)) {
            LogHelper.e(TAG, "show dialog");
            ResupplyDialog resupplyDialog = new ResupplyDialog(activity);
            // Passes -1 where showRemind passes a second button text, and onCancel does nothing
            // here.
            resupplyDialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"),
                            -1,
                            new OnBtnClickListener() {
                                @Override
                                public void onConfirm() {
                                    doReInGameResupply(activity);
                                }

                                @Override
                                public void onCancel() {

                                }
                            })
                    .show();
        }
    }

    private void doReInGameResupply(Activity activity) {
        if (mQueueManager != null) {
            // Pops and starts every queued task without a callback. Results are not reported here;
            // each task deletes or re-saves its own file and requeues itself on failure.
            while (mQueueManager.getQueueSize() > 0) {
                LogHelper.i(TAG, "doReInGameResupply queue size = " + mQueueManager.getQueueSize());
                ResupplyTask task = mQueueManager.pop();
                task.execute(activity, mQueueManager);
            }
        }
    }

    /**
     * The listener is stored before the activity check, so it is replaced even when the activity
     * is invalid and no dialog appears. An exception while showing the dialog is reported through
     * onResupplyFailure with the exception message.
     */
    public void showPurchaseResupplyDialog(final Activity activity, final ResupplyPurchaseInfo purchaseInfo, OnContactServiceAction<JSONObject> action) {
        mAction = action;
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showPurchaseDialog(activity, purchaseInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mAction != null) {
                            mAction.onResupplyFailure(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void showPurchaseDialog(final Activity activity, final ResupplyPurchaseInfo purchaseInfo) {
        // Clearing first leaves only this purchase for doPurchaseResupply to run.
        mQueueManager.clear();
        // Called before the activity check, so the task is queued and saved to file even if no
        // dialog is shown.
        insertResupplyInfo(activity, purchaseInfo);
        if (CommonUtils.isValidActivity(activity)) {
            ResupplyDialog resupplyDialog = new ResupplyDialog(activity);
            resupplyDialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"),
                            -1,
                            new OnBtnClickListener() {
                                @Override
                                public void onConfirm() {
                                    doPurchaseResupply(activity);
                                }

                                @Override
                                public void onCancel() {
                                    // Declining reports a cancel to the listener. The task stays
                                    // queued and its file stays saved.
                                    if (mAction != null) {
                                        mAction.onResupplyCancel();
                                    }
                                }
                            })
                    .show();
        }
    }

    private void doPurchaseResupply(final Activity activity) {
        if (mQueueManager != null) {
            while (mQueueManager.getQueueSize() > 0) {
                LogHelper.i(TAG, "doPurchaseResupply queue size = " + mQueueManager.getQueueSize());
                ResupplyTask task = mQueueManager.pop();
                // Each outcome goes to the listener when one is set; otherwise success and cancel
                // finish the activity. Failure is reported only after the task has used all its
                // attempts, and it always shows the contact-service reminder.
                task.execute(activity, mQueueManager, new ResupplyCallback<JSONObject>() {
                    @Override
                    public void onResupplySuccess(JSONObject result) {
                        if (mAction != null) {
                            mAction.onResupplySuccess(result);
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onResupplyFailure(String errMsg) {
                        showRemindDialog(activity, errMsg);
                    }

                    @Override
                    public void onResupplyCancel() {
                        if (mAction != null) {
                            mAction.onResupplyCancel();
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    public void showRemindDialog(final Activity activity, final String errMsg) {
        if (CommonUtils.isValidActivity(activity)) {
            // Moves dialog creation to the main thread. If showing the dialog throws, the listener
            // receives the original error message.
            SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showRemind(activity, errMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mAction != null) {
                            mAction.onResupplyFailure(errMsg);
                        }
                    }
                }
            });
        }
    }

    private void showRemind(final Activity activity, final String errMsg) {
        if (CommonUtils.isValidActivity(activity)) {
            ResupplyDialog dialog = new ResupplyDialog(activity);
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                            new OnBtnClickListener() {
                                @Override
                                public void onConfirm() {
                                    // Contact service goes to the listener, or finishes the
                                    // activity when no listener is set.
                                    if (mAction != null) {
                                        mAction.onContactService();
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Retry later is reported as a failure with the original
                                    // message. The task has already saved the purchase back to
                                    // file on its final failure.
                                    if (mAction != null) {
                                        mAction.onResupplyFailure(errMsg);
                                    } else if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                    .show();
        }
    }
}
