/*
 * Signs the game in with the Play Games account that is already active on the device and returns
 * that player's id together with a server-side access code. init starts the Play Games SDK. auth
 * then chains three tasks, each started only from the listener of the one before: the sign-in
 * check, the server-side access request for the config's app id, and the current player id. The
 * first step that fails ends the chain with 80003 and that step's message. After all three
 * succeed, the listener gets one bundle with both values.
 */
package com.lanrato.riversdk.functions.pgs.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.pgs.BasePgsManager;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * Play Games sign-in: the player signed in to Play Games on the device, with its id and a server
 * auth code for the game's web client id (the config's app id). Play Games signs in by itself, so
 * no activity result comes back and each auth ends here, on the listener.
 */
@RiverRoute(path = "/pgs/auth")
public class PlayGamesAuthHandler extends AuthHandler {

    public static final String TAG = "PlayGamesAuthHandler";

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void init(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener) {
        // This has to run before any PlayGames client that auth uses. The listener hears 1 at
        // once, without waiting for anything.
        PlayGamesSdk.initialize(context);
        if (listener != null) {
            listener.onSuccess(1);
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, AuthListener<Bundle> listener) {
        // The short form passes an empty extra. The full form never reads the extra.
        auth(activity, config, type, new Bundle(), listener);
    }

    @Override
    public void auth(final Activity activity, final PlatformInfo.PlatformConfig config, int type, Bundle extra, final AuthListener<Bundle> listener) {
        LogHelper.d(TAG, "auth type = " + type);
        // With no listener there is nobody to receive the result, so no task is started.
        if (listener == null) {
            return;
        }
        final GamesSignInClient signInClient = PlayGames.getGamesSignInClient(activity);
        signInClient.isAuthenticated().addOnCompleteListener(signedIn -> {
            // A failed check and a check that finds no signed-in player both end here. auth never
            // starts a sign-in itself.
            if (!signedIn.isSuccessful() || !signedIn.getResult().isAuthenticated()) {
                listener.onFailure(80003, "Play Games player not signed in");
                return;
            }
            // Passing false leaves forceRefreshToken off. The string this task yields is what goes
            // into the bundle as the server auth token.
            signInClient.requestServerSideAccess(config.getAppId(), false).addOnCompleteListener(access -> {
                if (!access.isSuccessful()) {
                    listener.onFailure(80003, String.valueOf(access.getException()));
                    return;
                }
                // This is nested inside the access listener so that both the access result and the
                // player result are in scope when the bundle is built.
                PlayGames.getPlayersClient(activity).getCurrentPlayerId().addOnCompleteListener(player -> {
                    if (!player.isSuccessful()) {
                        listener.onFailure(80003, String.valueOf(player.getException()));
                        return;
                    }
                    Bundle data = new Bundle();
                    data.putString(BasePgsManager.PLAYER_ID_KEY, player.getResult());
                    // access is captured from the enclosing lambda, and its success was already
                    // checked above.
                    data.putString(BasePgsManager.SERVER_AUTH_TOKEN_KEY, access.getResult());
                    listener.onSuccess(data);
                });
            });
        });
    }

    /**
     * Empty because this flow starts no activity for result.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void dispose(Context context) {

    }
}
