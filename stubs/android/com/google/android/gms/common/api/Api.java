// Stand-in for Google Play services' Api (not served by Maven Central): names a service a
// GoogleApiClient stand-in is built for (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
