// Stand-in for the Facebook Android SDK 3.x type com.facebook.model.GraphObject: a Graph API
// object over its JSON.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A plain class built straight from its JSON, where the SDK's GraphObject is an interface made
 * through GraphObject.Factory.
 */
public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
