/*
 * Orders continent items by their title strings as resolved through the adapter's context, using
 * plain String comparison.
 */
package com.renvezo.radiobox;

import java.util.Comparator;

class LocalizedNameComparator implements Comparator<ContinentItem>
{
	final ContinentAdapter adapter;

	LocalizedNameComparator(ContinentAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int compare(ContinentItem lhs, ContinentItem rhs)
	{
		return adapter.context.getString(lhs.titleRes).compareTo(adapter.context.getString(rhs.titleRes));
	}
}
