/*
 * Keeps process-wide static state for the app: the application context, loaded fonts, a shared
 * activity stack, a lazily inflated incoming-call overlay and the id of an outgoing call. onCreate
 * fills the context and fonts and hands the same stack to CoreApiManager.init, so the core library
 * and these static helpers see one list of activities. Helpers that inflate views or build toasts
 * read the context through getContext, so they work only after onCreate has run.
 */
package com.quadaza.scade.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.quadaza.scade.R;
import com.quadaza.scade.application.consts.CustomTypeface;
import com.quadaza.scade.application.prefs.ScadePrefsImpl;
import com.quadaza.scade.application.utils.ActivitiesStack;
import com.quadaza.scade.application.utils.AnalyticsTrackers;
import com.quadaza.scade.application.utils.PurchaseImpl;
import com.quadaza.scade.application.utils.ScadeWsListener;
import com.quadaza.scade.loader.partner.PartnerParser;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.view.layout.IncomingCallView;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.CoreApiManager;

public final class QuadaZaApplication extends Application {
	/**
	 * Keyed by CustomTypeface ordinal; a font whose asset failed to load has no entry, so
	 * getTypefaceByIndex returns null for that index.
	 */
	private static final SparseArray<Typeface> mapFonts = new SparseArray<>();
	/**
	 * Null until onCreate assigns the application context.
	 */
	private static Context context; 
	private static IncomingCallView call;

	/**
	 * Null means no call state; changeCallState sets it and resetCallState clears it.
	 */
	private static String outgoingCallId = null;
	/** Set by Start once the overlay is added to the window manager, cleared when it is removed. */
	public static boolean callViewAttached = false;

	/**
	 * The same instance is passed to CoreApiManager.init, so activities tracked there are the ones
	 * closed and queried here.
	 */
	private static ActivitiesStack stack = new ActivitiesStack();

	public static Activity getTopActivity() {
		return stack.getTopActivity();
	}

	public static BaseActivity getTopMainActivity() throws RuntimeException {
		Activity activity = getTopActivity();
		if (activity instanceof BaseActivity) {
			return ((BaseActivity) activity);
		} else {
			// Any activity type other than BaseActivity ends in this exception, with the class
			// name in the message.
			throw new RuntimeException("Top activity " + activity.getClass().getName() + " is not a BaseActivity");
		}
	}

	/**
	 * Closes activities on the stack.
	 *
	 * @param isNeedLogout - null closes only the activities, otherwise the flag is passed to the stack
	 */
	public static void closeAllActivities(Boolean isNeedLogout) throws RuntimeException {
		// Null and a non-null value are two different requests: null closes activities only, while
		// TRUE or FALSE is passed on as the logout flag.
		if (isNeedLogout == null) {
			stack.closeAllActivitiesOnly();
		} else {
			stack.closeAllActivities(isNeedLogout);
		}
	}

	public static boolean isNoActivities() {
		return stack.isEmpty();
	}

	/**
	 * Detach call view from window and close web socket
	 */
	public static void detachIncomingCallView() {
		// The flag keeps removeView from being called for an overlay that is not in the window;
		// the web socket is closed in either case.
		if (callViewAttached) {
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(getCall());
			callViewAttached = false;
		}

		CoreApiManager.closeWebSocket();
	}

	/**
	 * Send Toast to Main UI-Thread
	 *
	 * @param text          Toast text
	 * @param isNeedLogged  Show LogCat message too (tag ScadeApplication)
	 */
	public static void showToast(final String text, final boolean isNeedLogged) {
		try {
			// Scheduling errors are only printed, and the log line below is still written.
			UiMain.workInMainThread(new Runnable() {
				@Override
				public void run() {
					showCustomNotify(text, Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isNeedLogged) {
			Log.e("ScadeApplication", text);
		}
	}

	public static Context getContext()  {
		return context;
	}

	public static void showNotImplementedToast() {
		// Builds the toast on the calling thread, unlike showToast.
		showCustomNotify("Not implemented now. Please wait...", Toast.LENGTH_LONG);
	}

	public static Typeface getTypefaceByIndex(int index) {
		return mapFonts.get(index);
	}

	public static IncomingCallView getCall() {
		if (call == null) {
			// Inflated once on first use and reused after, which needs the context from onCreate.
			call = ((IncomingCallView) LayoutInflater.from(context).inflate(R.layout.view_incoming_call, null, false));
		}
		return call;
	}

	/**
	 * Clears the current call state
	 */
	public static void resetCallState() {
		changeCallState(null);
	}

	public static String checkCallState() {
		return outgoingCallId;
	}

	/**
	 * Null clears the state, as resetCallState does.
	 */
	public static void changeCallState(String callid) {
		outgoingCallId = callid;
	}

	private static void showCustomNotify(final String text, final int duration) {

		Toast t = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
		// The toast is created as short and then given the requested duration, so a LENGTH_LONG
		// caller gets a long toast.
		t.setDuration(duration);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Fabric.with(this, new Crashlytics());

		// Assigned before the font loop and the init calls, which read it through getContext.
		context = getApplicationContext();

		// load font assets into the SparseArray, keyed by ordinal
		AssetManager am = getContext().getAssets();
		for(CustomTypeface type:CustomTypeface.values()){
			try {
				// Each font has its own try, so one missing asset does not stop the rest from
				// loading.
				mapFonts.put(type.ordinal(), Typeface.createFromAsset(am, type.getPath()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		CoreApiManager.init(this, new ScadeWsListener(), stack, PartnerParser.getInstance());
		CoreApiManager.isDebugMode = false;
		// These support checks run after CoreApiManager.init.
		if (CoreApiManager.isFacebookSupported()) {
			FacebookSdk.sdkInitialize(getContext());
		}
		if (CoreApiManager.isVkSupported()) {
			VKSdk.initialize(this);
		}
		AppsFlyerLib.setAppsFlyerKey(getString(R.string.af_id));
		AnalyticsTrackers.initialize(getContext());
		PurchaseImpl.init(getApplicationContext());
		ScadePrefsImpl.init(getContext());
	}

}
