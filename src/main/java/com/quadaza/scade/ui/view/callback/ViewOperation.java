/*
 * Kinds of user action a view reports through ViewOperationCallback.
 */
package com.quadaza.scade.ui.view.callback;

public enum ViewOperation {
    LIKE,
    SEARCH_WAITING_FOR_RESPONSE,
    SEARCH_ABORT_BY_USER_SIDE,
    START_WRITE_MESSAGE,
    STOP_WRITE_MESSAGE,
    SEND_MESSAGE,
    SEND_STICKER,
    SEND_PHOTO
}
