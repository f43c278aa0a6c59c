package com.lanrato.riversdk.core.customdialog.model;

/**
 * A custom dialog: title, message and up to two buttons (the cancel button is shown only when it
 * has params). Built with the chained setters, or read from the server's JSON with the same
 * field names.
 */
public class DialogParams {

    /**
     * Gson maps these field names to the JSON keys, so renaming one breaks stored dialogs and
     * server replies.
     */
    private TitleParams titleParams;

    private ContentParams contentParams;

    private BtnParams confirmBtnParams;

    /**
     * Null keeps the cancel button hidden; confirm is always shown.
     */
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }
}
