// Stand-in for the Facebook SDK's FacebookSdk (the SDK and its sign-in service can't be had here):
// initializing reads the application id from the manifest meta-data
// "com.facebook.sdk.ApplicationId", if declared; the stand-in needs nothing else to start.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk
{
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile String applicationId;

    private FacebookSdk()
    {
    }

    public static synchronized void sdkInitialize(Context context)
    {
        Context app = context.getApplicationContext();
        try
        {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get(APPLICATION_ID_PROPERTY);
            applicationId = id == null ? null : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e)
        {
            applicationId = null;
        }
    }

    /** Null until initialized, or when the manifest declares none. */
    public static String getApplicationId()
    {
        return applicationId;
    }
}
