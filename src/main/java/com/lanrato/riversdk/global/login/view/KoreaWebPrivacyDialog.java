package com.lanrato.riversdk.global.login.view;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

/**
 * Web privacy terms of the Korean privacy rule: the terms of service page, answered through the
 * same bridge as GlobalWebPrivacyDialog.
 */
public class KoreaWebPrivacyDialog extends GlobalWebPrivacyDialog {

    public KoreaWebPrivacyDialog(@NonNull Activity activity, DialogCallback listener) {
        super(activity, listener);
    }

    @Override
    protected String buildUrl() {
        // Only the page changes: the terms of service URL replaces the parent's, and the rest of
        // the dialog is inherited unchanged.
        return WebUrlBuilder.buildTermsUrl();
    }
}
