/*
 * Signs in to Play Games at startup, but only when a Play Games app ID is configured. It checks
 * for an already signed-in Google account for automatic login, starts authentication, and then
 * blocks the task thread until the completion callback fires or 5 seconds pass. A timeout doesn't
 * fail the task; execute simply returns.
 */
package com.lanrato.riversdk.init;

import android.app.Activity;
import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.pgsauth.PgsAuthCallbacks;
import com.lanrato.riversdk.e.PgsAuthHandler;
import com.lanrato.riversdk.playgames.PgsManager;
import com.lanrato.riversdk.task.BaseTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlayGamesAuthTask extends BaseTask {

    private static final String TASK_NAME = "PlayGamesAuthTask";

    private Activity activity;

    private PgsAuthHandler authHelper;

    public PlayGamesAuthTask(Activity activity) {
        super(TASK_NAME, 3, false);
        setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        this.activity = activity;
        this.authHelper = new PgsAuthHandler();
    }

    @Override
    public void execute() {
        // 未配置playGames sdk的Application ID时,不进行接入
        if (!PgsManager.getInstance().isAppIdConfigured()) {
            return;
        }

        LogHelper.d(TASK_NAME, "PlayGamesAuthTask is running");

        // One count, which is released by onCompleted below.
        CountDownLatch authLatch = new CountDownLatch(1);

        // 检查一下当前是否已有Google帐号登录，若有则进行自动登录
        PgsManager.getInstance().checkSignedInAccount(activity, authHelper);

        PgsManager.getInstance().authenticate(activity, new PgsAuthCallbacks.CompletionCallback() {
            @Override
            public void onCompleted() {
                authLatch.countDown();
            }
        });

        try {
            // The false result on timeout is ignored, so execute ends after at most 5000 ms
            // whether or not authentication has finished.
            authLatch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
