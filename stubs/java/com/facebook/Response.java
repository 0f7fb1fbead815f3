// Stand-in for the Facebook SDK 3 graph response (com.facebook.Response): holds a graph object, a list or an error.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

public class Response {
	private final GraphObject mGraphObject;
	private final GraphObjectList<GraphObject> mGraphObjectList;
	private final FacebookRequestError mError;

	/**
	 * Made by Request (an error), or from JSON, e.g.
	 * new Response(GraphObject.Factory.create(jsonObject), null, null) or
	 * new Response(null, GraphObject.Factory.createList(jsonArray, GraphObject.class), null).
	 */
	public Response(GraphObject graphObject, GraphObjectList<GraphObject> graphObjectList, FacebookRequestError error) {
		mGraphObject = graphObject;
		mGraphObjectList = graphObjectList;
		mError = error;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	public GraphObjectList<GraphObject> getGraphObjectList() {
		return mGraphObjectList;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
