package com.hg.android.cocos2dx.hgext;

import android.util.Log;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic class to step through Json data.
 * <p>
 * Init construction with root object.
 * Always call {@link #enter(int)} first and after entering an object check with 
 * the appropriate <code>isXXX</code> method if an object or a value is
 * returned.
 * If you are in a leaf (no array or map) call {@link #leave()} when you want
 * to go back.
 * <br />
 * The {@link #getName()} returned will always contain:
 * <ol>
 *   <li>"root" at depth 0</li>
 *   <li>either an empty string in an array or the name in a map.</li>
 * </ol>
 */
public class JsonStepper {
	/** The stack of objects where the current top is the object referenced. */
	private ArrayList<Object> mQueue;
	/** The name along also in parallel to the {@link #mQueue} to identify a path. */
	private ArrayList<String> mNames;
	/** 
	 * The current recursion depth.
	 * <br />
	 * Starts at 0, so always <code>mQueue.size()-1</code>.
	 */
	private int mDepth;
	
	// --------------------------------------
	// --------------------------------------

	/**
	 * Constructs a JsonStepper and sets the "root" entry.
	 * @param response a response holding a graph object or a graph object list
	 */
	public JsonStepper(Response response) {
		GraphObject obj = response.getGraphObject();
		mQueue = new ArrayList<Object>();
		mNames = new ArrayList<String>();
		if (obj != null) {
			mQueue.add(obj.getInnerJSONObject());
		} else {
			GraphObjectList<GraphObject> listobj = response.getGraphObjectList();
			mQueue.add(listobj.getInnerJSONArray());
		}

		mDepth = 0;
		mNames.add("root"); 
	}
	
	// --------------------------------------
	// --------------------------------------

	/**
	 * Get the size of the current object.
	 */
	public int size() {
		Object obj = mDepth < mQueue.size() ? mQueue.get(mDepth) : null;
		if (obj instanceof JSONObject) {
			return ((JSONObject)obj).length();
		} else if (obj instanceof JSONArray) {
			return ((JSONArray)obj).length();
		}
		// all other elements are no container so 0 will do
		return 0;
	}

	// --------------------------------------


	/**
	 * Go up one map or array.
	 * <p>
	 * Don't call if you are already in root level (after construction).
	 * <p>
	 * Calling this method lets the stepper point to the container element, after
	 * you entered it.
	 * <p>
	 * Be careful to call this always in the right order when done with all contained
	 * elements, so you jump correctly back into the container you stepped out.
	 */
	public boolean leave() {
		boolean result = false;
		if (mDepth > 0) {
			mNames.remove(mDepth);
			mQueue.remove(mDepth);
			--mDepth;
			result = true;
		}
		return result;
	}

	/**
	 * Go down one map or array.
	 * <p>
	 * Don't call if you are at a JSON leaf element (string, number or boolean).
	 * Always call this first to step through the tree and anchor in an object
	 * not a leaf.
	 * <p>
	 * Calling this method jumps to the element with the given index on the next level.
	 */
	public boolean enter (int e) {
		boolean result = false;
		Object obj = mQueue.get(mDepth);
		if (obj instanceof JSONObject) {
			result = enterObject((JSONObject)obj, e);
		} else if (obj instanceof JSONArray) {
			result = enterArray ((JSONArray)obj, e);
		} // else are all other elements
		return result;
	}


	private boolean enterArray (JSONArray current, int e) {
		boolean result = false;

		try {
			Object next = current.get(e);
			mQueue.add(next);
			mNames.add("");
			++mDepth;
			result = true;
			
		} catch (JSONException ex) {
		}
		
		return result;
	}


	private boolean enterObject (JSONObject current, int e) {
		boolean result = false;
		JSONArray namelist = current.names();
		if (namelist != null && e < namelist.length()) {
			try {
				String name = namelist.getString(e);
				Object next = current.get(name);
				mQueue.add(next);
				mNames.add(name);
				++mDepth;
				result = true;

			} catch (JSONException ex) {
			}
		}
		
		return result;
	}

    public boolean isArray() {
    	return mQueue.get(mDepth) instanceof JSONArray;
    }
	
    public boolean isMap() {
    	return mQueue.get(mDepth) instanceof JSONObject &&
    		   ((JSONObject)(mQueue.get(mDepth))).length() > 0;
    }

    public boolean isLeaf() {
    	boolean result = false;
		Object obj = mQueue.get(mDepth);
		if (obj instanceof String ||
			obj instanceof Boolean ||
			obj instanceof Long ||
			obj instanceof Integer ||
			obj instanceof Double) {
			result = true;
		} else if (isMap() || isArray()) {
			result = false;
		} else {
			Log.e("cc", "JsonStepper.isLeaf() - strange result.");
			result = true;
		}
		
    	return result;
    }
    
	// --------------------------------------
    
	public String getName() {
		return mNames.get(mDepth);
	}

    
    public String getValue() {
		return mQueue.get(mDepth).toString();
	}
		

}
