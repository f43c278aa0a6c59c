// Stand-in for Google Sign-In's sign-in screen com.google.android.gms.auth.api.signin.internal.SignInHubActivity: it signs in at once and returns an account whose id and tokens are made from the client ids it was started with.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ID_TOKEN_CLIENT_ID = "standin.signin.idTokenClientId";
    public static final String EXTRA_SERVER_AUTH_CODE_CLIENT_ID = "standin.signin.serverAuthCodeClientId";
    public static final String EXTRA_ACCOUNT_ID = "standin.signin.accountId";
    public static final String EXTRA_ID_TOKEN = "standin.signin.idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "standin.signin.serverAuthCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String idTokenClientId = request.getStringExtra(EXTRA_ID_TOKEN_CLIENT_ID);
        String authCodeClientId = request.getStringExtra(EXTRA_SERVER_AUTH_CODE_CLIENT_ID);
        String clientId = idTokenClientId != null ? idTokenClientId : String.valueOf(authCodeClientId);

        Intent result = new Intent();
        // The id depends only on the client id, so every sign-in with the same options gives the
        // same account, whereas the real screen lets the user pick one.
        result.putExtra(EXTRA_ACCOUNT_ID, "google-" + Integer.toHexString(clientId.hashCode()));
        if (idTokenClientId != null) {
            result.putExtra(EXTRA_ID_TOKEN, "idtoken-" + idTokenClientId);
        }
        if (authCodeClientId != null) {
            result.putExtra(EXTRA_SERVER_AUTH_CODE, "authcode-" + authCodeClientId);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
