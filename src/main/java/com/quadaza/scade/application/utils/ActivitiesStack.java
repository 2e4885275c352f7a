/*
 * Adds application-specific hooks to the activity stack kept by LibActivitiesStack. A full close
 * also wipes every preference and restarts at Start, no socket is opened for Start, and the
 * incoming-call panel leaves with the app when it goes to the background and returns when it
 * resumes.
 */
package com.quadaza.scade.application.utils;

import android.app.Activity;
import android.content.Intent;

import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.activity.Start;

import me.quadaza.custom.utils.LibActivitiesStack;

public final class ActivitiesStack extends LibActivitiesStack {

    public synchronized void closeAllActivitiesOnly() {
        // close all activities without resetting preferences or reopening Start
        super.closeAllActivities(false);
    }

    @Override
    public synchronized void closeAllActivities(final boolean isNeedLogout) {
        // After the base close, every ScadePref is reset. Start is then launched from the
        // application context, which Android requires FLAG_ACTIVITY_NEW_TASK for because that
        // context is not an activity.
        super.closeAllActivities(isNeedLogout);
        for (ScadePref pref : ScadePref.values()) {
            pref.reset();
        }
        final Intent intent = new Intent(QuadaZaApplication.getContext(), Start.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QuadaZaApplication.getContext().startActivity(intent);
    }

    @Override
    public boolean isNeedOpenSocket(final Activity activity) {
        return !(activity instanceof Start);
    }

    @Override
    public void applicationGoToBackground() {
        QuadaZaApplication.detachIncomingCallView();
    }

    @Override
    public void applicationWasResumed() {
        // the incoming-call panel left the window with the app; it comes back with it
        Start.addSystemAlert();
    }
}
