/*
 * Shows the user's contacts as a list of contact ids, loading them when the list is empty and
 * keeping it ordered by recent activity. Clicks store the chosen id in contactIdOperation, which
 * the chat result, the delete answer and the long-click dialog read later, so only one operation
 * is tracked at a time. Incoming messages move a contact to the top, or request it when it is not
 * in the list.
 */
package com.quadaza.scade.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaza.scade.R;
import com.quadaza.scade.ui.base.ActivityRequestCode;
import com.quadaza.scade.ui.base.BaseActivity;
import com.quadaza.scade.ui.dialog.DialogManager;
import com.quadaza.scade.ui.dialog.info.ListOperation;
import com.quadaza.scade.ui.fragment.ListFragment;
import com.quadaza.scade.ui.fragment.adapter.ListContactsAdapter;

import java.util.ArrayList;

import me.quadaza.custom.ui.list.interfaces.IListFullClickCallback;
import me.quadaza.lib.ApiObjectContact;
import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.ApiObjectMessage;
import me.quadaza.lib.ApiRestContact;
import me.quadaza.lib.ApiRestContacts;
import me.quadaza.lib.ApiRestDeleteContact;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.RestRequestDone;

public final class Contacts extends BaseActivity implements RestRequestDone, IListFullClickCallback {
    private final static int PAGE_COUNT = 15;
    private MaterialDialog progress;
    private final ListContactsAdapter adapter = new ListContactsAdapter();
    private ListFragment listContent;
    private String contactIdOperation;
    private String lastMessageId;//need for chosing which kind of animation type needed in "normalChat" operation

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        listContent = (ListFragment)getFragmentManager().findFragmentById(R.id.ListContent);
        listContent.setAdapter(adapter);
    }

    @Override public void onStart() {
        super.onStart();
        // The wait dialog is created once and reused when the activity starts again.
        if (progress == null) progress = DialogManager.createWaitingDialog(this);
        // An empty adapter triggers a contacts request; nothing is reloaded when items are already
        // present, for example after returning from a chat.
        if (adapter.isEmpty()) {
            progress.show();
            new ApiRestContacts().build(this);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A ChatFromLike result of -2 removes the contact that was opened; other result codes
        // leave the list as it is.
        if (requestCode == ActivityRequestCode.ChatFromLike.index() && -2 == resultCode) {
            adapter.removeItem(contactIdOperation);
            contactIdOperation = null;
        } else if (requestCode == ActivityRequestCode.NormalChat.index()) {
            final ApiObjectContact contact = CoreApiManager.getContact(contactIdOperation);
            // If the chat left the last message unchanged (the same id as recorded at click time,
            // or still none), only the row animation is refreshed. Otherwise the contact moves to
            // the top with counter 0, so no unread messages are added.
            if (contact.getLastMessage() == null || contact.getLastMessage().getMessage_id().equals(lastMessageId))
                adapter.updateAnim(adapter.getPosition(contactIdOperation));
            else changePosition(adapter.getPosition(contactIdOperation), null, 0);
            contactIdOperation = null;
            lastMessageId = null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restOperationDone(Enum id, ApiRestAnswer result) {
        // Error answers skip the switch and go to the base class handler; ids not listed are
        // ignored.
        if (!(result.answer instanceof ApiObjectError))
        switch ((Api) id) {
            case GET_ONE_CONTACT:
                adapter.addItemToStart((String) result.answer);
                break;
            case CONTACTS_LIST_FIRST_PAGE:
                progress.dismiss();
                try {
                    // The raw list is added at the start. A wrong answer type is caught and
                    // printed after the dialog has already been dismissed.
                    adapter.addItemsToStart((ArrayList)result.answer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DELETE_CONTACT:
                progress.dismiss();
                // Removal runs on the UI thread with the id stored by the long click, so that id
                // must stay set until this answer arrives.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeItem(contactIdOperation);
                    }
                });
                break;
        }
        else super.restOperationDone(id, result);
    }

    @Override
    public void updateActivityByResponse(final __ApiObjectBase obj) {
        // Only message updates matter here: the sender's contact moves to the top with one more
        // unread message.
        if (obj.isThisClass(ApiObjectMessage.class)) {
            final ApiObjectMessage message = (ApiObjectMessage)obj;
            changePosition(adapter.getPosition(message.getContact_id()), message.getContact_id(), 1);
        }
    }

    private void changePosition(final int pos, final String contactId, final int counter) {
        // A contact not in the list is requested by id instead of moved, and its unread counter is
        // not changed here.
        if (pos == -1) new ApiRestContact(contactId).build(this);
        else {
            // Example: a message for the contact at position 5 adds 1 to its unread count, moves
            // it to position 0 and scrolls there.
            CoreApiManager.getContact(adapter.getItem(pos)).incCounterUnreadMessages(counter);
            adapter.moveItem(pos, 0);
            listContent.scrollToPosition(0);
        }
    }


    @Override
    public void processingLongClick(final int position) {
        contactIdOperation = adapter.getItem(position);
        // Any item chosen in the ListOperation dialog deletes the contact, because which and text
        // are not checked.
        DialogManager.showDialog(this, new ListOperation(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                try {
                    dialog.dismiss();
                    progress.show();
                    new ApiRestDeleteContact(contactIdOperation).build(Contacts.this);
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }));
    }

    @Override
    public void processingItemClick(final int position) {
        contactIdOperation = adapter.getItem(position);
        final ApiObjectContact contact = CoreApiManager.getContact(contactIdOperation);
        lastMessageId = contact.getLastMessage() == null ? null : contact.getLastMessage().getMessage_id();
        ScadeChat.startChat(contact);
    }

}
