// Stand-in for ExoPlayer 2.11's PlayerMessage (not served): type + payload, sent to the player.
package com.google.android.exoplayer2;

public class PlayerMessage {
    /** A target of player messages. */
    public interface Target {
    }

    private final ExoPlayer player;
    private int type;
    private Object payload;

    PlayerMessage(ExoPlayer player) {
        this.player = player;
    }

    /** type: e.g. C.MSG_SET_VOLUME */
    public PlayerMessage setType(int type) {
        this.type = type;
        return this;
    }

    public PlayerMessage setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public PlayerMessage send() {
        // Runs at once and may be repeated; ExoPlayer allows one send, delivered on its playback
        // thread.
        player.handleMessage(type, payload);
        return this;
    }
}
