/*
 * Draws one chat message row. An incoming or outgoing layout is chosen by sender, then the text,
 * photo or sticker view inside it is filled by message type. System and log messages hide both
 * layouts and appear as a tip instead. Binding an unread incoming message can also send a read
 * notice unless the adapter has switched that off. Because holders are recycled, every branch sets
 * the visibility of each view it owns.
 */
package com.quadaza.scade.ui.fragment.view_holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.ui.base.tips.NormalChatTips;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.view.cache.Sticker;
import com.quadaza.scade.ui.view.layout.avatar.AvatarBase;
import com.quadaza.scade.ui.view.layout.avatar.AvatarCircle;
import com.quadaza.scade.ui.view.layout.avatar.AvatarSquare;

import me.quadaza.custom.ui.list.BaseQuadaZaVH;
import me.quadaza.lib.ApiObjectMessage;
import me.quadaza.lib.ApiObjectPhoto;
import me.quadaza.lib.ApiWsClientMessageRead;

public final class ListHolderChat extends BaseQuadaZaVH {

    /**
     * Photo shown on the other person's avatar for every incoming row that shows an avatar.
     */
    private final ApiObjectPhoto userPhoto;
    /**
     * Picks the avatar placeholder and the gendered wording of system tips.
     */
    private final boolean anotherUserFemale;
    private View toMe;
    private View meLayout;
    public AvatarBase avatar;
    public AvatarBase photoToMe;
    public AvatarBase photoFromMe;
    public AvatarBase stickerToMe;
    public AvatarBase stickerFromMe;
    private TextView textFromMe;
    private TextView textToMe;
    private View readMessage;
    /**
     * Set by the adapter before each bind; when true, no read notices are sent.
     */
    private boolean isSkipReadMessages;
    private NormalChatTips tips;
    private String contactId;

    /**
     * Instantiates a new list holder chat.
     *
     * @param parent         the parent
     */
    public ListHolderChat(ApiObjectPhoto userPhoto, String contactId, boolean anotherUserFemale, ViewGroup parent) {
        super(parent, R.layout.item_chat);

        this.contactId = contactId;
        this.userPhoto = userPhoto;
        this.anotherUserFemale = anotherUserFemale;

        // The tip view sits outside both message layouts, so it can be shown while they are both
        // gone.
        tips = new NormalChatTips((View) itemView.findViewById(R.id.tips));
        toMe = itemView.findViewById(R.id.chatLayoutToMe);
        avatar = (AvatarCircle) toMe.findViewById(R.id.avatar);
        // Set once here, since one holder only ever shows the same contact.
        avatar.defaultPhotoFor(anotherUserFemale);
        textToMe = (TextView) toMe.findViewById(R.id.textToMe);
        stickerToMe = (AvatarSquare) toMe.findViewById(R.id.stickerToMe);
        photoToMe = (AvatarSquare) toMe.findViewById(R.id.photoToMe);

        meLayout = itemView.findViewById(R.id.chatLayoutMe);
        textFromMe = (TextView) meLayout.findViewById(R.id.textFromMe);
        stickerFromMe = (AvatarSquare) meLayout.findViewById(R.id.stickerFromMe);
        photoFromMe = (AvatarSquare) meLayout.findViewById(R.id.photoFromMe);
        readMessage = meLayout.findViewById(R.id.read);
    }

    /**
     * Change read implementation.
     *
     * @param skipRead the skip read
     */
    public void changeReadImpl(boolean skipRead) {
        // Read by the next setupData; it does not affect rows already bound.
        isSkipReadMessages = skipRead;
    }

    /**
     * Setup data.
     *
     * @param data the data
     */
    @Override
    public void setupData(final Object data) {
        // Data must be the adapter's ChatListHolderObject, whose current must be non-null.
        final ChatListHolderObject obj = (ChatListHolderObject) data;

		/*
         * Save data
		 */
        this.data = obj.current;

		/*
         * Decode request
		 */
        final TextView text;
        final AvatarBase photo;
        final AvatarBase sticker;

        // Outgoing messages use the right-hand layout with a read mark; incoming ones use the
        // avatar layout.
        if (obj.current.isMessageFromMe()) {
            toMe.setVisibility(View.GONE);
            meLayout.setVisibility(View.VISIBLE);
            // Clears any tip left from a recycled system row.
            this.tips.setupData(null);

            text = textFromMe;
            photo = photoFromMe;
            sticker = stickerFromMe;
            // INVISIBLE rather than GONE keeps the mark's space, so read and unread bubbles line
            // up.
            readMessage.setVisibility(obj.current.isRead() ? View.VISIBLE : View.INVISIBLE);
        } else {
            toMe.setVisibility(View.VISIBLE);
            meLayout.setVisibility(View.GONE);
            this.tips.setupData(null);

            // Consecutive messages from one sender show the avatar only on the first. For example,
            // if rows 4 and 5 are both from the contact, row 5's avatar is hidden but still takes
            // its space.
            if (obj.prev != null && obj.current.getUser_id_from().equals(obj.prev.getUser_id_from())) {
                avatar.setVisibility(View.INVISIBLE);
            } else {
                avatar.setVisibility(View.VISIBLE);
                avatar.showPhotoByObject(userPhoto);
            }

            text = textToMe;
            photo = photoToMe;
            sticker = stickerToMe;

            // The notice is sent on every bind of an unread incoming message, including repeat
            // binds, until the message reports as read.
            if (!isSkipReadMessages && !obj.current.isRead()) {
                ApiWsClientMessageRead.processing(contactId, obj.current.getMessage_id());
            }
        }

		/*
         * Draw object
		 */
        switch (obj.current.getMessageType()) {
            // Each case hides the two other content views, because a recycled holder may still
            // show a previous message's type.
            case TEXT:
                photo.setVisibility(View.GONE);
                sticker.setVisibility(View.GONE);

                text.setVisibility(View.VISIBLE);
                text.setText(obj.current.getBody());

                break;

            case PHOTO:
                sticker.setVisibility(View.GONE);
                text.setVisibility(View.GONE);

                photo.setVisibility(View.VISIBLE);
                photo.showPhotoByUrl(obj.current.getBody());

                break;

            case STICKER:
                text.setVisibility(View.GONE);
                photo.setVisibility(View.GONE);

                sticker.setVisibility(View.VISIBLE);
                // Sticker bodies are not URLs themselves and are converted to a path before
                // loading.
                sticker.showPhotoByUrl(Sticker.convertPath(obj.current.getBody()));

                break;

            // These rows show only the tip. Logs always map to the fixed attach-logs tip, and
            // system bodies are parsed into a tip with gendered wording.
            case SYSTEM:
            case LOGS:
                toMe.setVisibility(View.GONE);
                meLayout.setVisibility(View.GONE);
                this.tips.setupData(obj.current.getMessageType() == ApiObjectMessage.MessageType.LOGS
                        ? Tips.ChatAttachLogs
                        : Tips.createFromString(obj.current.getBody(), anotherUserFemale));

                break;
        }
    }

    /**
     * Additional data.
     */
    public static class ChatListHolderObject {

        /** The current. */
        public ApiObjectMessage current;

        /** The prev. */
        public ApiObjectMessage prev;
    }
}
