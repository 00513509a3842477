// Stand-in for the Facebook Android SDK 3.x class com.facebook.Response: the answer of a
// stand-in Request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final String rawResponse;

	Response(GraphObject graphObject, String rawResponse) {
		this.graphObject = graphObject;
		this.rawResponse = rawResponse;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public String getRawResponse() {
		return rawResponse;
	}
}
