/*
 * Prebuilt list of six continents, each with a numeric id from 1 to 6 and its title resource.
 */
package com.renvezo.radiobox;

import com.onlineradiobox.app.R;

import java.util.ArrayList;

@SuppressWarnings("serial")
final class ContinentList extends ArrayList<ContinentItem>
{
	/**
	 * The size argument only sets the initial capacity, and all six entries are always added.
	 */
	ContinentList(int size)
	{
		super(size);

		add(new ContinentItem(1, R.string.continentAS));
		add(new ContinentItem(2, R.string.continentNA));
		add(new ContinentItem(3, R.string.continentSA));
		add(new ContinentItem(4, R.string.continentEU));
		add(new ContinentItem(5, R.string.continentAF));
		add(new ContinentItem(6, R.string.continentOC));
	}
}
