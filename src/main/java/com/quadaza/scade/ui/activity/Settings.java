/*
 * Shows the settings screen: notification sound, vibration and disable switches, a miles or
 * kilometres toggle, a hidden pro section, image cache clearing, legal links and logout. Each
 * switch is a view whose selected state mirrors a ScadePref flag. A click flips the stored flag,
 * then reads it back into the view, so the screen shows what was saved. The cache size label is
 * recomputed on each start and again after a clear. The clear runs Glide's disk purge off the main
 * thread and posts the label update back to it.
 */
package com.quadaza.scade.ui.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.LogoutConfirm;

import java.io.File;

import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.classes.lFactory;

public final class Settings extends BaseActivity implements View.OnClickListener, View.OnLongClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.sound).setOnClickListener(this);
        findViewById(R.id.vibration).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        findViewById(R.id.terms_of_service).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.headerText).setOnLongClickListener(this);
        findViewById(R.id.clear_images).setOnClickListener(this);
        // Kept in a field because changeCurrencyDistance rewrites its text after each toggle, so
        // it must be assigned before the call at the end of onCreate.
        distanceCurrency = (TextView) findViewById(R.id.currency_distance);
        distanceCurrency.setOnClickListener(this);
        // Starting states pass true for sound and vibration and false for push disable and miles,
        // the same defaults the matching click handlers read back with.
        changeSwitch(findViewById(R.id.vibration), ScadePref.PUSH_VIBRATION.getBool(true));
        changeSwitch(findViewById(R.id.sound), ScadePref.PUSH_SOUND.getBool(true));
        changeSwitch(findViewById(R.id.push_disable), ScadePref.PUSH_DISABLE.getBool(false));
        changeSwitch(distanceCurrency, ScadePref.DISTANCE_IN_MI.getBool(false));
        changeProOptions();
        findViewById(R.id.push_disable).setOnClickListener(this);

        findViewById(R.id.test2).setOnClickListener(this);

        ((TextView) findViewById(R.id.version_app)).setText("13.14");
        changeCurrencyDistance();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Recomputed on each start, so the label is current when the user returns to this screen.
        updateCacheSize();
    }

    /**
     * The selected flag is the only on/off state these rows carry, and callers pass the stored
     * preference, not the view's previous state.
     */
    private void changeSwitch(View view, boolean status)
    {
        view.setSelected(status);
    }

    private void changeProOptions()
    {
        // GONE rather than INVISIBLE, so the hidden pro section takes no layout space.
        findViewById(R.id.pro).setVisibility(ScadePref.PRO.getBool(false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onLongClick(View view)
    {

        switch (view.getId())
        {
            // hidden toggle for the pro options
            case R.id.headerText:
                ScadePref.PRO.set(!ScadePref.PRO.getBool(false));
                changeProOptions();
                break;
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private void changeCurrencyDistance()
    {
        // With DISTANCE_IN_MI true this gives the distance_currency string, a colon and space,
        // then the letter_mi string; otherwise it ends with the letter_km string.
        distanceCurrency.setText(getString(R.string.distance_currency) + ": " + (ScadePref.DISTANCE_IN_MI.getBool(false) ? getString(R.string.letter_mi) : getString(R.string.letter_km)));
    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
            case R.id.push_disable:
                // Flip first, then read back, so the view shows what the preference holds after
                // the write.
                ScadePref.PUSH_DISABLE.set(!ScadePref.PUSH_DISABLE.getBool());
                changeSwitch(view, ScadePref.PUSH_DISABLE.getBool(false));
                break;
            case R.id.test2:
                lFactory.cloneBaseToExternalStorage();
                break;

            case R.id.sound:
                ScadePref.PUSH_SOUND.set(!ScadePref.PUSH_SOUND.getBool(true));
                changeSwitch(view, ScadePref.PUSH_SOUND.getBool(true));
                break;

            case R.id.vibration:
                ScadePref.PUSH_VIBRATION.set(!ScadePref.PUSH_VIBRATION.getBool(true));
                changeSwitch(view, ScadePref.PUSH_VIBRATION.getBool(true));
                break;

            case R.id.currency_distance:
                ScadePref.DISTANCE_IN_MI.set(!ScadePref.DISTANCE_IN_MI.getBool());
                changeCurrencyDistance();
                changeSwitch(view, ScadePref.DISTANCE_IN_MI.getBool(false));
                break;

            case R.id.clear_images:
                // Glide's disk cache clear must not run on the main thread, so it runs in the
                // background. The toast and the label refresh touch views, so they are posted back
                // to the main thread after the clear returns.
                UiMain.workInBackgroundThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Glide.get(Settings.this).clearDiskCache();
                        UiMain.workInMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                QuadaZaApplication.showToast(getString(R.string.clear_images_done), false);
                                updateCacheSize();
                            }
                        });

                    }
                });
                break;
            case R.id.privacy_policy:
                openPrivacyLink();
                break;
            case R.id.terms_of_service:
                openTermsLink();
                break;
            case R.id.logout:
                // Activities are closed only from the dialog's positive button; dismissing the
                // dialog changes nothing.
                DialogManager.showDialog(this, new LogoutConfirm(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        QuadaZaApplication.closeAllActivities(true);
                    }
                }));
                break;
        }
    }

    /**
     * Sums the byte lengths of the entries directly inside Glide's photo cache directory without
     * descending into subdirectories. A path that is not a directory leaves the total at zero. For
     * example, files of 1000 and 2048 bytes give 3048, which formatFileSize turns into a localized
     * size string for the label.
     */
    private void updateCacheSize()
    {
        class CacheDir
        {
            void getDirSize()
            {
                int size = 0;
                File tmp = Glide.getPhotoCacheDir(Settings.this);
                if (tmp.isDirectory())
                {
                    for (File f : tmp.listFiles())
                    {
                        size += f.length();
                    }


                }
                ((TextView) findViewById(R.id.clear_images_text)).setText(getString(R.string.cache_images) + " " + Formatter.formatFileSize(Settings.this, size));
            }
        }

        new CacheDir().getDirSize();
    }

    TextView distanceCurrency;
}
