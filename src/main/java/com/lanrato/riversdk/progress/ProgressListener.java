/*
 * Receives transfer progress updates; ProgressResponseCallback implements it.
 */
package com.lanrato.riversdk.progress;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

public interface ProgressListener {

    void onProgress(Progress progress);
}
