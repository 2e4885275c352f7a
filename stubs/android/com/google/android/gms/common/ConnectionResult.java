// Stand-in for Google Play services' ConnectionResult (not served by Maven Central): why a
// GoogleApiClient stand-in could not connect.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
