package com.lanrato.riversdk.core.callback;

/**
 * Callback for SDK pages the game opens (web view, user center, FAQ): it is told when the page
 * appears and when it closes.
 */
public abstract class ShowViewCallback extends SDKCallback2 {

    /**
     * The page is now shown.
     */
    public abstract void onViewShow();

    /**
     * The page has been closed.
     */
    public abstract void onViewDismiss();
}
