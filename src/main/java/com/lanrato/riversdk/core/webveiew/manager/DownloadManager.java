/*
 * Turns a list of cache entries into file downloads under the SD cache directory, run on a pool of
 * worker threads. Each entry passes the interceptor's preload check, gets a file name, is skipped
 * when a matching file is already on disk, and is otherwise queued. The queue is then drained into
 * the pool. runTask queues one entry directly and bypasses those steps. The manager is a lazily
 * created singleton, so all callers share one queue and one pool.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.DownloadTask;
import com.lanrato.riversdk.core.webveiew.model.SDUrlCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
    }

    //下载任务队列
    private BlockingDeque<DownloadTask> mDeque = new LinkedBlockingDeque<>();
    //线程池
    private ThreadPoolManager mThreadPoolManager = new ThreadPoolManager();

    /**
     *下载基础资源列表
     */
    public void downloadResource(Context context, List<CacheEntry> list) {

        // A null or empty list returns without touching the queue or the pool.
        if (list != null && list.size() != 0) {
            for (CacheEntry cacheEntry : list) {

                WebViewCacheInterceptorInst inst = WebViewCacheInterceptorInst.getInstance();
                String url = cacheEntry.getUrl();

                // 过滤不必要的下载
                boolean isDownload = inst.showPreload(url);
                if (isDownload) {

                    String rootPath = SDUrlCache.getInstance().getSDCachePath();
                    // Non-html files are saved under the URL hash and the last URL path segment, so
                    // two URLs ending in the same name keep separate files.
                    String fileName = MD5Util.getMd5(url) + "_" + url.substring(url.lastIndexOf("/") + 1);
                    if (cacheEntry.isHtml()) {
                        fileName = MD5Util.getMd5(url) + ".html";
                    }
                    // 跳过已下载的文件：html看是否存在，其他资源比对文件MD5
                    File file = new File(rootPath + File.separator + fileName);
                    // An existing html file is skipped on presence alone, with no hash check, so
                    // changed html is not fetched again while the old file remains.
                    if (cacheEntry.isHtml() && file.exists()) {
                        LogHelper.i(TAG, "html file exists， url=" + cacheEntry.getUrl());
                        continue;
                    }

                    String fileMd5 = MD5Util.getFileMD5(file);
                    // Non-html entries are skipped only when the entry carries a hash equal to the
                    // on-disk file's MD5, so an entry without a hash is queued every time.
                    if (cacheEntry.getHash() != null && cacheEntry.getHash().equals(fileMd5)) {
                        LogHelper.i(TAG, "resource file exists， url=" + cacheEntry.getUrl());
                        continue;
                    }

                    // Recorded on the entry before the task is built from it.
                    cacheEntry.setFilePath(rootPath);
                    cacheEntry.setFileName(fileName);
                    DownloadTask downloadTask = new DownloadTask(context, cacheEntry);
                    mDeque.add(downloadTask);
                }
            }

            // Runs once after the loop, so the whole filtered batch is queued before any task
            // reaches the pool.
            download();
        }
    }

    //运行下载任务
    private void download() {
        while (mDeque.size() > 0) {
            // poll returns null if another caller drained the deque after the size check;
            // ThreadPoolManager ignores a null task.
            DownloadTask task = mDeque.poll();
            // Submission does not wait for the task, so download returns before any file is
            // written.
            mThreadPoolManager.runTask(task);
        }
    }

    /**
     * Queues the entry as given, with no showPreload filter, no file-name assignment and no
     * existing-file check.
     */
    public void runTask(Context context, CacheEntry entry) {
        if (entry != null) {
            DownloadTask downloadTask = new DownloadTask(context, entry);
            mDeque.add(downloadTask);
            download();
        }
    }

}
