// Stand-in for the Facebook SDK's GraphResponse (the Graph API can't be had here): the JSON answer
// of a stand-in GraphRequest, or an error message when it has none.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, String error)
    {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public final JSONObject getJSONObject()
    {
        return jsonObject;
    }

    @Override
    public String toString()
    {
        return "{Response: request: " + request + ", " + (error != null ? "error: " + error : "json: " + jsonObject) + "}";
    }
}
