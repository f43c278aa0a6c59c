/*
 * Runs one Google sign-in or sign-out in a screen of its own, then reports the outcome to the
 * caller through setResult and finishes. onCreate reads the request code, the server client id and
 * an orientation from the launching intent, then hands the work to GooglePlayLoginManager.
 * Sign-out completes through a task listener. Sign-in comes back through onActivityResult under
 * the manager's RC_SIGN_IN. Both paths end in finishWith: on success with the account's values,
 * otherwise through finishWithError, which maps the exception to a result code and a message.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Screen in which GooglePlayAuthHandler runs Google sign-in (request code 60000) or sign-out
 * (60001). It finishes with 30003 on success (sign-in: "authCode", "idToken", "userId"; sign-out:
 * "code", "msg"), 30002 when Google's service cannot be reached and 30004 on any other failure,
 * each failure with a "msg".
 */
public class GoogleActivity extends Activity {

    private static final String TAG = "GoogleActivity";

    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_SERVICE_ERROR = 30002;
    public static final int RESULT_FAILURE = 30004;

    /**
     * The caller sends these as REQUEST_CODE. They are separate from
     * GooglePlayLoginManager.RC_SIGN_IN (9001), which is the code of the Google screen that this
     * activity starts itself.
     */
    private static final int REQUEST_LOGIN = 60000;
    private static final int REQUEST_LOGOUT = 60001;

    private final GooglePlayLoginManager loginManager = new GooglePlayLoginManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the caller sends no orientation, the value 1 is used, and the screen is locked
        // before any work starts.
        setRequestedOrientation(intent.getIntExtra("SCREEN_ORIENTATION", 1));
        // A screen recreated after a configuration change keeps waiting for a running sign-in; sign-out is run again.
        if (savedInstanceState != null && intent.getIntExtra("REQUEST_CODE", REQUEST_LOGIN) != REQUEST_LOGOUT) {
            return;
        }

        String serverClientId = intent.getStringExtra("SERVER_CLIENT_ID");
        // A missing REQUEST_CODE counts as sign-in, the same default that the recreation check
        // above uses.
        int requestCode = intent.getIntExtra("REQUEST_CODE", REQUEST_LOGIN);
        LogHelper.d(TAG, "onCreate requestCode=" + requestCode);
        if (requestCode == REQUEST_LOGOUT) {
            // Sign-out finishes only through this listener and never reaches onActivityResult.
            loginManager.signOut(this, serverClientId, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Intent data = new Intent();
                        data.putExtra("code", "1");
                        data.putExtra("msg", "logout success");
                        finishWith(RESULT_SUCCESS, data);
                    } else {
                        finishWithError(task.getException());
                    }
                }
            });
        } else {
            loginManager.signIn(this, serverClientId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code returns without finishing, so the screen stays open.
        if (requestCode != GooglePlayLoginManager.RC_SIGN_IN) {
            return;
        }
        // A failed sign-in arrives here as an unsuccessful task and goes to finishWithError.
        loginManager.handleSignInResult(data, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (!task.isSuccessful()) {
                    finishWithError(task.getException());
                    return;
                }
                GoogleSignInAccount account = task.getResult();
                Intent result = new Intent();
                result.putExtra("authCode", account.getServerAuthCode());
                result.putExtra("idToken", account.getIdToken());
                result.putExtra("userId", account.getId());
                finishWith(RESULT_SUCCESS, result);
            }
        });
    }

    /**
     * Errors of Google's service connection become 30002, every other error 30004.
     */
    private void finishWithError(Exception e) {
        LogHelper.w(TAG, "google sign-in error: " + e);
        Intent data = new Intent();
        int resultCode = RESULT_FAILURE;
        // Only an ApiException carries a status code. Its message takes the form "[code]name",
        // e.g. "[7]NETWORK_ERROR" for a network error.
        if (e instanceof ApiException) {
            int statusCode = ((ApiException) e).getStatusCode();
            data.putExtra("msg", "[" + statusCode + "]" + CommonStatusCodes.getStatusCodeString(statusCode));
            // Only these four statuses become service errors. Every other status, a cancelled
            // sign-in included, stays a failure.
            if (statusCode == CommonStatusCodes.NETWORK_ERROR || statusCode == CommonStatusCodes.API_NOT_CONNECTED
                    || statusCode == CommonStatusCodes.SERVICE_DISABLED || statusCode == CommonStatusCodes.SERVICE_VERSION_UPDATE_REQUIRED) {
                resultCode = RESULT_SERVICE_ERROR;
            }
        } else if (e != null) {
            data.putExtra("msg", e.getMessage());
        }
        // A null exception skips both branches, so the screen finishes with the failure code and
        // no msg extra.
        finishWith(resultCode, data);
    }

    private void finishWith(int resultCode, Intent data) {
        // setResult has to run before finish so that the caller's onActivityResult sees this code
        // and data.
        setResult(resultCode, data);
        finish();
    }
}
