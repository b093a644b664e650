// Stand-in for MoPub's MoPubErrorCode (not served).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(1);

    private final int code;

    MoPubErrorCode(int code) {
        this.code = code;
    }

    public int getIntCode() {
        return code;
    }
}
