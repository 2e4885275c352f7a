/*
 * Holds the title, content, button labels, optional list items and callbacks that
 * DialogManager.buildDialog turns into a MaterialDialog. Subclasses fill these through a
 * constructor and the protected setters. The object is its own default button callback, and each
 * button handler only dismisses the dialog unless overridden. Constructors without an Activity
 * capture the application's top activity when the object is built, not when it is shown.
 */
package com.quadaza.scade.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.application.QuadaZaApplication;

import java.util.ArrayList;

public abstract class BaseDialogObject extends MaterialDialog.ButtonCallback {

  private Activity context;
  private String title;
  private String content;
  private String positiveButton;
  private String negativeButton;
  private String neutralButton;
  /**
   * Defaults to this object, so the onPositive, onNegative and onNeutral handlers below receive
   * clicks unless setNewButtonCallback replaces it.
   */
  private MaterialDialog.ButtonCallback buttonCallback = this;
  private MaterialDialog.ListCallback listCallback = null;
  /**
   * Once addItem has added anything, buildDialog shows these items as a list in place of the
   * content text.
   */
  private ArrayList<String> items = new ArrayList<>();

  protected BaseDialogObject(String title) {
    context = QuadaZaApplication.getTopActivity();
    this.title = title;
    this.content = null;
    this.positiveButton = null;
    this.negativeButton = null;
    this.neutralButton = null;
  }

  protected BaseDialogObject(String title, String content, String buttonOk, String buttonCancel) {
    context = QuadaZaApplication.getTopActivity();
    this.title = title;
    this.content = content;
    this.positiveButton = buttonOk;
    this.negativeButton = buttonCancel;
    this.neutralButton = null;
  }

  protected BaseDialogObject(
      String title, String content, String buttonOk, String buttonCancel, String buttonNeutral) {
    context = QuadaZaApplication.getTopActivity();
    this.title = title;
    this.content = content;
    this.positiveButton = buttonOk;
    this.negativeButton = buttonCancel;
    this.neutralButton = buttonNeutral;
  }

  protected BaseDialogObject(
      Activity context, String title, String content, String buttonOk, String buttonCancel) {
    // A null activity falls back to the top activity, the same source the other constructors use.
    this.context = context == null ? QuadaZaApplication.getTopActivity() : context;
    this.title = title;
    this.content = content;
    this.positiveButton = buttonOk;
    this.negativeButton = buttonCancel;
    this.neutralButton = null;
  }

  protected void setNewListCallback(MaterialDialog.ListCallback callback) {
    this.listCallback = callback;
  }

  protected void setNewButtonCallback(MaterialDialog.ButtonCallback callback) {
    this.buttonCallback = callback;
  }

  protected void addItem(String item) {
    this.items.add(item);
  }

  public final Activity getContext() {
    return context;
  }

  public final String getTitle() {
    return title;
  }

  public final String getContent() {
    return content;
  }

  public final String getPositiveButton() {
    return positiveButton;
  }

  public final String getNegativeButton() {
    return negativeButton;
  }

  public final String getNeutralButton() {
    return neutralButton;
  }

  /**
   * Returns null for an empty list, which buildDialog reads as "show content, not a list".
   * Otherwise it returns a new array holding the items.
   */
  public final String[] getItems() {
    return items.size() == 0 ? null : items.toArray(new String[items.size()]);
  }

  /**
   * Subclasses override this to supply a dismiss listener. The null default means buildDialog
   * attaches none.
   */
  public DialogInterface.OnDismissListener getOnDismissListener() {
    return null;
  }

  public final MaterialDialog.ListCallback getListCallback() {
    return listCallback;
  }

  public final MaterialDialog.ButtonCallback getButtonCallback() {
    return buttonCallback;
  }

  /**
   * The default handlers only close the dialog. A subclass that overrides them must dismiss the
   * dialog itself or call super.
   */
  @Override
  public void onPositive(MaterialDialog dialog) {
    dialog.dismiss();
  }

  @Override
  public void onNegative(MaterialDialog dialog) {
    dialog.dismiss();
  }

  @Override
  public void onNeutral(MaterialDialog dialog) {
    dialog.dismiss();
  }
}
