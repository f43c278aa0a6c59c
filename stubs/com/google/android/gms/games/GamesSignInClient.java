// Stand-in for Play Games services v2's com.google.android.gms.games.GamesSignInClient: signed in when a player is on the device; the server auth code is made from the web client id and the player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    private final String player;

    GamesSignInClient(String player) {
        this.player = player;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(player != null));
    }

    /**
     * forceRefreshToken is ignored; Play Games honours it.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (player == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult("authcode-" + serverClientId + "-" + player);
    }
}
