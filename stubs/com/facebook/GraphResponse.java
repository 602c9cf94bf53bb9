// Stand-in for the Facebook SDK's GraphResponse: the HTTP code, raw body and parsed JSON object of a Graph call.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final int responseCode;
    private final String rawResponse;
    private final JSONObject jsonObject;
    private final String error;

    public GraphResponse(int responseCode, String rawResponse, JSONObject jsonObject, String error) {
        this.responseCode = responseCode;
        this.rawResponse = rawResponse;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The body parsed as a JSON object, or null when it is not one (or the call failed). */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + responseCode + ", graphObject: " + jsonObject
                + ", error: " + error + (jsonObject == null && rawResponse != null ? ", body: " + rawResponse : "") + "}";
    }
}
