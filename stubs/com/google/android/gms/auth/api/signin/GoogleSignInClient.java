// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient: the sign-in screen is the SignInHubActivity stand-in, and sign-out always succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInHubActivity.class);
        intent.putExtra(SignInHubActivity.EXTRA_ID_TOKEN_CLIENT_ID, options.getIdTokenClientId());
        intent.putExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE_CLIENT_ID, options.getServerAuthCodeClientId());
        return intent;
    }

    /**
     * Nothing keeps a signed-in account in this stub, so there is no state to clear, unlike the
     * real client.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
