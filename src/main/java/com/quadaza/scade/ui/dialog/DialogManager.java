/*
 * Turns API errors into dialogs, and builds and shows MaterialDialogs from BaseDialogObject
 * descriptions. showError maps an error code to a dialog object, a logout or nothing. showDialog
 * then builds the result with buildDialog on the activity's UI thread. Waiting and progress
 * dialogs are built but returned unshown for the caller to display.
 */
package com.quadaza.scade.ui.dialog;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.ui.dialog.errors.Blocked;
import com.quadaza.scade.ui.dialog.errors.CommonErrorDialog;
import com.quadaza.scade.ui.dialog.errors.FacebookUnavailable;
import com.quadaza.scade.ui.dialog.errors.IncorrectVersion;
import com.quadaza.scade.ui.dialog.errors.LessNecessaryYears;
import com.quadaza.scade.ui.dialog.errors.PopularUser;

import me.quadaza.lib.ApiObjectError;

public final class DialogManager {

  public enum ToastError {
    REST,
    PARSE,
    MAX_TRIES
  }

  public static void showError(ApiObjectError object) {
    showError(object, null);
  }

  /**
   * Returns true only when the chosen dialog was given the callback, which happens for code
   * 105-0007 and every unlisted code. A null object throws inside the try and returns false. Other
   * exceptions are printed and swallowed, and ret keeps whatever value it had before the failure.
   */
  public static boolean showError(ApiObjectError object, DialogErrorCallback callback) {
    boolean ret = false;
    try {
      BaseDialogObject main = null;

      switch (object.getCode()) {
        case "107-0003":
        case "114-0003":
          main = new CommonErrorDialog(object);
          break;
        case "105-0013":
          main = new Blocked();
          break;
        case "77":
          main = new PopularUser();
          break;
        case "100-0001":
          main = new IncorrectVersion();
          break;
        case "105-0001":
        // These codes log the user out by showing a toast and closing all activities. No dialog
        // follows, because main stays null.
        case "16":
          QuadaZaApplication.showToast("Logging out", true);
          QuadaZaApplication.closeAllActivities(true);
          break;
        case "105-0007":
          main = new FacebookUnavailable(callback);
          ret = true;
          break;
        case "105-0021":
          // No dialog is shown for this code
          break;
        case "105-0016":
          main = new LessNecessaryYears();
          break;
        // Unlisted codes get the generic error dialog with the callback. The two explicit
        // CommonErrorDialog codes above get the dialog without it.
        default:
          main = new CommonErrorDialog(object, callback);
          ret = true;
          break;
      }

      if (main != null) {
        showDialog(main);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * The dialog is always non-cancelable. Items replace the content text when present, and each
   * button or dismiss listener is added only if the dialog object supplies a non-null value.
   */
  public static MaterialDialog buildDialog(BaseDialogObject dialogObject) {
    MaterialDialog.Builder builder =
        new MaterialDialog.Builder(dialogObject.getContext())
            .title(dialogObject.getTitle())
            .autoDismiss(true)
            .cancelable(false)
            .callback(dialogObject.getButtonCallback());

    String[] items = dialogObject.getItems();
    if (items == null) {
      builder = builder.content(dialogObject.getContent());
    } else {
      builder = builder.items(items).itemsCallback(dialogObject.getListCallback());
    }

    if (dialogObject.getPositiveButton() != null)
      builder = builder.positiveText(dialogObject.getPositiveButton());
    if (dialogObject.getNegativeButton() != null)
      builder = builder.negativeText(dialogObject.getNegativeButton());
    if (dialogObject.getNeutralButton() != null)
      builder = builder.neutralText(dialogObject.getNeutralButton());
    if (dialogObject.getOnDismissListener() != null)
      builder = builder.dismissListener(dialogObject.getOnDismissListener());

    return builder.build();
  }

  public static void showDialog(Activity activity, BaseDialogObject dialogObject) {
    // A null activity falls back to the one the dialog object captured. If that is also null, the
    // runOnUiThread call throws.
    if (activity == null) activity = dialogObject.getContext();

    // Building and showing are posted through runOnUiThread, so callers on background threads can
    // use this method.
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            buildDialog(dialogObject).show();
          }
        });
  }

  public static void showDialog(BaseDialogObject dialogObject) {
    showDialog(null, dialogObject);
  }

  public static MaterialDialog createWaitingDialog(Activity activity) {
    return createProgressDialog(activity, R.string.progress_dialog, R.string.please_wait);
  }

  /**
   * progress(true, 0) makes an indeterminate spinner, so the max value of 0 does not matter.
   */
  public static MaterialDialog createProgressDialog(Activity context, int resTitle, int resContent) {
    return new MaterialDialog.Builder(context)
        .title(resTitle)
        .content(resContent)
        .progress(true, 0)
        .build();
  }
}
