/*
 * Runs one saved purchase request against its URL, with up to MAX_RESUPPLY_TIME attempts. execute
 * records the activity, queue and optional callback, then runTask hands a reusable Runnable to
 * SDKExecutorService. That Runnable bumps the attempt count and the purchase's retry counter
 * before posting. On success the purchase file is deleted and the task is cleared and removed from
 * the queue. On failure the task is re-added and run again until the last attempt, when the
 * purchase is saved back to file and the callback hears of the failure.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.QueueManager;
import com.lanrato.riversdk.core.resupply.util.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ResupplyTask {

    public static final String TAG = "ResupplyTask";
    // 补单的标记位
    public static final int REINGAME = 1;
    public static final int PURCHASE = 2;
    // 单个补单的最大补单次数
    public static final int MAX_RESUPPLY_TIME = 3;

    /**
     * Counts attempts started. destory sets these Atomic fields to null, which is why every access
     * checks for null.
     */
    private AtomicInteger mSupplyTimes = new AtomicInteger(0);
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private AtomicBoolean mIsSuccess = new AtomicBoolean(false);
    /**
     * Chosen by the constructor flag and used in doRequest to decide the useSavedData argument.
     */
    private int mRunPos = PURCHASE;
    /**
     * Created once and reused for every retry until destory clears it.
     */
    private Runnable mTask = null;
    private ResupplyPurchaseInfo mPurchaseInfo;
    private Activity mActivity;
    private QueueManager mQueueManager = null;
    private ResupplyCallback<JSONObject> mCallback;

    public ResupplyTask(int flag, ResupplyPurchaseInfo purchaseInfo) {
        mRunPos = flag;
        mPurchaseInfo = purchaseInfo;
    }

    public void execute(Activity activity, QueueManager queueManager) {
        execute(activity, queueManager, null);
    }

    public void execute(Activity activity, QueueManager queueManager, ResupplyCallback<JSONObject> callback) {
        // With an invalid activity or a null queue the call does nothing, leaving the callback and
        // queue fields as they were.
        if (CommonUtils.isValidActivity(activity) && queueManager != null) {
            LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " times = " + getSupplyTimes());
            mActivity = activity;
            mCallback = callback;
            mQueueManager = queueManager;
            runTask();
        }
    }

    private void runTask() {
        if (mTask == null) {
            mTask = new Runnable() {
                @Override
                public void run() {
                    if (mIsRunning != null) {
                        mIsRunning.set(true);
                    }
                    if (mSupplyTimes != null) {
                        mSupplyTimes.getAndIncrement();
                    }
                    if (mPurchaseInfo != null) {
                        mPurchaseInfo.setRetry();
                    }
                    doRequest();//在子线程中执行
                }
            };
        }
        SDKExecutorService.getInstance().execute(mTask);
    }

    private void doRequest() {
        // Without purchase info, a URL or a request entity nothing is posted, and neither
        // netCallback method runs.
        if (mPurchaseInfo != null && StringVerifyUtil.isNotEmpty(mPurchaseInfo.getUrl()) && mPurchaseInfo.getPurchaseRequestEntity() != null) {
            // PURCHASE tasks pass true, REINGAME tasks pass false.
            boolean useSavedData = getRunPosition() == PURCHASE;
            NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject paramObject) {
                    if (mIsSuccess != null) {
                        mIsSuccess.set(true);
                    }
                    if (mIsRunning != null) {
                        mIsRunning.set(false);
                    }
                    LogHelper.d(TAG, "doRequest callbackSuccess result = " + (paramObject == null ? "" : paramObject.toString()));
                    afterExecuteSuccess(paramObject);
                }

                @Override
                public void callbackError(String error) {
                    if (mIsSuccess != null) {
                        mIsSuccess.set(false);
                    }
                    if (mIsRunning != null) {
                        mIsRunning.set(false);
                    }
                    LogHelper.d(TAG, "doRequest callbackError error = " + error);
                    afterExecuteFailure(error);
                }
            };
            // Sends the purchase's retry count, just updated by setRetry, as a string field named
            // retry.
            mPurchaseInfo.getPurchaseRequestEntity().put("retry", String.valueOf(mPurchaseInfo.getRetryTime()));
            DoRequestUtil.getInstance().doPostRequest(mActivity, mPurchaseInfo.getUrl(), mPurchaseInfo.getPurchaseRequestEntity(), useSavedData, netCallback);
        }
    }

    private void loop() {
        if (getRunPosition() == REINGAME && mQueueManager != null && mQueueManager.getQueueSize() > 0) {
            execute(mActivity, mQueueManager);
        } else {
            destory();
        }
    }

    // 成功之后，删除本地的文件
    private void afterExecuteSuccess(JSONObject result) {
        // The file name is read from the purchase info before destory nulls it.
        PurchaseFileUtils.deleteFile(mActivity.getApplicationContext(), getPurchaseInfo().getFileName());
        destory();
        mQueueManager.remove(this);
        if (mCallback != null) {
            mCallback.onResupplySuccess(result);
        }
    }

    private void afterExecuteFailure(String error) {
        // The count reaches 1 on the first run. With MAX_RESUPPLY_TIME 3, failures on attempts 1
        // and 2 retry, and a failure on attempt 3 re-saves the file and calls onResupplyFailure.
        if (getSupplyTimes() == MAX_RESUPPLY_TIME) {
            PurchaseFileUtils.saveDataInFile(mActivity.getApplicationContext(), getPurchaseInfo());
            destory();
            mQueueManager.remove(this);
            if (mCallback != null) {
                mCallback.onResupplyFailure(error);
            }
        } else {
            // The task is re-added to the queue and retried at once with the same mTask, which
            // increments the count again.
            mQueueManager.add(this);
            runTask();
        }
    }

    public Runnable getTask() {
        return mTask;
    }

    public int getSupplyTimes() {
        return mSupplyTimes == null ? 0 : mSupplyTimes.get();
    }

    public boolean isRunning() {
        return mIsRunning == null ? false : mIsRunning.get();
    }

    public boolean isSuccess() {
        return mIsSuccess == null ? false : mIsSuccess.get();
    }

    public int getRunPosition() {
        return mRunPos;
    }

    public ResupplyPurchaseInfo getPurchaseInfo() {
        return mPurchaseInfo;
    }

    /**
     * Clears state after the task ends. The getters then return 0 or false, and getPurchaseInfo
     * returns null.
     */
    public void destory() {
        mTask = null;
        mPurchaseInfo = null;
        mSupplyTimes = null;
        mIsSuccess = null;
        mIsRunning = null;
    }
}
