package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens a link a custom dialog's button carries. isForward: wrap the page so the user arrives
 * signed in; isNeedFromBuilder: add the SDK's common page parameters first. The platform layer
 * implements it.
 */
public interface LinkOpener {

    void openBrowser(Activity activity, String url, boolean isForward, boolean isNeedFromBuilder);

    /**
     * Only in-app opening takes a bundle of extras for the page.
     */
    void openWebview(Activity activity, String url, boolean isForward, boolean isNeedFromBuilder, Bundle bundle);
}
