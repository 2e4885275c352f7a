/*
 * Handles every message and error from the application's websocket. income dispatches on the
 * response type to update the call panel and call state, clear stored users, refresh likes or show
 * errors, and then hands each response to the top main activity. error reconnects either at once
 * or after the user confirms a timeout dialog.
 */
package com.quadaza.scade.application.utils;

import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.objects.DataLikes;
import com.quadaza.scade.database.delete.l_UsersTry2_deleteAll;
import com.quadaza.scade.ui.activity.ScadeChat;
import com.quadaza.scade.ui.dialog.DialogErrorCallback;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.errors.WsTimeout;

import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.WsServerCallAccepted;
import me.quadaza.lib.WsServerCallCancelled;
import me.quadaza.lib.WsServerCallIn;
import me.quadaza.lib.WsServerCallOut;
import me.quadaza.lib.WsServerDrnUserList;
import me.quadaza.lib.WsServerDrnUserListUpdate;
import me.quadaza.lib.WsServerServerEvent;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.interfaces.WebSocketListener;

public final class ScadeWsListener implements WebSocketListener {

    @Override
    public void opened() { /* call when websocket will be complete opened */ }

    @Override
    public void closed() { /* call for all closes of websocket */ }

    @Override
    public void income(__ApiObjectBase response) {
        // A full user list, but not an update, first runs l_UsersTry2_deleteAll synchronously
        // through lFactory.
        if (response.isThisClass(WsServerDrnUserList.class) && !response.isThisClass(WsServerDrnUserListUpdate.class)) {
            lFactory.syncProcessing(new l_UsersTry2_deleteAll());
        } else if (response.isThisClass(WsServerCallIn.class)) {
            QuadaZaApplication.getCall().show((WsServerCallIn) response);
        } else if (response.isThisClass(WsServerCallCancelled.class)) {
            // The panel is removed only for the call it shows; the call state is cleared for any
            // cancel.
            if (((WsServerCallCancelled) response).getCallId().equals(QuadaZaApplication.getCall().getCallId()))
                QuadaZaApplication.getCall().remove(true);

            QuadaZaApplication.changeCallState(null);
        } else if (response.isThisClass(WsServerCallAccepted.class)) {
            QuadaZaApplication.getCall().remove(true);
            QuadaZaApplication.changeCallState(null);

            // Opens the chat for the accepted call unless a ScadeChat is already on top.
            if (!(QuadaZaApplication.getTopActivity() instanceof ScadeChat))
                ScadeChat.startChat(((WsServerCallAccepted) response).getCall(), false);

        } else if (response.isThisClass(ApiObjectError.class)) {
            // Defaults to showing the dialog, so if asking the top main activity throws, the error
            // is still shown.
            boolean isShow = true;
            try {
                isShow = QuadaZaApplication.getTopMainActivity().isNeedShowErrorDialog((ApiObjectError) response);
            } catch (Exception e) {
            }
            if (isShow) DialogManager.showError((ApiObjectError) response);
        } else if (response.isThisClass(WsServerCallOut.class)) {
            QuadaZaApplication.changeCallState(((WsServerCallOut) response).getCallId());
        } else if (response.isThisClass(WsServerServerEvent.class)) {
            final WsServerServerEvent.ServerEvent se = ((WsServerServerEvent) response).getEventType();
            if (se == WsServerServerEvent.ServerEvent.ChangeLikesForMe) DataLikes.reCreate();
        }
        // This runs for every response after its type-specific step, so the screen sees state
        // already updated above; any failure here is only logged.
        try {
            QuadaZaApplication.getTopMainActivity().updateActivityByResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void error(final WsErrorType webSocketExceptionType) {
        // If the top main activity cannot answer, the socket is reopened at once without a dialog.
        boolean show = false;
        try {
            show = QuadaZaApplication.getTopMainActivity().showDialogForNextWsConnect();
        } catch (Exception e) {
        }

        if (show)
            DialogManager.showDialog(
                    new WsTimeout(
                            new DialogErrorCallback() {
                                @Override
                                public void again() {
                                    // Choosing retry in the timeout dialog reopens the socket.
                                    CoreApiManager.openWebSocket();
                                }
                            }
                    )
            );
        else CoreApiManager.openWebSocket();
    }
}
