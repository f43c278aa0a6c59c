package com.lanrato.riversdk.video;

/**
 * Progress of one video compression: started, progress in percent (0 to 100), then exactly one
 * of success (size in bytes and path of the result), failure or cancellation.
 */
public interface VideoCompressListener {
    /**
     * Called before the target file is opened, so onFailure can still follow it.
     */
    void onStart();

    void onSuccess(long size, String path);

    void onFailure(String failureMessage);

    /**
     * May come many times; compressVideo sends 100 once the copy ends, before onSuccess.
     */
    void onProgress(float percent);

    void onCancelled();
}
