// Stand-in for the VK SDK's VKResponse (the SDK's API can't be had here): the JSON answer of a
// stand-in VKRequest.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse
{
    public VKRequest request;
    public JSONObject json;
    public String responseString;

    VKResponse(VKRequest request, JSONObject json)
    {
        this.request = request;
        this.json = json;
        this.responseString = json.toString();
    }
}
