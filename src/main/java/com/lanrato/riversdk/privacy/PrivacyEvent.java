/*
 * Carries one privacy check through a PrivacyHandler chain. The handlers set its public state,
 * which starts at STATE_UNDECIDED, and read its PrivacyParams to find the callback to notify at
 * the end. PrivacyParams pairs that callback with a trigger position, 1 for POSITION_BEFORE or 2
 * for POSITION_AFTER.
 */
package com.lanrato.riversdk.privacy;

public class PrivacyEvent {

    public static final int STATE_UNDECIDED = 10000;
    public static final int STATE_ACCEPTED = 10001;
    public static final int STATE_REFUSED = 10002;

    public int state = STATE_UNDECIDED;
    /**
     * Holds the PrivacyParams; getCallback().getCallback() reaches the PrivacyCallback.
     */
    private PrivacyParams callback;

    public PrivacyEvent(PrivacyParams privacyParams) {
        this.callback = privacyParams;
    }

    public PrivacyParams getCallback() {
        return callback;
    }

    public void setCallback(PrivacyParams privacyParams) {
        this.callback = privacyParams;
    }

    public static class PrivacyParams {
        public static final int POSITION_BEFORE = 1;
        public static final int POSITION_AFTER = 2;

        private int triggerPosition = POSITION_BEFORE;
        private PrivacyCallback callback;

        public PrivacyParams(int triggerPosition, PrivacyCallback callback) {
            this.triggerPosition = triggerPosition;
            this.callback = callback;
        }

        public PrivacyCallback getCallback() {
            return callback;
        }

        public int getTriggerPosition() {
            return triggerPosition;
        }
    }
}
