/*
 * Picks the upload work for a Wi-Fi task in a fixed order. It keeps running tasks going, then
 * resumes the current upload, then starts the first unfinished Wi-Fi-only database entry of upload
 * type 1. When none of these applies, the task status is marked finished with state 3. The
 * uploader is built lazily from the init result's upload config just before the base class
 * executes the task.
 */
package com.lanrato.riversdk.upload;

import android.util.Log;

import com.lanrato.riversdk.core.log.beans.InitRequestResult;
import com.lanrato.riversdk.core.log.db.UploadDatabase;
import com.lanrato.riversdk.core.log.db.UploadInfo;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.util.List;

public class WifiUploadHandler extends BaseUploadHandler {

    private static final String TAG = "WIFIUploadHandler";

    public WifiUploadHandler(InitRequestResult initRequestResult) {
        super(initRequestResult);
    }

    private void startUpload(InitRequestResult initRequestResult, DownloadTask downloadTask) throws Exception {
        // Built at most once, and only when the init result carries an upload config.
        if (getUploader() == null && (initRequestResult.hasUploadConfig())) {
            initUploader(initRequestResult.getUploadConfig());
        }

        super.executeTask(downloadTask);
    }

    /**
     * 获取本地需要上传的WIFI日志信息
     */
    private UploadInfo getLocalWifiUploadInfo(DownloadTask downloadTask) {
        List<UploadInfo> uploadInfos = UploadDatabase.getInstance().queryAll();

        // 数据库上传列表数据为空
        if (uploadInfos == null || uploadInfos.size() == 0) {
            return null;
        }

        for (UploadInfo uploadInfo : uploadInfos) {
            // 未上传完成 && 需要通过WIFI上传 && 上传类型为1
            if (!uploadInfo.isCompleted() && uploadInfo.isWifiOnly() && uploadInfo.getUploadType() == 1) {
                Log.e(TAG, "getLocalWifiUploadInfo uploadInfo=" + uploadInfo.toString());
                // Picking an entry also records it as the current upload info.
                setCurrentUploadInfo(uploadInfo);

                downloadTask.setFilePath(uploadInfo.getFilePath());
                downloadTask.setUploadId(uploadInfo.getUploadId());
                // A database pick starts fresh with resume false, while the current-upload branch
                // in executeTask resumes with true.
                downloadTask.setResume(false);

                return uploadInfo;
            }
        }

        return null;
    }

    /**
     * WIFI模式启动上传任务
     */
    @Override
    protected void executeTask(DownloadTask downloadTask) throws Exception {
        // 当前还有未执行完成的任务，则先执行完当前任务
        if (getRunningTaskCount() > 0) {
            // Running tasks take precedence; no database lookup happens until their count drops to
            // zero.
            super.executeTask(downloadTask);
            return;
        }

        // 存在当前的上传信息，则继续执行该上传任务
        UploadInfo dbUploadInfo = getCurrentUploadInfo();
        if (dbUploadInfo != null) {
            downloadTask.setFilePath(dbUploadInfo.getFilePath());
            downloadTask.setUploadId(dbUploadInfo.getUploadId());
            downloadTask.setResume(true);

            startUpload(initRequestResult, downloadTask);
            return;
        }

        UploadInfo localUploadInfo = getLocalWifiUploadInfo(downloadTask);
        if (localUploadInfo != null) {
            startUpload(initRequestResult, downloadTask);
            return;
        }

        // 没有需要上传的任务，结束上传
        taskStatus.setFinished(true);
        taskStatus.setState(3);
    }

}
