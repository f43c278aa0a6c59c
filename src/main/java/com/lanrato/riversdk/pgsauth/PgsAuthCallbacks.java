package com.lanrato.riversdk.pgsauth;

/**
 * Callbacks of the Play Games sign-in steps.
 */
public interface PgsAuthCallbacks {

    /**
     * Called once a sign-in step has ended, whatever its outcome.
     */
    interface CompletionCallback {
        /**
         * Carries no result or status; it only signals that the step has ended.
         */
        void onCompleted();
    }
}
