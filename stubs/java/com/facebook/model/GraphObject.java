// Stand-in for the Facebook SDK 3 graph object (com.facebook.model.GraphObject): a JSON object, made by its Factory.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);

	final class Factory {
		private Factory() {
		}

		public static GraphObject create(final JSONObject json) {
			return new GraphObject() {
				public JSONObject getInnerJSONObject() {
					return json;
				}

				public Object getProperty(String propertyName) {
					return json.opt(propertyName);
				}
			};
		}

		/**
		 * Ignores graphObjectClass; the SDK's GraphObjectList is a List typing its items as that
		 * class.
		 */
		public static <T extends GraphObject> GraphObjectList<T> createList(final JSONArray array, Class<T> graphObjectClass) {
			return new GraphObjectList<T>() {
				public JSONArray getInnerJSONArray() {
					return array;
				}
			};
		}
	}
}
