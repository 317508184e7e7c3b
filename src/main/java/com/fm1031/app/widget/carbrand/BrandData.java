package com.fm1031.app.widget.carbrand;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The car series of one brand as the series list shows them: one section per sub-brand (its
 * title), each with its series rows. A section with no series (a null row) stays, empty.
 */
public class BrandData {
	public final static String TAG = BrandData.class.getSimpleName();

	private final String[] titles;
	private final Composer[][] composers;

	public BrandData(String[] titles, Composer[][] composers) {
		this.titles = titles;
		this.composers = composers;
	}

	/** The sections in order: (title, rows). */
	public List<Pair<String, List<Composer>>> getAllData() {
		List<Pair<String, List<Composer>>> list = new ArrayList<Pair<String, List<Composer>>>();
		// Null titles give an empty list. The number of sections follows titles, and extra
		// composer arrays are ignored.
		if (titles == null) {
			return list;
		}
		for (int i = 0; i < titles.length; i++) {
			List<Composer> rows = new ArrayList<Composer>();
			// A missing or null row array leaves its section empty, and null rows are skipped.
			if (composers != null && i < composers.length && composers[i] != null) {
				for (Composer composer : Arrays.asList(composers[i])) {
					if (composer != null) {
						rows.add(composer);
					}
				}
			}
			// A null title becomes "", so the header always has text.
			list.add(new Pair<String, List<Composer>>(titles[i] == null ? "" : titles[i], rows));
		}
		return list;
	}
}
