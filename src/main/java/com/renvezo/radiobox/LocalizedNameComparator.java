package com.renvezo.radiobox;

import java.util.Comparator;

class LocalizedNameComparator implements Comparator
{
	final ContinentAdapter adapter;

	LocalizedNameComparator(ContinentAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		ContinentItem c1 = (ContinentItem) lhs;
		ContinentItem c2 = (ContinentItem) rhs;
		// String.compareTo orders by UTF-16 code units, not locale collation, and is
		// case-sensitive.
		return adapter.context.getString(c1.titleRes).compareTo(adapter.context.getString(c2.titleRes));
	}
}
