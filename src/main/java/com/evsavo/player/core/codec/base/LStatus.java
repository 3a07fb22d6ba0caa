package com.evsavo.player.core.codec.base;

/**
 * The states of a player view. value() orders them along a playback: every state from
 * STATE_PREPARED on has a prepared player; STATE_ERROR is below them all.
 */
public enum LStatus {
    STATE_ERROR(-1),
    STATE_IDLE(0),
    STATE_PREPARING(1),
    STATE_PREPARED(2),
    STATE_PLAYING(3),
    STATE_PAUSED(4),
    STATE_COMPLETED(5);

    private final int value;

    LStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
