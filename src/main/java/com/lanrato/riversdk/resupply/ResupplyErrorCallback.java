package com.lanrato.riversdk.resupply;

import com.lanrato.riversdk.core.callback.DialogCallback;

/**
 * Dialog callback that also requires subclasses to handle an Exception in onError.
 */
public abstract class ResupplyErrorCallback extends DialogCallback {
    public abstract void onError(Exception e);

}
