// Stand-in for Google Play Services' analytics Tracker: keeps every hit it is sent, in order,
// instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	public synchronized void send(Map<String, String> params) {
		hits.add(new LinkedHashMap<String, String>(params));
	}

	/**
	 * For tests: a copy of the hits sent so far.
	 */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
