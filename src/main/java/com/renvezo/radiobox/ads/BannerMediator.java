/*
 * Picks and shows one ad banner by walking an ordered list of network config keys. Each step
 * starts after the key that failed, maps the next key to an AdType, looks up that network's id in
 * app config, builds the matching AdBanner and starts it loading as pendingAd. The banner reports
 * back through onBannerLoaded or onAdFailed, and a failure moves the walk on. When the list runs
 * out, AdBanner.EMPTY becomes the current banner. startLoading and reload begin a walk from the
 * first entry.
 */
package com.renvezo.radiobox.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.renvezo.radiobox.Application;
import com.inmobi.sdk.InMobiSdk;

public class BannerMediator {
    private final Context context;
    private final Application app;
    /**
     * Config keys in fallback order; AdType.fromKey turns each into a type, and its config value
     * is that network's id.
     */
    private final String[] networks;
    private final ViewGroup container;
    private final boolean inMobiEnabled;

    private AdBanner currentAd;
    private AdBanner pendingAd;
    /**
     * Type passed over once by the next walk; it is cleared as soon as one entry is skipped.
     */
    private AdType skipType;

    public BannerMediator(Context context, String[] networks, ViewGroup container) {
        this.context = context;
        this.networks = networks;
        this.container = container;
        app = (Application) context.getApplicationContext();
        // InMobi banners are built only when this id is non-empty. Otherwise IM_BANNER and
        // IM_NATIVE entries leave the banner null and count as failures.
        String id = app.getStringConfig("INMOBI_ACCOUNT_ID", "SGA_");
        if (!TextUtils.isEmpty(id)) {
            InMobiSdk.init(context, id, null, null);
            inMobiEnabled = true;
        } else {
            inMobiEnabled = false;
        }
    }

    public void destroy() {
        if (currentAd != null)
            currentAd.destroy();
    }

    @SuppressWarnings("unused")
    public void setSkipType(AdType skipType) {
        this.skipType = skipType;
    }

    /**
     * The new banner replaces the one on screen, and the old one is destroyed. If the same
     * instance loads again, it is kept rather than destroyed. A banner released while it was still
     * loading is destroyed instead, so it cannot replace a newer one.
     */
    public void onBannerLoaded(AdBanner ad) {
        if (ad != pendingAd && ad != currentAd && ad != AdBanner.EMPTY) {
            ad.destroy();
            return;
        }
        if (currentAd != null && currentAd != ad)
            currentAd.destroy();
        // pendingAd still points at this banner afterwards; releasePending leaves it alone because
        // it is now also currentAd.
        currentAd = ad;
        String key = ad.getKey();
        Log.v("MediationBanner", "_onBannerLoaded: " + key);
        // A key equal to AdType.NONE.prefix hides the container, and any other key shows it.
        if (AdType.NONE.prefix.equals(key))
            container.setVisibility(View.GONE);
        else
            container.setVisibility(View.VISIBLE);
    }

    /**
     * Only a banner other than the current one is destroyed. A failed refresh of the shown banner
     * therefore keeps it visible while the next network is tried. A banner already released ends
     * its chain here.
     */
    public void onAdFailed(AdBanner ad, int code, String message) {
        if (ad != currentAd)
            ad.destroy();
        // After its first load the shown banner still matches pendingAd, so a later failure of it
        // clears pendingAd here and the walk goes on.
        if (ad == pendingAd)
            pendingAd = null;
        else if (ad != currentAd)
            return;
        onBannerFailed(ad.getKey(), code, message);
    }

    private void onBannerFailed(String key, int code, String message) {
        Log.v("MediationBanner", "_onBannerFailed: " + key + " (" + code + ": " + message + ")");

        // Index of the failed key: -1 for AdType.NONE.prefix so the walk starts at the first
        // entry, and networks.length when the key is absent, which ends the walk. For example,
        // networks {a, b, c} and key b give 1, so c is tried next.
        int startTypeIndex;
        if (AdType.NONE.prefix.equals(key))
            startTypeIndex = -1;
        else {
            for (startTypeIndex = 0; startTypeIndex < networks.length; ++startTypeIndex)
                if (TextUtils.equals(networks[startTypeIndex], key))
                    break;
        }

        AdType type = AdType.NONE;
        String value = null;
        // Takes the first entry after startTypeIndex whose type parses and is not skipType. A
        // skipped entry resets type to NONE and clears skipType, so only one entry is skipped. An
        // entry that fromKey rejects is logged and passed over.
        for (int i = startTypeIndex + 1; i < networks.length; ++i) {
            try {
                type = AdType.fromKey(networks[i]);
                value = networks[i];
                if (type != skipType)
                    break;
                type = AdType.NONE;
                skipType = null;
            } catch (IllegalArgumentException e) {
                Log.w("MediationBanner", e);
            }
        }

        Pair<AdType, String> next = null;
        if (type != AdType.NONE && !TextUtils.isEmpty(value))
            next = Pair.create(type, value);
        if (next == null) {
            onBannerLoaded(AdBanner.EMPTY);
            return;
        }
        AdType nextType = next.first;
        String nextKey = next.second;
        // An entry with no configured id counts as a failure of that entry, so the walk continues
        // after it.
        String nextValue = app.getStringConfig(nextKey, "SGA_");
        if (TextUtils.isEmpty(nextValue)) {
            onBannerFailed(nextKey, 0, "no value");
            return;
        }
        Log.v("MediationBanner", "_onBannerFailed: " + key + "; next " + nextType + "/" + nextKey + "/" + nextValue);

        AdBanner banner = null;
        switch (nextType) {
            case MP_BANNER:
                banner = new MoPubBannerAd(context, nextKey, nextValue);
                break;
            case MP_NATIVE:
                banner = new MoPubNativeAd(context, nextKey, nextValue);
                break;
            // InMobi entries need the SDK started in the constructor and a positive numeric id; a
            // non-numeric, zero or negative value leaves banner null.
            case IM_BANNER:
                if (inMobiEnabled)
                    try {
                        long accountId = Long.parseLong(nextValue);
                        if (accountId > 0)
                            banner = new InMobiBannerAd(context, nextKey, accountId);
                    } catch (NumberFormatException ignored) {
                    }
                break;
            case IM_NATIVE:
                if (inMobiEnabled)
                    try {
                        long accountId = Long.parseLong(nextValue);
                        if (accountId > 0)
                            banner = new InMobiNativeAd(context, nextKey, accountId);
                    } catch (NumberFormatException ignored) {
                    }
                break;
            case AM_BANNER:
                banner = new AdMobBanner(context, nextKey, nextValue);
                break;
            case AM_NATIVE2:
                banner = new AdMobNativeBanner(context, nextKey, nextValue);
                break;
            // This banner also gets the container at construction, and a select_content analytics
            // event records the chosen id.
            case CITATIS_BANNER:
                banner = new CitatisBanner(context, nextKey, nextValue, container);
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "citatisBanner");
                bundle.putString("item_id", nextValue);
                app.getAnalytics().logEvent("select_content", bundle);
                break;
        }

        // Null covers rejected InMobi ids and any type without a case above; the walk moves past
        // nextKey.
        if (banner == null) {
            onBannerFailed(nextKey, 0, "try next...");
            return;
        }
        banner.setListener(this);
        banner.attach(container);
        // The banner in flight is kept here, before load reports, so that pause, resume and
        // releasePending reach it before it loads. One still in flight is released first.
        releasePending();
        pendingAd = banner;
        banner.load();
    }

    public AdType getCurrentNetwork() {
        return currentAd != null ? AdType.fromKey(currentAd.getKey()) : null;
    }

    /**
     * Does nothing while any banner, EMPTY included, is current; otherwise walks from the first
     * entry.
     */
    public void startLoading() {
        if (currentAd != null)
            return;
        onBannerFailed(AdType.NONE.prefix, 0, "loading...");
    }

    /**
     * The shown banner stays until a new one loads. With AD_BANNER_SKIP_TYPE set, the shown
     * network's type is skipped once on this pass.
     */
    public void reload() {
        if (currentAd != null && app.getBoolConfig("AD_BANNER_SKIP_TYPE"))
            skipType = AdType.fromKey(currentAd.getKey());
        onBannerFailed(AdType.NONE.prefix, 0, "reloading...");
    }

    public void pause() {
        if (currentAd != null)
            currentAd.pause();
        if (pendingAd != null)
            pendingAd.pause();
    }

    public void resume() {
        if (currentAd != null)
            currentAd.resume();
        if (pendingAd != null)
            pendingAd.resume();
    }

    /**
     * The currentAd check keeps a loaded banner, which pendingAd still references, from being
     * destroyed while on screen.
     */
    public void releasePending() {
        if (pendingAd != null && pendingAd != currentAd) {
            pendingAd.destroy();
            pendingAd = null;
        }
    }
}
