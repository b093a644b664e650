// Stand-in for MoPub's NativeErrorCode (not served).
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL(1);

    private final int code;

    NativeErrorCode(int code) {
        this.code = code;
    }

    public int getIntCode() {
        return code;
    }
}
