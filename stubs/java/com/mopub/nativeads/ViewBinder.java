// Stand-in for MoPub's ViewBinder (not served): the layout of a native ad and the ids of its asset
// views.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids left unset stay 0; MoPub's builder also has addExtras for a whole map of extra ids, which
 * this stub lacks.
 */
public class ViewBinder {
    final int layoutId, titleId, textId, callToActionId, iconImageId, mainImageId, privacyIconId;
    final Map<String, Integer> extras;

    private ViewBinder(Builder b) {
        layoutId = b.layoutId;
        titleId = b.titleId;
        textId = b.textId;
        callToActionId = b.callToActionId;
        iconImageId = b.iconImageId;
        mainImageId = b.mainImageId;
        privacyIconId = b.privacyIconId;
        extras = b.extras;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId, textId, callToActionId, iconImageId, mainImageId, privacyIconId;
        private final Map<String, Integer> extras = new HashMap<>();

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) { titleId = id; return this; }
        public Builder textId(int id) { textId = id; return this; }
        public Builder callToActionId(int id) { callToActionId = id; return this; }
        public Builder iconImageId(int id) { iconImageId = id; return this; }
        public Builder mainImageId(int id) { mainImageId = id; return this; }
        public Builder privacyInformationIconImageId(int id) { privacyIconId = id; return this; }
        public Builder addExtra(String key, int id) { extras.put(key, id); return this; }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
