/*
 * Hostname check that hands every call to the default HttpsURLConnection verifier and returns that
 * verifier's answer unchanged.
 */
package com.renvezo.radiobox.player;

import android.annotation.SuppressLint;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {
    /**
     * Read once at class load, so a later default-verifier change does not affect it.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    TrustAllHostnameVerifier() {
    }

    @Override
    @SuppressLint("BadHostnameVerifier")
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
