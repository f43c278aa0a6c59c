package com.lanrato.riversdk.core.view;

/**
 * The SDK's top message bar family ({@link TopToast}). It holds the listener the bar calls once
 * it has slid off the screen.
 */
public final class SnackBar {

    private SnackBar() {
    }

    /**
     * Called once the bar's hide animation has ended.
     */
    public interface OnHideListener {
        void onHide();
    }
}
