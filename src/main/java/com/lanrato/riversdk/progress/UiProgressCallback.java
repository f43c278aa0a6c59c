package com.lanrato.riversdk.progress;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

/**
 * UI-side progress hooks for start, each update and finish.
 */
public interface UiProgressCallback {

    void onUIStart();

    void onUIProgress(Progress progress);

    void onUIFinish();

}
