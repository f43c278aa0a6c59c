package com.lanrato.riversdk.global.webview.view;

/**
 * How CommonDialogWebView shows a page: which parts of the tool bar are visible, and the share of
 * the screen width (zoomSizeForLandscape) and height (zoomSizeForPortrait) the dialog takes. A
 * zoom size outside (0, 1) means that side fills the screen. Built with {@link Builder}; by
 * default everything is shown and the dialog fills the screen.
 */
public class DialogWebViewParams {

    private final boolean showBackIcon;
    private final boolean showCloseIcon;
    private final boolean showLogo;
    private final boolean showToolBar;
    private final float zoomSizeForLandscape;
    private final float zoomSizeForPortrait;

    /**
     * Every field is copied and final, so changing the builder after build() leaves a built
     * instance unchanged.
     */
    private DialogWebViewParams(Builder builder) {
        this.showBackIcon = builder.showBackIcon;
        this.showCloseIcon = builder.showCloseIcon;
        this.showLogo = builder.showLogo;
        this.showToolBar = builder.showToolBar;
        this.zoomSizeForLandscape = builder.zoomSizeForLandscape;
        this.zoomSizeForPortrait = builder.zoomSizeForPortrait;
    }

    public boolean getShowBackIcon() {
        return showBackIcon;
    }

    public boolean getShowCloseIcon() {
        return showCloseIcon;
    }

    public boolean getShowLogo() {
        return showLogo;
    }

    public boolean getShowToolBar() {
        return showToolBar;
    }

    public float getZoomSizeForLandscape() {
        return zoomSizeForLandscape;
    }

    public float getZoomSizeForPortrait() {
        return zoomSizeForPortrait;
    }

    public static class Builder {
        private boolean showBackIcon = true;
        private boolean showCloseIcon = true;
        private boolean showLogo = true;
        private boolean showToolBar = true;
        /**
         * 0 lies outside (0, 1), so by default the dialog fills the screen on both sides.
         */
        private float zoomSizeForLandscape = 0f;
        private float zoomSizeForPortrait = 0f;

        public Builder setShowBackIcon(boolean showBackIcon) {
            this.showBackIcon = showBackIcon;
            return this;
        }

        public Builder setShowCloseIcon(boolean showCloseIcon) {
            this.showCloseIcon = showCloseIcon;
            return this;
        }

        public Builder setShowLogo(boolean showLogo) {
            this.showLogo = showLogo;
            return this;
        }

        public Builder setShowToolBar(boolean showToolBar) {
            this.showToolBar = showToolBar;
            return this;
        }

        /**
         * Share of the screen width, e.g. 0.6 gives a dialog 60% as wide as the screen; 0,
         * negatives or 1 and above fill it.
         */
        public Builder setZoomSizeForLandscape(float zoomSizeForLandscape) {
            this.zoomSizeForLandscape = zoomSizeForLandscape;
            return this;
        }

        /**
         * Share of the screen height, e.g. 0.8 gives 80% of it; values outside (0, 1) fill the
         * height.
         */
        public Builder setZoomSizeForPortrait(float zoomSizeForPortrait) {
            this.zoomSizeForPortrait = zoomSizeForPortrait;
            return this;
        }

        public DialogWebViewParams build() {
            return new DialogWebViewParams(this);
        }
    }
}
