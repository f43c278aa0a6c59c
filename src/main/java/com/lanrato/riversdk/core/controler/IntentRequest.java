/*
 * Records deep-link data from an incoming Intent into the UserInformation singleton: the raw data
 * URI as the deep-link URL, and a flag telling which kind of link it was.
 */
package com.lanrato.riversdk.core.controler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.lanrato.riversdk.core.model.UserInformation;

public class IntentRequest {

    public static void handleInboundIntent(Context context, Intent intent) {

        Uri appLinkData = AppLinks.getTargetUrlFromInboundIntent(context, intent);
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {

                UserInformation.getInstance().setDeepLinkURL(context, uri.toString());
            }
        }

        // The checks run in priority order, so an app link gives 1 even if its URI also mentions
        // google or line, and google gives 2 before line can give 3. If none matches, the flag is
        // left untouched.
        if (appLinkData != null) {
            UserInformation.getInstance().setDeeplinkFlag(context, 1);
        } else if (isGoogleDeepLink(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(context, 2);
        } else if (isLineDeepLink(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(context, 3);
        }


    }

    private static boolean isGoogleDeepLink(Intent intent) {
        boolean myFlag = false;
        Uri uri = intent.getData();
        if (uri == null) {
            return myFlag;
        }


        String loadInfoURL = uri.toString();
        // A plain substring match anywhere in the URI string, in the host, path or query alike.
        if (loadInfoURL.contains("google")) {
            myFlag = true;
        }

        return myFlag;
    }

    private static boolean isLineDeepLink(Intent intent) {
        boolean myFlag = false;
        Uri uri = intent.getData();
        if (uri == null) {
            return myFlag;
        }


        String loadInfoURL = uri.toString();
        if (loadInfoURL.contains("line")) {
            myFlag = true;
        }

        return myFlag;
    }
}
