// Stand-in for the Facebook SDK's GraphResponse (com.facebook): the JSON the stand-in Graph answered.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) { this.json = json; }

    public JSONObject getJSONObject() { return json; }
}
