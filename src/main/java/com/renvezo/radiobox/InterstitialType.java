/*
 * Ad interstitial kinds, each tied to a key prefix that is used to pick the kind from a
 * configuration string.
 */
package com.renvezo.radiobox;

enum InterstitialType
{
	NONE("NONE"),
	FB_INTERSTITIAL("FB_INTERSTITIAL_PLACEMENT_ID"),
	AM_INTERSTITIAL("AM_INTERSTITIAL_UNIT_ID"),
	MP_INTERSTITIAL("MP_INTERSTITIAL_UNIT_ID"),
	IM_INTERSTITIAL("IM_INTERSTITIAL_PLACEMENT_ID"),
	BANNER_INTERSTITIAL("BANNER_INTERSTITIAL_ORDER");

	InterstitialType(String s)
	{
		key = s;
	}

	public final String key;

	/**
	 * Returns the first constant, in declaration order, whose key is a prefix of the given string,
	 * and throws if none matches.
	 */
	static InterstitialType fromValue(String key)
	{
		for (InterstitialType adType : InterstitialType.values())
		{
			if (key.startsWith(adType.key))
				return adType;
		}

		throw new IllegalArgumentException("Unknown type " + key);
	}
}
