// Stand-in for the Facebook SDK 3 graph object list (com.facebook.model.GraphObjectList): a JSON array, made by GraphObject.Factory.createList.
package com.facebook.model;

import org.json.JSONArray;

/**
 * Only the array here; the SDK's GraphObjectList is also a java.util.List.
 */
public interface GraphObjectList<T> {
	JSONArray getInnerJSONArray();
}
