/*
 * Immutable pair of a continent id and its title string resource.
 */
package com.renvezo.radiobox;

class ContinentItem
{
	public final int id;

	public final int titleRes;

	public ContinentItem(int id, int titleResId)
	{
		this.id = id;
		titleRes = titleResId;
	}
}
