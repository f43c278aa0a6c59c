// Stand-in for LINE SDK's com.linecorp.linesdk.auth.LineLoginApi: the login intent carries the channel and scopes; handing it back as the result logs in with the token "line.{channel}.{scopes}", no intent (back pressed) is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String EXTRA_SCOPES = "scopes";

    /**
     * Token of the last login per channel, in memory only.
     */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId == null || channelId.isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null,
                    new LineApiError(400, "the result carries no channel id"));
        }
        ArrayList<String> scopes = intent.getStringArrayListExtra(EXTRA_SCOPES);
        // The token is built from the intent's own extras and stored, while the LINE SDK reads the
        // result its login screen put there.
        String token = "line." + channelId + "." + (scopes == null ? "" : String.join(",", scopes));
        TOKENS.put(channelId, token);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(token)), null);
    }

    public static String getStoredToken(String channelId) {
        return channelId == null ? null : TOKENS.get(channelId);
    }

    public static void clearStoredToken(String channelId) {
        if (channelId != null) {
            TOKENS.remove(channelId);
        }
    }
}
