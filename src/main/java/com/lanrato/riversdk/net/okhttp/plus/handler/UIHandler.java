package com.lanrato.riversdk.net.okhttp.plus.handler;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.progress.UiProgressCallback;

/**
 * Passes the START, UPDATE and FINISH messages on to the matching UiProgressCallback hooks, on the
 * main thread.
 */
public class UIHandler extends ProgressHandler {

    /**
     * The listener is handed to ProgressHandler; each hook below uses the listener passed in as
     * its argument and switches no thread itself.
     */
    public UIHandler(UiProgressCallback listener) {
        super(listener);
    }

    @Override
    public void progress(UiProgressCallback progressListener, Progress progress) {
        progressListener.onUIProgress(progress);
    }

    @Override
    public void start(UiProgressCallback progressListener) {
        progressListener.onUIStart();
    }

    @Override
    public void finish(UiProgressCallback progressListener) {
        progressListener.onUIFinish();
    }
}
