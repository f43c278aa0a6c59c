package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * The message of a custom dialog: its text, text colour and background. Background precedence when
 * shown: bgUrl, then bgColor, then bgDrawable. Colours are "#RRGGBB" or "#AARRGGBB" strings.
 */
public class ContentParams {

    private String text;

    /**
     * Parsed with Color.parseColor; a bad string stops the dialog from applying any later params.
     */
    private String textColor;

    private String bgUrl;

    private String bgColor;

    /**
     * Transient: Gson skips it, so a message restored from stored JSON has no drawable.
     */
    private transient Drawable bgDrawable;

    public String getText() {
        return text;
    }

    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getTextColor() {
        return textColor;
    }

    public ContentParams setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public ContentParams setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
        return this;
    }

    public String getBgColor() {
        return bgColor;
    }

    public ContentParams setBgColor(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public ContentParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }
}
