// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager: holds the active session in memory.
package com.twitter.sdk.android.core;

/**
 * In memory only; Twitter Kit's SessionManager is an interface that also keeps sessions by id.
 */
public class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        this.activeSession = session;
    }

    public void clearActiveSession() {
        this.activeSession = null;
    }
}
