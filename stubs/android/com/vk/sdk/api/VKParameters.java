// Stand-in for the VK SDK's VKParameters (the SDK's API can't be had here): the parameters of an
// API call as a map; from() takes key, value, key, value, ...
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object>
{
    public static VKParameters from(Object... args)
    {
        VKParameters result = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2)
            result.put(String.valueOf(args[i]), args[i + 1]);
        return result;
    }
}
