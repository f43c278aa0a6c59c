// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn: the account read back from the sign-in screen's result is made from the client ids the sign-in asked with; no result means the sign-in was cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_ACCOUNT_ID)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled.")));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID),
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN),
                data.getStringExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE)));
    }
}
