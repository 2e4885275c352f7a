/*
 * Checks the runtime permissions passed to the constructor, asks the callback to request any
 * missing ones and records a refusal. It also builds an authorization request, either from a
 * social token or by restoring a session. checkPermissions and onRequestPermissionsResult share
 * the request code, the request time and the blocked flag. The result must therefore come back
 * through onRequestPermissionsResult for the fast-failure timing to apply. Login results reach the
 * same callback through build.
 */
package me.quadaza.custom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;

import me.quadaza.lib.ApiRestAuthorization;
import me.quadaza.lib.base.AuthType;
import me.quadaza.lib.interfaces.RestRequestDone;

public final class LoginToScadePlatform {

    private static final int PERMISSIONS_REQUEST = 1500;
    /**
     * A denial that arrives less than this many milliseconds after the request is reported as
     * permissionFastFailed.
     */
    private static final int FAST_FAILURE_TIME = 100;

    private final ArrayList<String> manifestRequest = new ArrayList<>();
    private final Context context;
    private final LoginCallback callback;

    private long time = 0;
    /**
     * Set on the first denial; once it is set, checkPermissions skips checking and returns null
     * unless forced.
     */
    private boolean blocked = false;

    public interface LoginCallback extends RestRequestDone {
        void requestPermissions(String[] permissions, int request);

        void permissionFailed();

        void permissionFastFailed();
    }

    /***
     *
     * @param context context used for permission checks
     * @param exec callback for login callback
     * @param add additional permissions to request
     */
    public LoginToScadePlatform(Context context, LoginCallback exec,final String...add){
        this.callback = exec;
        this.context = context;
        Collections.addAll(manifestRequest,add);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // Only the first denied result triggers a callback, and an empty result array or
                // another request code does nothing; for example, a request at t followed by a
                // denial at t+40 gives permissionFastFailed, and a denial at t+300 gives
                // permissionFailed.
                for (final int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        blocked = true;
                        if (System.currentTimeMillis() - time < FAST_FAILURE_TIME) {
                            callback.permissionFastFailed();
                        } else {
                            callback.permissionFailed();
                        }

                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns true when nothing is missing or the SDK is below M, false after asking the callback
     * to request the missing permissions, and null when blocked and not forced.
     */
    public final Boolean checkPermissions(boolean force) {
        Boolean ret = true;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (force || !blocked) {
                final ArrayList<String> out = new ArrayList<>();

                for (final String manifestPermission : this.manifestRequest) {
                    if (context.checkSelfPermission(manifestPermission) != PackageManager.PERMISSION_GRANTED) {
                        out.add(manifestPermission);
                    }
                }

                if (!out.isEmpty()) {
                    callback.requestPermissions(out.toArray(new String[out.size()]), PERMISSIONS_REQUEST);

                    // Stamped after the request is handed to the callback, for the fast-failure
                    // comparison.
                    time = System.currentTimeMillis();
                    ret = false;
                }
            } else {
                ret = null;
            }
        }

        return ret;
    }

    public boolean checkOverlay(Activity context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // When overlay drawing is not allowed, opens the system settings screen for this
            // package and returns false, so the caller has to check again later.
            if (!Settings.canDrawOverlays(context)) {
                Intent drawOverlaysSettingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                drawOverlaysSettingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(drawOverlaysSettingsIntent);

                return false;
            }
        }

        return true;
    }

    public void restore() throws Exception {
        authBy(null, null);
    }

    public void authBy(AuthType social_type, String auth_token) throws Exception {
        final ApiRestAuthorization authorization = new ApiRestAuthorization();

        // A null type or token falls back to restoring the saved session. Uid needs a non-null
        // token to be chosen even though it does not pass the token on. A type not matched by any
        // case calls no try method before build.
        if ((social_type != null) && (auth_token != null)) {
            switch (social_type) {
                case Instagram: {
                    authorization.tryViaInstagram(auth_token);
                    break;
                }
                case VK: {
                    authorization.tryViaVk(auth_token);
                    break;
                }
                case Facebook: {
                    authorization.tryViaFb(auth_token);
                    break;
                }
                case Uid: {
                    authorization.tryViaRandomUuid();
                    break;
                }
            }
        } else {
            authorization.tryToRestore();
        }

        authorization.build(this.callback);
    }
}
