// Stand-in for Google Mobile Ads' AdListener under the name b_2 (not served): its callers take the
// failure as a(int).
package com.google.android.gms.ads;

public class b_2 extends AdListener {
    /** The load failed (onAdFailedToLoad). */
    public void a(int errorCode) {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        a(errorCode);
    }
}
