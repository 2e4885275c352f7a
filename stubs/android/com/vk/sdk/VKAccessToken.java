// Stand-in for the VK SDK's VKAccessToken (the SDK's sign-in service can't be had here): the token
// of the stand-in account that com.vk.sdk.VKSdk signs in.
package com.vk.sdk;

public class VKAccessToken
{
    public String accessToken;
    public String userId;

    VKAccessToken(String accessToken, String userId)
    {
        this.accessToken = accessToken;
        this.userId = userId;
    }
}
