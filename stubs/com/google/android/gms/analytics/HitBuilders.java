// Stand-in for Google Play Services' HitBuilders: builds an event hit as a map with the keys
// "category", "action", "label" and "value", holding only the fields that were set.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {

		private final Map<String, String> fields = new LinkedHashMap<String, String>();

		public EventBuilder setCategory(String category) {
			// Google's EventBuilder keys these as "&ec", "&ea", "&el", "&ev" and adds the hit
			// type; this stub uses plain names.
			fields.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			fields.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			fields.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			fields.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(fields);
		}
	}
}
