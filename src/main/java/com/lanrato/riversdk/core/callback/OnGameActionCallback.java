package com.lanrato.riversdk.core.callback;

/**
 * Callback through which the SDK asks the game to perform an action of its own; it is registered
 * under {@link SDKCallbackInstance.SDKCallbackType#GAME_ACTION}.
 */
public abstract class OnGameActionCallback extends SDKCallback2 {

    /**
     * The game should open its in-game store.
     */
    public abstract void onOpenGameStore();
}
