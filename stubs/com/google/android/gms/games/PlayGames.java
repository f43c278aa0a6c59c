// Stand-in for Play Games services v2's com.google.android.gms.games.PlayGames: the clients for the Play Games player on the device, none unless a test's own call puts one there (setPlayer).
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private static String player;

    private PlayGames() {
    }

    /** The Play Games player signed in on the device, or null for none (not in Play Games' API). */
    public static void setPlayer(String playerId) {
        player = playerId;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(player);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(player);
    }
}
