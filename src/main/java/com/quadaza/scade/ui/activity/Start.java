/*
 * Runs the login screen. It either restores a saved session or signs in again through Instagram,
 * Facebook or VK, then passes the server answer on to the base activity. Permission and overlay
 * checks happen in onResume through LoginToScadePlatform. Only when both pass is the system-alert
 * view attached and a restore tried, with tryAuthBySocial as the fallback. The type field carries
 * the chosen provider, from a button press or from saved login state, into processingAuth and into
 * restOperationDone, which stores it as the primary auth name. The spinner and the button panel
 * are toggled as a pair: the spinner while a request is pending, the panel while the user must
 * choose.
 */
package com.quadaza.scade.ui.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appsflyer.AppsFlyerLib;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.consts.ApplicationConst;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.PermissionRequest;
import com.quadaza.scade.ui.dialog.info.PermissionUnableRequest;
import com.quadaza.scade.ui.view.ImageView.WaitingLoaderSpinner;
import com.vk.sdk.VKSdk;

import me.quadaza.custom.utils.LoginToScadePlatform;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.ApiRestAuthorization;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.AuthType;

public final class Start extends BaseActivity implements LoginToScadePlatform.LoginCallback
{
    private LoginToScadePlatform login;

    public Start() {
        // Built in the constructor, so the helper exists before any lifecycle or permission
        // callback uses it. It gets this activity both as context and as callback, along with the
        // location and storage permissions it checks.
        login = new LoginToScadePlatform(this, this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppsFlyerLib.sendTracking(this.getApplicationContext());
        setContentView(R.layout.activity_login);
        waitingLoaderSpinner = (WaitingLoaderSpinner) findViewById(R.id.spinner);

        waitingLoaderSpinner.dismiss();
        TextView textView;
        textView = (TextView) findViewById(R.id.login_button_inst);
        textView.setText((getString(R.string.login_via) + " " + LoginType.createNameFromAuthType(AuthType.Instagram)).toUpperCase());

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The provider is recorded before the flow starts, so the later authorization
                // answer is saved under it.
                type = AuthType.Instagram;
                loginViaInstagram();
            }
        });

        textView = (TextView) findViewById(R.id.login_button_fb);
        textView.setText((getString(R.string.login_via) + " " + LoginType.createNameFromAuthType(AuthType.Facebook)).toUpperCase());

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                type = AuthType.Facebook;
                loginViaFacebook();
            }
        });
        textView = (TextView) findViewById(R.id.login_button_vk);
        textView.setText((getString(R.string.login_via) + " " + LoginType.createNameFromAuthType(AuthType.VK)).toUpperCase());

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                type = AuthType.VK;
                VKSdk.login(Start.this, ApplicationConst.vkScope);
            }
        });
        findViewById(R.id.hint).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openTermsLink();
            }
        });

    }

    /**
     * Cancels all of this app's notifications whenever the login screen becomes visible.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        ((NotificationManager) QuadaZaApplication.getContext().getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull  String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // Only the request code and grant results are passed on; the helper owns the permission
        // flow.
        login.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // checkPermissions may return null, so the Boolean is tested for null before unboxing.
        // Only an explicit true goes on; null or false leaves the screen as it is.
        Boolean check = login.checkPermissions(false);
        if (check != null && check)
        {
            if(login.checkOverlay(this))
            {
                // checkOverlay has just passed, and a TYPE_SYSTEM_ALERT window needs that.
                // Repeated resumes do not add the view twice because of the flag inside
                // addSystemAlert.
                addSystemAlert();
                try
                {
                    // If restore throws, the spinner is never shown and the panel stays visible
                    // while tryAuthBySocial tries the saved social login instead; a failure there
                    // is only logged.
                    login.restore();
                    waitingLoaderSpinner.show();
                    findViewById(R.id.login).setVisibility(View.GONE);
                }
                catch (final Exception e)
                {
                    try
                    {
                        tryAuthBySocial();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds the application's call view as a full-width, top-aligned, translucent system alert
     * window that takes no focus, so key input stays with the windows below. callViewAttached is
     * set only after addView succeeds, so a failed attempt is retried on the next call. While the
     * flag stays true the view is not added again, which matters because WindowManager throws when
     * a view is added twice.
     */
    public static void addSystemAlert()
    {
        if (!QuadaZaApplication.callViewAttached)
        {
            try
            {
                WindowManager.LayoutParams callViewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                callViewParams.gravity = Gravity.TOP;
                ((WindowManager) QuadaZaApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).addView(QuadaZaApplication.getCall(), callViewParams);
                Log.d(Start.class.getSimpleName(), "system alert was added");
                QuadaZaApplication.callViewAttached = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean isNeedShowErrorDialog(ApiObjectError answer)
    {
        // The error dialog is suppressed only for code 105-0021, which restOperationDone handles
        // itself.
        return !answer.getCode().equals("105-0021");
    }

    @Override
    public void restOperationDone(final Enum id, ApiRestAnswer result)
    {
        // Set only for 105-0021, the one case that skips the base class handling below.
        boolean handle = false;

        if (result.answer instanceof ApiObjectError)
        {
            ApiObjectError answer = (ApiObjectError) result.answer;
            if (answer.getCode().equals("105-0021"))
            {
                // runOnUiThread runs the block at once when already on the main thread and queues
                // it otherwise, so the view changes are safe from either thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The buttons come back unless the social auth below is sent and hides
                        // them again.
                        waitingLoaderSpinner.dismiss();
                        findViewById(R.id.login).setVisibility(View.VISIBLE);
                        try
                        {
                            tryAuthBySocial();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                handle = true;
            }
            else
            {
                // Any other error drops the stored login and signs out of VK, so the next attempt
                // starts from the buttons. The error still goes on to the base class.
                LoginType.resetLogin();
                VKSdk.logout();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        waitingLoaderSpinner.dismiss();
                        findViewById(R.id.login).setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        else if (result.answer instanceof ApiRestAuthorization.AuthorizationAnswer)
        {
            // type is null when the session came from restore without a button press. The saved
            // primary name is then kept. The base class routes from this screen, then finishes it.
            if (type != null)
                ScadePref.AUTH_PRIMARY_NAME.set(type.name());
        }

        if (!handle)
            super.restOperationDone(id, result);
    }

    /**
     * Requires type to be set, because a switch on a null enum throws NullPointerException. Each
     * provider sends its stored token: Facebook's comes from the saved access token and Uid sends
     * none. If authBy throws, the exception reaches the caller before the spinner and panel are
     * swapped.
     */
    public void processingAuth() throws Exception
    {
        switch (type)
        {

            case VK:
                login.authBy(type, ScadePref.VK_TOKEN.getStr());
                break;
            case Instagram:
                login.authBy(type, ScadePref.INST_TOKEN.getStr());
                break;
            case Facebook:
                login.authBy(type, LoginType.getFbAccessToken().getToken());
                break;
            case Uid:
                login.authBy(type, null);
                break;
        }

        waitingLoaderSpinner.show();
        findViewById(R.id.login).setVisibility(View.GONE);
    }

    /**
     * Null until a button is pressed or tryAuthBySocial loads the saved type. This class never
     * clears it, so a later attempt reuses the same provider.
     */
    private AuthType type = null;

    private void tryAuthBySocial() throws Exception
    {
        // A provider already picked by a button takes priority over the saved one. With neither,
        // the panel is shown so the user can choose.
        type = type == null ? LoginType.getAuthType() : type;
        if(type == null)
        {
            waitingLoaderSpinner.dismiss();
            findViewById(R.id.login).setVisibility(View.VISIBLE);
        }
        else
        {
            // Nothing is sent when a saved provider fails its auth check, or for Uid, which has no
            // case here; the screen is then left as it is.
            switch (type)
            {
                case Instagram:
                    if (LoginType.isInstAuth())
                    {
                        processingAuth();
                    }
                    break;
                case VK:
                    if (LoginType.isVkAuth())
                    {
                        processingAuth();
                    }
                    break;
                case Facebook:
                    if (LoginType.isFbAuth())
                    {
                        processingAuth();
                    }
                    break;
            }
        }
    }

    private WaitingLoaderSpinner waitingLoaderSpinner;

    @Override
    public void permissionFailed() {
        // The positive button runs the permission check again with true; the negative one finishes
        // this activity.
        DialogManager.showDialog(
                new PermissionRequest(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        login.checkPermissions(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        finish();
                    }
                })
        );
    }

    @Override
    public void permissionFastFailed() {
        DialogManager.showDialog(
                new PermissionUnableRequest(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        // Opens the system app details page for this package, where the
                        // permissions can be granted by hand. The negative button finishes the
                        // activity, as in permissionFailed.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        super.onNegative(dialog);
                        finish();
                    }
                })
        );
    }
}
