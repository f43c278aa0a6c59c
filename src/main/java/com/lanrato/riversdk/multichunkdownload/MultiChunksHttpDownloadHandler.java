/*
 * Downloads one HTTP file in byte ranges on parallel workers and resumes from progress saved in
 * DownloadDatabase. prepare adds query params to the URL, reads the size with a HEAD request, and
 * finds or creates the task record and output file. It must run before process, which uses
 * fileLength and outputFile. process either splits the file into new chunks or resumes the saved
 * ones, then waits on a CountDownLatch that each worker counts down once, on success or after its
 * last retry. Workers write their ranges into the shared file at their own offsets and save
 * progress after every read. The downloadOk and chunkFailed flags decide whether the listener is
 * told the task finished.
 */
package com.lanrato.riversdk.multichunkdownload;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDatabase;
import com.lanrato.riversdk.download.DownloadChunkInfo;
import com.lanrato.riversdk.download.DownloadTaskRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 多线程分块断点下载
 */
public class MultiChunksHttpDownloadHandler extends BaseTaskHandler {

    private static final String TAG = "MultiChunksHttpDownloadHandler";

    private File outputFile;//the really download to file
    /**
     * Read buffer per worker, so progress is saved and reported at most 1 MiB at a time.
     */
    private static final int CHUNK_BUFFER_SIZE = 1 * 1024 * 1024;// 1M
    /**
     * Total length from the HEAD request; prepare sets it and reset puts it back to 0.
     */
    private long fileLength = 0;

    /**
     * This is shared by all chunk workers. Any success sets it true and any final failure sets it
     * false; a final failure also sets chunkFailed, which keeps isCompleted false.
     */
    private volatile boolean downloadOk = false;
    private volatile boolean chunkFailed = false;

    @Override
    protected boolean isCompleted() {
        return downloadOk && !chunkFailed;
    }

    @Override
    protected void reset() {
        super.reset();
        this.outputFile = null;
        this.fileLength = 0;
        this.chunkFailed = false;
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        String url = getTask().getUrl();

        Map<String, String> params = task.getParams();
        if (params != null) {
            // The params are appended as k=v& pairs, and the trailing '&' is removed afterwards.
            // Values are not URL-encoded. If the URL already has a query, pairs follow it after
            // a '&'.
            StringBuilder s = new StringBuilder(url);
            if (!url.contains("?")) {
                s.append("?");
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                s.append("&");
            }
            Set<String> ks = params.keySet();
            for (String k : ks) {
                s.append(k).append("=").append(params.get(k)).append("&");
            }
            // With an empty map nothing is appended, so this removes the separator just added, or
            // the URL's own trailing '?' or '&' when none was added. Example: "f?x=1" with {a=1}
            // becomes "f?x=1&a=1&" and then "f?x=1&a=1".
            s.deleteCharAt(s.length() - 1);
            url = s.toString();
        }
        // The task keeps the full URL, and the database lookups below are keyed by it, so the same
        // params find the same record on a later run.
        task.setUrl(url);
        // A failed HEAD returns -1. A failed HEAD or a Content-Length of 0 is treated as a
        // missing file.
        fileLength = fetchFileLength(url);
        if (fileLength <= 0) {
            throw new FileNotExistsException("file does not exist，please check your url！！");
        }

        // A saved record's path is reused, so resumed chunks write into the same file even if
        // saveDir or fileName differ now. Otherwise a new record is inserted with the name, path,
        // URL and HEAD length.
        DownloadTaskRecord record = DownloadDatabase.getInstance().getTaskRecord(task.getUrl());
        if (null != record) {
            outputFile = new File(record.getFilePath());
        } else {
            outputFile = new File(task.getSaveDir() + File.separator + task.getFileName());
            DownloadTaskRecord downloadTaskRecord = new DownloadTaskRecord(task.getFileName(),
                    outputFile.getAbsolutePath(), task.getUrl(), 0, fileLength, 0);
            DownloadDatabase.getInstance().insertTaskRecord(downloadTaskRecord);
        }
        FileUtils.makeDirs(outputFile.getParentFile().getAbsolutePath());
        // An existing file with exactly the remote length counts as complete. With overwrite it is
        // deleted along with its record; otherwise FileAlreadyExistsException stops the task.
        if (outputFile.length() == fileLength && fileLength != 0) {
            if (task.isOverwrite()) {
                outputFile.delete();
                DownloadDatabase.getInstance().removeRecord(task.getUrl());
            } else {
                throw new FileAlreadyExistsException();
            }

        }
    }

    @Override
    protected long getTotalLength() {

        return this.fileLength;
    }

    @Override
    protected boolean isUpload() {
        return false;
    }

    @Override
    protected byte[] readChunk(DownloadTask task) {
        return null;
    }

    @Override
    protected void onData(byte[] datas, DownloadTask task) {

    }

    @Override
    protected void process(DownloadTask task) throws IOException {
        //check db
        boolean isNeedRedivide = DownloadDatabase.getInstance().needsRedivide(task.getUrl());
        // The file is split afresh when the database asks for a redivide or holds no chunks for
        // this URL.
        if (isNeedRedivide) {
            divideChunks(task.getUrl(), this.fileLength);
        } else {
            List<DownloadChunkInfo> chunkInfos = DownloadDatabase.getInstance().getChunks(task.getUrl());
            if (chunkInfos == null || chunkInfos.size() == 0) {
                divideChunks(task.getUrl(), this.fileLength);
            } else {
                // One invalid chunk deletes the task's saved data and restarts the whole file from
                // a new split, so old progress is never mixed with new ranges.
                for (DownloadChunkInfo chunkInfo : chunkInfos) {
                    if (!chunkInfo.isValid()) {
                        DownloadDatabase.getInstance().deleteTask(task.getUrl());   //delete the task
                        divideChunks(task.getUrl(), this.fileLength);
                        return;
                    }
                }
                // resumeChunks runs on the chunk list read earlier only when every saved chunk
                // is valid.
                resumeChunks(task, chunkInfos);
            }

        }

    }

    private void divideChunks(String url, long fileSize) throws IOException {
        LogHelper.e(TAG, "divideChunks fileSize=" + fileSize);
        // A file smaller than one chunk is fetched as a single chunk on the calling thread, with
        // no worker, retry or latch. The listener is told it finished as soon as downloadChunk
        // returns; an IOException goes to the caller instead, and the task record is not removed
        // on this path.
        if (fileSize < getChunkSize()) {
            DownloadChunkInfo chunkInfo = new DownloadChunkInfo(1, url, 0, fileSize, 0);
            saveChunk(chunkInfo);
            downloadChunk(chunkInfo);

            if (null != listener) {
                listener.onFinished(currentTask);
            }
            return;
        }

        long partSize = getChunkSize();
        List<DownloadChunkInfo> chunkList = new ArrayList<DownloadChunkInfo>();
        int currentChunkId = 0;
        long startPos = 0, endPos = 0;

        // Example: fileSize 10 and chunk size 4 give partNum 3 and ranges 0-3, 4-7 and 8-9 with
        // ids 1 to 3. endPos is capped at fileSize, and end is inclusive to match the HTTP Range
        // header.
        long restSize = fileSize % partSize;
        long partNum = fileSize / partSize;
        if (restSize != 0L) {
            partNum++;
        }
        // The latch count equals the number of ranges the loop below makes, so await returns once
        // every worker has counted down.
        CountDownLatch countDownLatch = new CountDownLatch((int) partNum);
        long size = fileSize;
        while ((size - startPos) > 0) {
            currentChunkId++;
            endPos = startPos + partSize;
            endPos = endPos > fileSize ? fileSize : endPos;
            long end = endPos - 1;
            DownloadChunkInfo chunkInfo = new DownloadChunkInfo(currentChunkId, url, startPos, end,
                    0);
            chunkList.add(chunkInfo);
            startPos = endPos;
        }

        // 多线程下载
        saveChunks(chunkList);

        for (DownloadChunkInfo info : chunkList) {
            TaskExecutor.getInstance().executeParallel(new ChunkDownloadWorker(info, countDownLatch));
        }
        try {
            // If interrupted, the wait ends early and the completion check below still runs.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Finish is reported, and the task record removed, only when some chunk succeeded, none
        // failed for good, and a listener is set.
        if (isCompleted()) {
            if (null != listener) {
                DownloadDatabase.getInstance().removeRecord(currentTask.getUrl());
                this.listener.onFinished(currentTask);
            }
        }
    }

    @Override
    protected int getChunkCount() {
        return 0;
    }


    private void saveProgress(DownloadChunkInfo downloadChunkInfo) {
        DownloadDatabase.getInstance().updateChunkProgress(downloadChunkInfo.getUrl(),
                downloadChunkInfo.getIndex(), downloadChunkInfo.getProgress());
    }

    private void saveChunk(DownloadChunkInfo downloadChunkInfo) {
        DownloadDatabase.getInstance().insertChunk(downloadChunkInfo);
    }

    private void saveChunks(List<DownloadChunkInfo> list) {
        DownloadDatabase.getInstance().insertChunks(list);
    }

    private void resumeChunks(DownloadTask task, List<DownloadChunkInfo> list) {
        int size = list.size();
        CountDownLatch countDownLatch = new CountDownLatch(size);
        for (int i = 0; i < size; i++) {
            DownloadChunkInfo chunkInfo = list.get(i);
            // Example: a chunk saved with start 4 and progress 2 resumes at byte 6 with the same
            // end. Both the Range header and the file seek use this new start.
            chunkInfo.setStart(chunkInfo.getStart() + chunkInfo.getProgress());//resume from the downloaded position
            TaskExecutor.getInstance().executeParallel(new ChunkDownloadWorker(chunkInfo, countDownLatch));
        }

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isCompleted()) {
            if (null != listener) {
                DownloadDatabase.getInstance().removeRecord(task.getUrl());
                this.listener.onFinished(currentTask);
            }
        }
    }

    /**
     * Fetches the inclusive range start-end with a blocking OkHttp call and writes it into
     * outputFile from offset start. Task headers are added after Range. A non-2xx code or a
     * missing body throws IOException, which the worker retries.
     */
    private void downloadChunk(DownloadChunkInfo downloadChunkInfo) throws IOException {
        LogHelper.e(TAG, "downloadChunk downloadInfo=" + downloadChunkInfo.toString());
        Request.Builder builder = new Request.Builder().url(downloadChunkInfo.getUrl()).header("Range",
                "bytes=" + downloadChunkInfo.getStart() + "-" + downloadChunkInfo.getEnd());
        Map<String, String> headers = currentTask.getHeaders();
        if (headers != null) {
            Set<String> allHeaders = headers.keySet();
            Iterator iterator = allHeaders.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();
        Response response = getClient().newCall(request).execute();
        if (response.isSuccessful()) {
            if (response.body() == null) {
                throw new IOException("empty response body");
            }
            InputStream ins = response.body().byteStream();
            if (ins == null) {
                throw new IOException("empty response body");
            }
            // Mode "rw" creates the file if needed and does not truncate it, so workers writing
            // separate ranges keep each other's data.
            RandomAccessFile raf = new RandomAccessFile(outputFile, "rw");
            raf.seek(downloadChunkInfo.getStart());
            try {
                int len = 0;
                byte data[] = new byte[CHUNK_BUFFER_SIZE];// 一次读取/写入1M数据

                while ((len = ins.read(data)) != -1) {
                    raf.write(data, 0, len);
                    // Progress is saved after every read so a restart can resume from the last
                    // written byte; each read's byte count also goes to onProgress.
                    downloadChunkInfo.setProgress(downloadChunkInfo.getProgress() + len);
                    saveProgress(downloadChunkInfo);
                    onProgress(len);
                }

            } finally {
                raf.close();
            }
        } else {
            throw new IOException("unexpected response code " + response.code());
        }
    }

    /**
     * 下载单个分块，失败后重试
     */
    private class ChunkDownloadWorker implements Runnable {

        private DownloadChunkInfo chunkInfo;
        private CountDownLatch latch;
        /**
         * With maxRetries 2 a chunk gets three attempts in all, with retryDelayMs between them.
         */
        private int maxRetries = 2;
        private int retryCount = 0;
        private long retryDelayMs = 2000;


        public ChunkDownloadWorker(DownloadChunkInfo downloadChunkInfo, CountDownLatch countDownLatch) {
            this.chunkInfo = downloadChunkInfo;
            this.latch = countDownLatch;
        }

        /**
         * A final failure marks the whole download failed, counts the latch down for this chunk
         * and reports error code 100003 with the exception.
         */
        private void handleError(Exception e) {
            e.printStackTrace();
            downloadOk = false;
            chunkFailed = true;
            if (latch != null) {
                latch.countDown();
            }
            if (null != listener) {
                listener.onError(100003, currentTask, e);
            }
        }


        /**
         * Example: when attempts 1 and 2 fail, retryCount reaches 1 and 2 and waitAndRetry runs
         * each time. When attempt 3 fails, retryCount becomes 3, which is greater than 2, so
         * handleError ends the worker. Retries recurse through waitAndRetry.
         */
        private void runWithRetry() {
            try {
                download();
            } catch (Exception e) {
                retryCount++;
                if (retryCount > maxRetries) {
                    handleError(e);
                    return;
                }

                waitAndRetry();
            }
        }


        private void waitAndRetry() {
            try {
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTask.setStatus(4);
            runWithRetry();

        }

        @Override
        public void run() {
            runWithRetry();


        }

        private void download() throws IOException {
            downloadChunk(chunkInfo);
            // downloadOk is set and the chunk marked finished before the latch is counted down, so
            // the thread returning from await sees both.
            downloadOk = true;
            DownloadDatabase.getInstance().finishChunk(this.chunkInfo.getUrl(), this.chunkInfo.getIndex());
            if (latch != null) {
                latch.countDown();
            }


        }

    } // 线程类 end


    @Override
    protected void onProgress(long downloadLength) {
        // Both the base class and updateTaskProgress get the byte count of a single read, not a
        // running total.
        super.onProgress(downloadLength);
        DownloadDatabase.getInstance().updateTaskProgress(currentTask.getUrl(), downloadLength, 0);
    }


    /**
     * Sends a HEAD request through the shared OkHttp client. A non-2xx status gives -1, a missing
     * Content-Length throws IllegalStateException, and a non-numeric value throws
     * NumberFormatException from parseLong.
     */
    private long fetchFileLength(String url) throws Exception {
        Request request = new Request.Builder().url(url).head().build();
        OkHttpClient client = DoRequestUtil.getInstance().getOkHttpClient();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            return -1L;
        }
        String contentLengthHeader = response.header("Content-Length");
        if (contentLengthHeader == null) {
            throw new IllegalStateException("Please check whether the server supports the HEAD request!");
        }
        return Long.parseLong(contentLengthHeader);
    }
}
