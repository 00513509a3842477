// Stand-in for the Facebook Android SDK 3.x type com.facebook.model.GraphUser: a Graph API user,
// each getter reading its field, or null when the field is absent.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}

	public String getLastName() {
		return getInnerJSONObject().optString("last_name", null);
	}

	public String getUsername() {
		return getInnerJSONObject().optString("username", null);
	}

	public String getBirthday() {
		return getInnerJSONObject().optString("birthday", null);
	}

	public String getLink() {
		return getInnerJSONObject().optString("link", null);
	}
}
