/*
 * Receives pushes from the messaging service on the IntentService worker thread, parses the JSON
 * payload into a typed push object and posts a system notification for it through
 * ApplicationUtils. onHandleIntent drops a message when pushes are switched off. It removes the
 * notification of a cancelled chat request, and it posts nothing while the application reports no
 * activities. Each create method casts the push to one type and returns quietly on a
 * ClassCastException, so the type of the push decides which notification appears. For a non-empty
 * message the wake lock taken by GcmBroadcastReceiver is released when handling ends.
 */
package com.quadaza.scade.application.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.utils.ApplicationUtils;
import com.quadaza.scade.loader.partner.PartnerParser;
import com.quadaza.scade.loader.partner.push.ApiObjectPushFavorite;
import com.quadaza.scade.loader.partner.push.ApiObjectPushLike;
import com.quadaza.scade.ui.activity.Start;
import com.quadaza.scade.ui.base.BundleValue;

import me.quadaza.lib.push.PushChatCancel;
import me.quadaza.lib.push.PushChatRequest;
import me.quadaza.lib.push.PushCustom;
import me.quadaza.lib.push.PushFactory;
import me.quadaza.lib.push.PushMessage;
import me.quadaza.lib.push.__Push;
import me.quadaza.custom.utils.ApiLogWriter;

import org.json.JSONException;

public final class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // IntentService may pass a null intent when the service is restarted; it is ignored.
        if (intent == null) return;
        final Bundle bundle = intent.getExtras();
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        final String messageType = gcm.getMessageType(intent);

        // Only intents with extras are processed; a wakeful intent always has extras.
        if (bundle != null && !bundle.isEmpty()) {
            // When the user has turned pushes off, the message is dropped before it is parsed or
            // logged, and the wake lock is released.
            if (ScadePref.PUSH_DISABLE.getBool(false)) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }

            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    try {
                        // The payload is the JSON string under the "message" extra; a payload
                        // that fails (bad JSON, EMPTY, missing fields, a non-numeric id) is only
                        // logged and no notification is shown.
                        final __Push push = PushFactory.createPushObject(bundle.getString("message"), PartnerParser.getInstance());
                        // Every parsed push is logged before any notification work, including
                        // pushes that are later skipped.
                        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.PUSH, push.toString());
                        // This runs before the no-activities check, so a chat cancel still removes
                        // the earlier notification when nothing new is posted.
                        clearPushForRequestChat(push);

                        // With no activity alive, the push is still parsed and logged, but no
                        // notification is posted and the log records the skip.
                        if (QuadaZaApplication.isNoActivities()) {
                            ApiLogWriter.writeToFile(ApiLogWriter.Prefix.PUSH, "SKIP PUSH");
                        } else {
                            // This shared back stack only opens Start. The custom, chat-request
                            // and favorite notifications use it, while the message and like
                            // notifications build their own with extras.
                            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                            stackBuilder.addNextIntent(new Intent(this, Start.class));

                            // All five are called in turn; each casts to its own type and returns
                            // on failure, so only the matching ones post.
                            createPushForMessage(push);
                            createPushForLikes(push);
                            createCustomTextPush(push, stackBuilder);
                            createPushForRequestChat(push, stackBuilder);
                            createPushForFavorites(push, stackBuilder);
                        }
                    } catch (JSONException | RuntimeException e) {
                        ApiLogWriter.exceptionToFile("GcmIntentService:onHandleIntent", e);
                    }

                // After its try block, a data message falls through to this break; send errors and
                // deleted-message notices need no work.
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    break;

                default:
                    break;
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Cancels the notification whose id is derived from this push's id by getIntFromString, the
     * same derivation the create methods use when posting; other push types leave the tray
     * untouched.
     */
    void clearPushForRequestChat(__Push push) throws ClassCastException {
        // remove push for PushChatCancel
        if (PushChatCancel.class.isInstance(push))
            ApplicationUtils.removeNotification(ApplicationUtils.getIntFromString(push.getPushId()));
    }

    /**
     * For a chat message, the title is the sender name, the text puts that name into the
     * new-message string, and tapping opens Start with StartChatWith set.
     */
    void createPushForMessage(__Push push) {
        try {
            final PushMessage pushMessage = PushMessage.class.cast(push);

            // Every pending intent here targets Start. Android matches them without comparing
            // extras, so each takes its notification id as request code; FLAG_UPDATE_CURRENT then
            // replaces only the extras of the notification it replaces.
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            final Intent resultIntent = new Intent(this, Start.class);
            resultIntent.putExtra(BundleValue.StartChatWith.name(), true);
            stackBuilder.addNextIntent(resultIntent);

            // The notification is posted under the id derived from the push id, so a repeat of
            // that id replaces it rather than adding one.
            ApplicationUtils.showNotification(ApplicationUtils.getIntFromString(push.getPushId()),
                    pushMessage.name,
                    String.format(getResources().getString(R.string.push_new_message), pushMessage.name),
                    pushMessage.photoUrl,
                    stackBuilder.getPendingIntent(ApplicationUtils.getIntFromString(push.getPushId()), PendingIntent.FLAG_UPDATE_CURRENT)
            );
        } catch (ClassCastException ignore) {
        }
    }

    /**
     * Shows the free text of a custom push with no avatar; the null header makes the application
     * name the title.
     */
    void createCustomTextPush(__Push push, TaskStackBuilder stackBuilder) throws ClassCastException {
        try {
            final PushCustom pushCustom = PushCustom.class.cast(push);

            ApplicationUtils.showNotification(ApplicationUtils.getIntFromString(push.getPushId()),
                    null,
                    pushCustom.custom,
                    null,
                    stackBuilder.getPendingIntent(ApplicationUtils.getIntFromString(push.getPushId()), PendingIntent.FLAG_UPDATE_CURRENT)
            );
        } catch (ClassCastException ignore) {
        }
    }

    /**
     * A chat request shows the sender name and photo with the calling string, under the derived id
     * that clearPushForRequestChat cancels for the same push id.
     */
    void createPushForRequestChat(__Push push, TaskStackBuilder stackBuilder) throws ClassCastException {
        try {
            final PushChatRequest pushChatRequest = PushChatRequest.class.cast(push);

            ApplicationUtils.showNotification(ApplicationUtils.getIntFromString(push.getPushId()),
                    pushChatRequest.name,
                    getResources().getString(R.string.push_calling),
                    pushChatRequest.photoUrl,
                    stackBuilder.getPendingIntent(ApplicationUtils.getIntFromString(push.getPushId()), PendingIntent.FLAG_UPDATE_CURRENT)
            );
        } catch (ClassCastException ignore) {
        }
    }

    /**
     * Like pushes share the fixed id 900, so each one replaces the previous notification and its
     * intent. The like count goes into the likes string, and tapping opens Start with
     * OpenLikesList.
     */
    void createPushForLikes(__Push push) {
        try {
            final ApiObjectPushLike pushLike = ApiObjectPushLike.class.cast(push);

            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            final Intent resultIntent = new Intent(this, Start.class);
            resultIntent.putExtra(BundleValue.OpenLikesList.name(), true);
            stackBuilder.addNextIntent(resultIntent);

            ApplicationUtils.showNotification(900,
                    null,
                    String.format(getResources().getString(R.string.push_likes), pushLike.count),
                    pushLike.photoUrl,
                    stackBuilder.getPendingIntent(900, PendingIntent.FLAG_UPDATE_CURRENT)
            );
        } catch (ClassCastException ignore) {
        }
    }

    /**
     * Favorite-online pushes share the fixed id 700, so only the latest stays in the tray; tapping
     * opens plain Start.
     */
    void createPushForFavorites(__Push push, TaskStackBuilder stackBuilder) {
        try {
            final ApiObjectPushFavorite pushFavorite = ApiObjectPushFavorite.class.cast(push);

            ApplicationUtils.showNotification(700,
                    null,
                    getResources().getString(R.string.push_favorite_online),
                    pushFavorite.photoUrl,
                    stackBuilder.getPendingIntent(700, PendingIntent.FLAG_UPDATE_CURRENT)
            );
        } catch (ClassCastException ignore) {
        }
    }
}
