/*
 * Binds a chat conversation whose items are message ids. Each bind resolves the message for this
 * contact and the one before it, then passes both to a ListHolderChat in one reused holder object.
 * The skip-read flag is pushed into the holder before every bind so it decides whether to report
 * messages as read.
 */
package com.quadaza.scade.ui.fragment.adapter;

import android.view.ViewGroup;

import com.quadaza.scade.ui.fragment.view_holder.ListHolderChat;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;
import me.quadaza.custom.ui.list.BaseQuadaZaVH;
import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.CoreApiManager;

public final class ListChatAdapter extends BaseQuadaZaAdapter {

    private final ApiObjectPhoto userPhoto;
    private final boolean anotherUserFemale;
    /**
     * Used both to resolve message ids and, inside each holder, to address read notices.
     */
    private String contactId = null;
    private boolean skipRead = false;
    /**
     * A single instance shared by every bind. It is safe to overwrite because ListHolderChat
     * copies current into its own data field and reads prev only during setupData.
     */
    private ListHolderChat.ChatListHolderObject obj = new ListHolderChat.ChatListHolderObject();

    /**
     * Instantiates a new list chat adapter.
     *
     * @param contactId         the contact id
     */
    public ListChatAdapter(ApiObjectPhoto userPhoto, boolean anotherUserFemale, String contactId) {
        super();

        this.userPhoto = userPhoto;
        this.anotherUserFemale = anotherUserFemale;
        this.contactId = contactId;
    }

    /**
     * Change read implementation.
     *
     * @param skipRead               the skip read
     */
    public void changeReadImpl(boolean skipRead) {
        this.skipRead = skipRead;
    }

    @Override
    public void onBindViewHolder(BaseQuadaZaVH holder, int position) {
        // Items are message ids, looked up in CoreApiManager under this contact.
        obj.current = CoreApiManager.getMessage(contactId, getItem(position));
        final int size = getDataSizeOnly();
        // prev is the message one row earlier. For example, position 3 gets item 2, while position
        // 0 or a one-item list gets null, so the first row always shows the sender avatar.
        obj.prev = (size > 1 && position != 0)
                ? CoreApiManager.getMessage(contactId, getItem(position - 1))
                : null;
        ((ListHolderChat) holder).changeReadImpl(skipRead);
        holder.setupData(obj);
    }

    @Override
    public BaseQuadaZaVH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ListHolderChat(userPhoto, contactId, anotherUserFemale, parent);
    }
}
