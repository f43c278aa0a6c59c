package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * A button of a custom dialog: its text, text colour, background and what a tap does (action
 * "openWebview" or "openBrowser" opens link, "exit" ends the game, "close" or none only closes the
 * dialog). Background precedence when shown: bgUrl, then bgColor, then bgDrawable. Colours are
 * "#RRGGBB" or "#AARRGGBB" strings.
 */
public class BtnParams {

    private String text;

    private String textColor;

    private String bgUrl;

    private String bgColor;

    /**
     * Transient, so Gson neither writes nor reads it; a dialog restored from JSON never has a
     * drawable, which can only be set in code.
     */
    private transient Drawable bgDrawable;

    /**
     * Matched exactly; null or any unlisted value only closes the dialog.
     */
    private String action;

    /**
     * Read only by the "openWebview" and "openBrowser" actions.
     */
    private String link;

    public String getText() {
        return text;
    }

    public BtnParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getTextColor() {
        return textColor;
    }

    public BtnParams setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public BtnParams setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
        return this;
    }

    public String getBgColor() {
        return bgColor;
    }

    public BtnParams setBgColor(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public BtnParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public String getAction() {
        return action;
    }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }

    public String getLink() {
        return link;
    }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }
}
