// Stand-in for Play Games services v2's com.google.android.gms.games.PlayersClient: the id of the player on the device.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final String player;

    PlayersClient(String player) {
        this.player = player;
    }

    public Task<String> getCurrentPlayerId() {
        if (player == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(player);
    }
}
