/*
 * Offers static session and event-logging entry points beside a lazily created singleton, with
 * setup and dispose going through sharedInstance. dispose clears the static reference, so the next
 * call creates a new instance. The logEvent overloads take a name alone or add a timed flag, a
 * string parameter map, or both.
 */
package com.hg.android.cocos2dx.hgext;

import java.util.HashMap;

public class FlurryManager {
	/*
	 * singleton methods
	 */
	private static FlurryManager sharedInstance = null;
	
	public static FlurryManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new FlurryManager();
		} 
		return sharedInstance;
	}
	
	private void setupInstance() {
	}
	
	private void disposeInstance() {
		sharedInstance = null;
	}
	
	/*
	 * member variables
	 */
	private static final boolean enableDebug = false;
	
	public static void setup() {
		sharedInstance().setupInstance();
	}
	
	/**
	 * When no instance exists yet, this first creates one and then drops it.
	 */
	public static void dispose() {
		sharedInstance().disposeInstance();
	}
	
	public static void startFlurrySession(final String flurryAppID) {
	}
	
	public static void endFlurrySession() {
	}
	
	public static void logEvent(String eventName) {
	}
	
	public static void logEvent(String eventName, boolean timed) {
	}
	
	public static void logEvent(String eventName, HashMap<String, String> eventParameters) {
	}
	
	public static void logEvent(String eventName, HashMap<String, String> eventParameters, boolean timed) {
	}
	
	public static void endTimedEvent(String eventName) {
	}
}
