/*
 * Draws one contact row from a String contact id. The contact, its user and its last message are
 * all resolved through CoreApiManager. The avatar shows either a one-message marker or an unread
 * counter, and the name gets an age suffix except for support users. The last message is previewed
 * in a read or unread style with a timestamp; a contact with no messages shows neither preview and
 * an empty time.
 */
package com.quadaza.scade.ui.fragment.view_holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadaza.scade.R;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.ui.base.tips.Tips;
import com.quadaza.scade.ui.view.layout.avatar.AvatarCircle;

import me.quadaza.custom.ui.list.BaseQuadaZaVH;
import me.quadaza.lib.ApiObjectContact;
import me.quadaza.lib.ApiObjectMessage;
import me.quadaza.lib.ApiObjectUser;
import me.quadaza.lib.CoreApiManager;

public final class ListHolderContacts extends BaseQuadaZaVH {

    public AvatarCircle avatar;
    public TextView name;
    public TextView age;
    public TextView lastMessageRead;
    public TextView lastMessageNotRead;
    public TextView time;
    public View online;

    /**
     * Instantiates a new list holder contacts.
     *
     * @param parent         the parent
     */
    public ListHolderContacts(final ViewGroup parent) {
        super(parent, R.layout.item_contact);

        avatar = (AvatarCircle) itemView.findViewById(R.id.avatar);

        name = (TextView) itemView.findViewById(R.id.name);
        age = (TextView) itemView.findViewById(R.id.age);
        lastMessageRead = (TextView) itemView.findViewById(R.id.lastMessageRead);
        lastMessageNotRead = (TextView) itemView.findViewById(R.id.lastMessageNotRead);
        time = (TextView) itemView.findViewById(R.id.timeStump);
        online = itemView.findViewById(R.id.online);
    }

    /**
     * Show message.
     *
     * @param to           the to
     * @param body         the body
     * @param msgType      the msg type
     * @param anotherFemale the another female
     */
    private static void showMessage(TextView to, String body, ApiObjectMessage.MessageType msgType, boolean anotherFemale) {
        // Builds the preview text: text bodies are shown as they are, other types as a localized
        // label. For system messages the body is first parsed into a Tips value, whose resource
        // text is used. A type not listed leaves the preview empty.
        String text = "";
        switch (msgType) {
            case TEXT:
                text = body;
                break;
            case LOGS:
                text = to.getContext().getString(Tips.ChatAttachLogs.getTextResId());
                break;
            case PHOTO:
                text = to.getContext().getString(R.string.message_photo);
                break;
            case STICKER:
                text = to.getContext().getString(R.string.message_sticker);
                break;
            case SYSTEM:
                final Tips one = Tips.createFromString(body, anotherFemale);
                text = to.getContext().getString(one.getTextResId());
                break;
        }

        to.setText(text);
    }

    /**
     * Setup data.
     *
     * @param data the data
     */
    @Override
    public void setupData(final Object data) {
		/*
		 * Save data
		 */
        this.data = data;

		/*
		 * Get data
		 */
        final ApiObjectContact obj = CoreApiManager.getContact((String) data);
        // The null second argument is passed straight to getUser; its meaning rests in that
        // method.
        final ApiObjectUser user = CoreApiManager.getUser(obj.getUserId(), null);
        final ApiObjectMessage msg = obj.getLastMessage();

		/*
		 * Decode request
		 */
        this.avatar.defaultPhotoFor(user.isUserFemale());
        this.avatar.showPhotoByObject(CoreApiManager.getDefaultPhoto(user.getUserId()));
        // One-message-only contacts show a marker, coloured violet when the message came from the
        // system, instead of a count. This dereferences msg, so such a contact needs a last
        // message.
        if (obj.isForOneMessageOnly()) {
            this.avatar.setIndexWithVioletColor(msg.isMessageFromSystem());
        } else {
            // For example, 3 unread messages put 3 on the avatar badge.
            this.avatar.updateIndex(obj.getCounterUnreadMessages());
        }

        // The online indicator uses its selected state rather than visibility.
        this.online.setSelected(user.isUserOnline());
        this.name.setText(user.getUserName());

        // Support users have no age shown; the rest get it appended after the name, such as ",
        // 27".
        if (user.isSupport()) {
            this.age.setVisibility(View.GONE);
        } else {
            this.age.setVisibility(View.VISIBLE);
            this.age.setText(", " + String.valueOf(user.getAge()));
        }

        // Both preview styles are hidden and the time cleared, so a recycled row keeps nothing
        // from its last contact.
        if (msg == null) {
            this.lastMessageRead.setVisibility(View.GONE);
            this.lastMessageNotRead.setVisibility(View.GONE);
            this.time.setText("");
        } else {
            TextView messageView;

            // Own messages and messages already read use the read style; only unread messages from
            // the other side use the bold unread style.
            if ((msg.isMessageFromMe() || msg.isRead())) {
                this.lastMessageRead.setVisibility(View.VISIBLE);
                this.lastMessageNotRead.setVisibility(View.GONE);

                messageView = this.lastMessageRead;
            } else {
                this.lastMessageRead.setVisibility(View.GONE);
                this.lastMessageNotRead.setVisibility(View.VISIBLE);

                messageView = this.lastMessageNotRead;
            }

            showMessage(messageView, msg.getBody(), msg.getMessageType(), user.isUserFemale());
            // The timestamp is turned into a string before the call; the formatted result is
            // written into the time view.
            ApplicationUtils.convertSecondsToString(time, null, msg.getTimestamp() + "", false);
        }
    }
}
