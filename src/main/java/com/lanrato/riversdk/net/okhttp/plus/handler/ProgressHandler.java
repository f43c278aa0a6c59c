/*
 * Delivers progress messages to a UI callback on the main thread. Subclasses implement progress,
 * start and finish. Senders post a message whose what is one of the constants, with a Progress in
 * obj for updates.
 */
package com.lanrato.riversdk.net.okhttp.plus.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.progress.UiProgressCallback;

import java.lang.ref.WeakReference;

/**
 * Handler that helps communicate download and upload progress to the UI thread.
 */
public abstract class ProgressHandler extends Handler
{
    /**
     * Values are UPDATE 1, START 2 (1 << 1) and FINISH 3. Any other what goes to the default
     * Handler handling.
     */
    public static final int UPDATE = 0x01;
    public static final int START = UPDATE << 1;
    public static final int FINISH = 0x03;
    private final WeakReference<UiProgressCallback> mListenerWeakRef;

    public ProgressHandler(UiProgressCallback listener)
    {
        // Bound to the main looper, so the hooks run on the UI thread whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        // The weak reference lets the listener be collected while messages are pending; messages
        // that arrive after that are dropped.
        mListenerWeakRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg)
    {
        //主要负责UI的进度回调，UI界面交互
        UiProgressCallback progressListener = mListenerWeakRef.get();
        switch (msg.what)
        {
            case UPDATE:
                if (progressListener != null)
                {
                    // UPDATE messages must carry a Progress in obj, or the cast throws
                    // ClassCastException.
                    progress(progressListener, (Progress) msg.obj);
                }
                break;
            case START:
                if (mListenerWeakRef.get() != null)
                {
                    start(progressListener);
                }
                break;
            case FINISH:
                if (mListenerWeakRef.get() != null)
                {
                    finish(progressListener);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }


    public abstract void progress(UiProgressCallback progressListener, Progress progress);
    public abstract void start(UiProgressCallback progressListener);
    public abstract void finish(UiProgressCallback progressListener);
}
