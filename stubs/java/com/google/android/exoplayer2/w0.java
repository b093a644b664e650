// Stand-in for ExoPlayer 2.11's PlayerMessage under the name w0 (not served): type + payload, sent to the player.
package com.google.android.exoplayer2;

public class w0 {
    private final y player;
    private int type;
    private Object payload;

    w0(y player) {
        this.player = player;
    }

    /** setType (2 = C.MSG_SET_VOLUME) */
    public w0 a(int type) {
        this.type = type;
        return this;
    }

    /** setPayload */
    public w0 a(Object payload) {
        this.payload = payload;
        return this;
    }

    /** send */
    public w0 j() {
        player.handleMessage(type, payload);
        return this;
    }
}
