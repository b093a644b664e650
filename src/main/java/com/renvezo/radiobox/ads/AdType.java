/*
 * Lists the ad sources, each matched by the key prefix stored with it.
 */
package com.renvezo.radiobox.ads;

import util.UrlBuilder;

public enum AdType {
	NONE("NONE"),
	CITATIS_BANNER("CITATIS_BANNER"),
	AM_BANNER("AM_BANNER_UNIT_ID"),
	AM_NATIVE2("AM_NATIVE2_UNIT_ID"),
	FB_BANNER("FB_BANNER_PLACEMENT_ID"),
	FB_NATIVE("FB_NATIVE_PLACEMENT_ID"),
	MP_BANNER("MP_BANNER_UNIT_ID"),
	MP_NATIVE("MP_NATIVE_UNIT_ID"),
	IM_BANNER("IM_BANNER_PLACEMENT_ID"),
	IM_NATIVE("IM_NATIVE_PLACEMENT_ID"),
	TB_WIDGET("TB_WIDGET_PLACEMENT_ID");


	public final String prefix;

	AdType(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Returns the first constant in declaration order whose prefix starts the key, or throws
	 * IllegalArgumentException; e.g. "AM_BANNER_UNIT_ID_2" gives AM_BANNER.
	 */
	public static AdType fromKey(String key) {
		for (AdType type : values()) {
			if (key.startsWith(type.prefix)) {
				return type;
			}
		}
		throw new IllegalArgumentException(UrlBuilder.concat("Unknown type ", key));
	}

}
