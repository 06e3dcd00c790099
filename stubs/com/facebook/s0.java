// Stand-in for the Facebook SDK's GraphResponse: b() the error (or null), c() the JSON object.
package com.facebook;

import org.json.JSONObject;

public class s0 {
    private final JSONObject json;
    private final FacebookRequestError error;

    public s0(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public FacebookRequestError b() {
        return error;
    }

    public JSONObject c() {
        return json;
    }
}
