// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore: the process-wide session manager.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    /**
     * Works here before Twitter.initialize, unlike Twitter Kit, which throws.
     */
    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
