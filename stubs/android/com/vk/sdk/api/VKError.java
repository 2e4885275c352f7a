// Stand-in for the VK SDK's VKError (the SDK's services can't be had here): a failed sign-in or
// API call. An API error carries the API's code and message in apiError.
package com.vk.sdk.api;

public class VKError
{
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public int errorCode;
    public String errorMessage;
    public VKError apiError;

    public VKError(int errorCode)
    {
        this.errorCode = errorCode;
    }

    static VKError apiError(int code, String message)
    {
        VKError inner = new VKError(code);
        inner.errorMessage = message;
        VKError error = new VKError(VK_API_ERROR);
        error.apiError = inner;
        return error;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("VKError (");
        switch (errorCode)
        {
            case VK_API_ERROR:
                sb.append("API error");
                if (apiError != null)
                    sb.append(": ").append(apiError.toString());
                break;
            case VK_CANCELED:
                sb.append("Canceled");
                break;
            default:
                sb.append("code: ").append(errorCode);
                if (errorMessage != null)
                    sb.append("; ").append(errorMessage);
                break;
        }
        return sb.append(")").toString();
    }
}
