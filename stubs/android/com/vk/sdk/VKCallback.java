// Stand-in for the VK SDK's VKCallback (the SDK's sign-in service can't be had here).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT>
{
    void onResult(RESULT res);

    void onError(VKError error);
}
