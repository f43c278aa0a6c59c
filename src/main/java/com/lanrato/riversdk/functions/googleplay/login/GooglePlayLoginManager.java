package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Google sign-in for the game account: it asks for the user id, an id token and a server auth
 * code for the game server's client id, and signs out again.
 */
public class GooglePlayLoginManager {

    private static final String TAG = "GooglePlayLoginManager";

    /**
     * Request code of the sign-in screen started by signIn.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * Sign-in and sign-out build the client from the same options. One serverClientId feeds both
     * the id token and the server auth code, so the game server must use that same client id to
     * check the token and redeem the code.
     */
    private GoogleSignInOptions buildOptions(String serverClientId) {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId)
                .build();
    }

    /**
     * Opens Google's sign-in screen; its result comes back to the activity's onActivityResult
     * with RC_SIGN_IN and goes to handleSignInResult.
     */
    public void signIn(Activity activity, String serverClientId) {
        LogHelper.d(TAG, "signIn serverClientId=" + serverClientId);
        // The result is delivered to the activity passed in, so that activity must forward it to
        // handleSignInResult. GoogleActivity does this in onActivityResult.
        Intent signInIntent = GoogleSignIn.getClient(activity, buildOptions(serverClientId)).getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Reads the signed-in account from the sign-in screen's result.
     */
    public void handleSignInResult(Intent data, OnCompleteListener<GoogleSignInAccount> listener) {
        // The listener is called on completion whether or not the account could be read. A failure
        // comes as an unsuccessful task, not as a thrown exception.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(listener);
    }

    /**
     * Signs the Google account out of the client built for serverClientId, and the listener gets
     * the outcome.
     */
    public void signOut(Activity activity, String serverClientId, OnCompleteListener<Void> listener) {
        LogHelper.d(TAG, "signOut");
        GoogleSignIn.getClient(activity, buildOptions(serverClientId)).signOut().addOnCompleteListener(listener);
    }
}
