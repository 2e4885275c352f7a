// Stand-in for the Facebook SDK's HttpMethod (the SDK can't be had here).
package com.facebook;

public enum HttpMethod
{
    GET,
    POST,
    DELETE
}
