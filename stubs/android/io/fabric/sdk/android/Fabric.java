// Stand-in for Fabric (the Fabric services can't be had here): keeps and starts the kits it is
// given, on the device, with no network.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric
{
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits)
    {
        this.kits = Collections.unmodifiableList(kits);
    }

    /**
     * The first call starts its kits; later calls return that same instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits)
    {
        if (singleton == null)
        {
            List<Kit> list = new ArrayList<Kit>();
            Collections.addAll(list, kits);
            singleton = new Fabric(list);
            for (Kit kit : list)
                kit.onStart(context.getApplicationContext());
        }
        return singleton;
    }

    public static synchronized boolean isInitialized()
    {
        return singleton != null;
    }

    public List<Kit> getKits()
    {
        return kits;
    }
}
