package com.lanrato.riversdk.global.resource;

import android.app.Activity;

/**
 * Game-specific UI that a game can replace: a game registers its own subclass at the router path
 * {@code AdapterProvider.UI_PATH}; {@link DefaultUIAdapter} is used otherwise.
 */
public abstract class UIAdapter {

    /**
     * Shows a notice with a link to a privacy text.
     *
     * @param noticeContent the notice text
     * @param pcPrivacyContent the label of the privacy link
     * @param pcPrivacyUrl the address of the privacy page
     */
    public abstract void showNoticeDialog(Activity activity, String noticeContent, String pcPrivacyContent,
                                          String pcPrivacyUrl);
}
