package me.quadaza.lib;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.custom.utils.CachingBitmap;
import me.quadaza.custom.utils.Crypto;
import me.quadaza.custom.utils.LibActivitiesStack;
import me.quadaza.custom.utils.UiMain;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.AuthType;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.database.delete.Delete_Photo_v2_by_Id;
import me.quadaza.lib.database.drop.Drop_PhotoV2;
import me.quadaza.lib.database.drop.Drop_Tmp_Message;
import me.quadaza.lib.database.drop.Drop_User;
import me.quadaza.lib.database.query.Query_Photo_by_userId;
import me.quadaza.lib.exception.HostNotInstalledException;
import me.quadaza.lib.exception.NoPremiumException;
import me.quadaza.lib.exception.PremiumException;
import me.quadaza.lib.interfaces.DataBaseLogCallback;
import me.quadaza.lib.interfaces.LoadDataDone;
import me.quadaza.lib.interfaces.PartnerFullParsingCallback;
import me.quadaza.lib.interfaces.RestRequestDone;
import me.quadaza.lib.interfaces.RestRequestPremiumDone;
import me.quadaza.lib.interfaces.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

/**
 * Static facade over one shared instance. init must run before any getter here, because they read
 * fields of that instance.
 */
@Keep
public final class CoreApiManager {

    @Keep
    public static boolean isDebugMode = false;
    @Keep
    private static CoreApiManager instance = null;
    /**
     * Global application context
     */
    @Keep
    private Context context;
    /**
     * Supported auth types. In AndroidManifest.xml config api support auth types types (from type AuthType).
     */
    @Keep
    private static HashSet<AuthType> supported = new HashSet<>(AuthType.values().length);

    /**
     * Getter application context. Used for get directly context from class.
     *
     * @return application context
     */
    public static Context getContext() {
        return instance.context;
    }

    /**
     * By default the host stored in AndroidManifest.xml
     */
    @Keep
    private String hostRest = "";

    @Keep
    private String hostWs = "";
    @Keep
    private String cloudId = "";
    private PartnerFullParsingCallback partnerFullParsingCallback;

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
    }

    public static String getPackageName() throws PackageManager.NameNotFoundException {
        return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).packageName;
    }

    /**
     * Getter for Google cloud token
     */
    public static String getGoogleCloudId() {
        return instance.cloudId;
    }

    /**
     * Getter REST host
     */
    public static String getRestHost() {
        return instance.hostRest;
    }

    /**
     * Getter WS host
     */
    public static String getWsHost() {
        return instance.hostWs;
    }

    public static PartnerFullParsingCallback getPartnerFullParsingCallback() {
        return instance.partnerFullParsingCallback;
    }

    /**
     * Check web socket connection status.
     */
    @Keep
    public static boolean isSocketConnected() {
        return WebSocketLooper.isConnected();
    }

    /**
     * Returns the auth type only when exactly one is configured. Returns null when none or two or
     * more are configured.
     */
    @Keep
    public static AuthType getSupportedOne() {
        if (supported.size() == 1) {
            return supported.iterator().next();
        }
        return null;
    }

    @Keep
    public static boolean isVkSupported() {
        return supported.contains(AuthType.VK);
    }

    @Keep
    public static boolean isFacebookSupported() {
        return supported.contains(AuthType.Facebook);
    }

    @Keep
    public static boolean isInstagramSupported() {
        return supported.contains(AuthType.Instagram);
    }

    @Keep
    public static boolean isUuidSupported() {
        return supported.contains(AuthType.Uid);
    }

    /**
     * Init API lib. All work with API starts from this method.
     *
     * @param app             Global application object
     * @param wsListener      The object must implements interface WebSocketListener
     * @param activityCounter The object must implements interface LibActivitiesStack
     */
    @Keep
    public static void init(final Application app, WebSocketListener wsListener, LibActivitiesStack activityCounter, PartnerFullParsingCallback partnerFullParsingCallback) {
        // Each call replaces the instance. The set of supported auth types is static and only ever
        // added to, so a second init keeps the types added by the first.
        instance = new CoreApiManager();
        // The application context is kept rather than the caller's, so the stored context is not
        // tied to any activity.
        instance.context = app.getApplicationContext();
        instance.partnerFullParsingCallback = partnerFullParsingCallback;
        ApiSharedPrefHelper.init(instance.context);
        try {
            ApplicationInfo ai = null;
            // Any failure in this block (missing meta-data bundle, missing host) is only logged.
            // The hosts keep what was set so far, empty by default, and the rest of init below
            // still runs.
            ai = instance.context.getPackageManager().getApplicationInfo(instance.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            final Resources res = instance.context.getResources();
            boolean isSecure = bundle.getBoolean(res.getString(me.quadaza.core_api.R.string.manifest_is_secure_connect));

            instance.cloudId = bundle.getString(res.getString(me.quadaza.core_api.R.string.manifest_google_cloud_id));
            instance.hostRest = bundle.getString(res.getString(me.quadaza.core_api.R.string.manifest_host));
            // The REST host is required. Throwing here also skips reading the WS host and all auth
            // flags.
            if (instance.hostRest == null) {
                throw new HostNotInstalledException(false);
            }
            if (!instance.hostRest.startsWith("http")) {
                instance.hostRest = (isSecure ? "https://" : "http://") + instance.hostRest;
            }

            instance.hostWs = bundle.getString(res.getString(me.quadaza.core_api.R.string.manifest_ws_host));
            if (instance.hostWs == null) {
                throw new HostNotInstalledException(true);
            }
            if (!instance.hostWs.startsWith("ws:") && !instance.hostWs.startsWith("wss:")) {
                instance.hostWs = (isSecure ? "wss://" : "ws://") + instance.hostWs;
            }

            // Each missing auth flag reads as false, so that type is not added.
            boolean isVkSupported = bundle.getBoolean(res.getString(me.quadaza.core_api.R.string.manifest_is_vk_supported));
            if (isVkSupported) {
                supported.add(AuthType.VK);
            }

            boolean isFacebookSupported = bundle.getBoolean(res.getString(me.quadaza.core_api.R.string.manifest_is_facebook_supported));
            if (isFacebookSupported) {
                supported.add(AuthType.Facebook);
            }

            boolean isInstagramSupported = bundle.getBoolean(res.getString(me.quadaza.core_api.R.string.manifest_is_instagram_supported));
            if (isInstagramSupported) {
                supported.add(AuthType.Instagram);
            }

            boolean isUUidSupported = bundle.getBoolean(res.getString(me.quadaza.core_api.R.string.manifest_is_uuid_supported));
            if (isUUidSupported) {
                supported.add(AuthType.Uid);
            }

        } catch (PackageManager.NameNotFoundException | NullPointerException | HostNotInstalledException e) {
            ApiLogWriter.exceptionToFile("CoreApiManager:init", e);
        }
        // get main instance caching bitmaps
        CachingBitmap.getInstance();
        // The socket looper gets its listener here, before openWebSocket can call connect.
        WebSocketLooper.init(wsListener);
        // init encoder class
        Crypto.init(instance.context);
        // register callback for counting active activity in application
        if (activityCounter != null) {
            // The activity counter is optional. With null, no lifecycle callbacks are registered.
            app.registerActivityLifecycleCallbacks(activityCounter);
        }
        // Database log lines go to the log file under the DATA_BASE prefix.
        lFactory.init(app.getApplicationContext(), null, new DataBaseLogCallback() {
            @Override
            public void write(String log) {
                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.DATA_BASE, log);
            }
        });
    }

    /**
     * Called for open web socket for start receiving events.
     */
    @Keep
    public static void openWebSocket() {
        // Does nothing while no session is stored, for example right after dropCache.
        if (getSession() != null) {
            WebSocketLooper.connect();
        }
    }

    /**
     * Called for close web socket.
     */
    @Keep
    public static void closeWebSocket() {
        WebSocketLooper.disconnect();
    }

    /**
     * Method return status premium-acount
     */
    @Keep
    public static boolean isPremium() {
        // Any positive stored value counts as premium. 0, which is also the value when unset,
        // means not premium.
        return ApiPref.SUBSCRIBE_EXPIRED.getLong(0) > 0;
    }

    @Keep
    public static long getPremium() {
        return ApiPref.SUBSCRIBE_EXPIRED.getLong();
    }

    /**
     * This method must be called for set photo like default avatar
     */
    @Keep
    public static void setNewDefaultAvatar(final String photoId, final RestRequestDone done) {
        new ApiRestChangeDefaultAvatar(photoId).build(done);
    }

    /**
     * This method must be called for add new photo to user photo list.
     */
    @Keep
    public static void addNewAvatar(String photoPath, final RestRequestDone done) {
        new ApiRestAddPhoto(photoPath).build(done);
    }

    /**
     * Remove special photo from photo list (for a specific user)
     */
    @Keep
    public static void deleteAvatar(final String photoId, final RestRequestDone done) {
        new ApiRestDeletePhoto(photoId).build(new RestRequestDone() {
            @Override
            public void restOperationDone(Enum operationCode, ApiRestAnswer result) {
                boolean needDelete = false;
                if (result.answer instanceof ApiObjectError) {
                    // An error with code 107-0002 still deletes the local photo row and is removed
                    // from the answer, so the caller receives no error. Any other error keeps the
                    // local row.
                    if (ApiObjectError.ERROR_CODE_DELETE_PHOTO_NOT_EXIST.equals(((ApiObjectError) result.answer).getCode())) {
                        needDelete = true;
                        // remove error object because logic error was handled
                        result.answer = null;
                    }
                } else {
                    needDelete = true;
                }
                if (needDelete) {
                    // The local row is deleted synchronously, before the caller is notified.
                    lFactory.syncProcessing(new Delete_Photo_v2_by_Id(photoId));
                }
                // The callback is always invoked, so done must not be null.
                done.restOperationDone(operationCode, result);
            }
        });
    }

    /**
     * Drop cache all data for reload all data
     */
    @Keep
    public static void dropCache() {
        // Glide clears the memory cache only on the main thread, so that part is posted there.
        // clearDiskCache must not run on the main thread, so that part goes to a worker.
        UiMain.workInMainThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getContext()).clearMemory();
            }
        });
        UiMain.workInBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getContext()).clearDiskCache();
            }
        });
        // This resets every preference, including SESSION, so getSession returns null afterwards.
        for (ApiPref pref : ApiPref.values()) {
            pref.reset();
        }
        lFactory.syncProcessing(new Drop_User(), new Drop_PhotoV2(), new Drop_Tmp_Message());
    }

    /**
     * Getter current session user.
     */
    @Keep
    public static String getSession() {
        // Returns null when no session is stored.
        return ApiPref.SESSION.getStr(null);
    }

    public static String getSecret() {
        return ApiPref.SECRET.getStr(null);
    }

    /**
     * Getter last stored location (latitude, longitude). Returns null if no location stored.
     */
    @Keep
    public static String[] getLastGeo() {
        String[] geo = null;
        // Only latitude decides whether a pair is returned. The longitude element may still be
        // null.
        if (ApiPref.LAST_LAT.getStr() != null) {
            geo = new String[]{ApiPref.LAST_LAT.getStr(), ApiPref.LAST_LON.getStr()};
        }
        return geo;
    }

    /**
     * Getter new likes count.
     */
    @Keep
    public static int getNewLikes() {
        return ApiPref.NEW_LIKES.getInt(0);
    }

    /**
     * Get total count of likes
     */
    @Keep
    public static int getLikes() {
        return ApiPref.LIKES.getInt(0);
    }

    /**
     * Reset new likes count.
     */
    @Keep
    public static void clearNewLikes() {
        // The request is sent without a callback. The local counter is zeroed at once, whatever
        // the server answers.
        new ApiRestClearNewLikes().build();
        ApiPref.NEW_LIKES.set(0);
    }

    /**
     * Save user to local data base. If user exist then update this user.
     */
    @Keep
    public static void saveUser(ApiObjectUser user) {
        // The write is asynchronous, so the user may not be in the database yet when this returns.
        CoreHashStore.addUserToDB(user, null);
    }

    /**
     * Save user to local data base. If user exist then update this user.
     */
    @Keep
    public static void saveUser(JSONObject user) throws JSONException {
        CoreHashStore.addUserToDB(user, null);
    }

    /**
     * Get information about a particular user.
     *
     * @param callback Callback, may be added if need async answer. If parameter == null, then will return result in current thread.
     */
    @Keep
    public static ApiObjectUser getUser(String userId, LoadDataDone callback) {
        // With a null callback this may block until the profile request completes, so call it that
        // way only off the main thread.
        return CoreHashStore.getUser(userId, callback);
    }

    /**
     * Get information about list users.
     *
     * @param callback Callback method call.
     */
    @Keep
    public static void getUsers(LoadDataDone callback, String... userId) {
        CoreHashStore.getUsers(callback, userId);
    }

    /**
     * Get default photo from data base
     *
     * @param userId User identifier
     * @return Return null if not found anyone photo.
     */
    @Keep
    public static ApiObjectPhoto getDefaultPhoto(String userId) {
        return CoreHashStore.getDefaultPhotoObject(userId);
    }

    @Keep
    public static ArrayList<ApiObjectPhoto> getAllPhotos(String userId) {
        ArrayList<ApiObjectPhoto> list = new ArrayList<>();
        try {
            Query_Photo_by_userId q = new Query_Photo_by_userId(userId);
            lFactory.query(q);
            // On any failure the empty list is returned, never null.
            list = (ArrayList<ApiObjectPhoto>) q.getResponseAfterRecompile();
        } catch (Exception e) {
            ApiLogWriter.exceptionToFile("CoreApiManager:getAllPhotos", e);
        }
        return list;
    }

    /**
     * Getter contact from storage in-memory cache
     *
     * @param id Identifier contact
     * @return Return null if contact not found
     */
    @Keep
    public static ApiObjectContact getContact(String id) {
        return CoreHashStore.getContact(id);
    }

    /**
     * Getter message from storage in-memory cache
     *
     * @param contact   Identifier contact
     * @param messageId Identifier message. In case need a last message send special constant {@value CoreHashStore#GET_LAST_ITEM}
     * @return Return null if message notExist
     */
    @Keep
    public static ApiObjectMessage getMessage(String contact, String messageId) {
        return CoreHashStore.getMessage(contact, messageId);
    }

    /**
     * Getter count message from storage in-memory cache for send contact identifier.
     *
     * @param contact Identifier contact
     */
    @Keep
    public static int getMessagesCount(String contact) {
        return CoreHashStore.getMessagesCountForContact(contact);
    }

    /**
     * Method for add any client data to cache
     */
    @Keep
    public static void addClientObjectToStore(Object id, Object data) {
        CoreHashStore.addClientData(id, data);
    }

    /**
     * Getter client data from storage in-memory cache
     */
    @Keep
    public static Object getClientObjectFromStore(Object id) {
        return CoreHashStore.getClientData(id);
    }

    /**
     * Method for clean client data
     */
    @Keep
    public static void clearClientObjectInStore() {
        CoreHashStore.cleanClient();
    }

    /**
     * Convert source location path
     *
     * @param location Path. For example <b>http://photos.example/photos/120x120/some_father.jpg</b>
     * @return String with trimmed data. For example <b>120x120,some_father</b>
     */
    @Keep
    public static String convertLocationPath(String location) {
        String[] parts = location.split("/");
        parts[parts.length - 1] = parts[parts.length - 1].substring(0, parts[parts.length - 1].lastIndexOf("."));
        return parts[parts.length - 2] + "," + parts[parts.length - 1];
    }


    // ###################################################
    //                PREMIUM SECTION
    // ###################################################

    /**
     * Method must be called for change ability to show me in others' feed.
     *
     * @throws PremiumException
     * @throws NoPremiumException
     */
    @Keep
    public static void changeMyVisibility(final RestRequestPremiumDone callback, final boolean isHide) throws PremiumException, NoPremiumException {
        // A null callback is reported before premium status is checked.
        if (callback == null) {
            throw new PremiumException();
        }
        if (!isPremium()) {
            throw new NoPremiumException();
        }
        new ApiRestHideMe(isHide).build(new RestRequestDone() {

            @Override
            public void restOperationDone(Enum operationCode, ApiRestAnswer result) {
                // HIDDEN is stored only when the answer is not an error. Like PremiumApiCallback,
                // the callback receives only result.answer.
                if (!(result.answer instanceof ApiObjectError)) {
                    // if all done when change not error object then change status in storage
                    ApiPref.HIDDEN.set(isHide);
                }
                callback.premiumDone(operationCode, result.answer);
            }
        });
    }

    /**
     * Method must be called for activate premium account.
     *
     * @throws PremiumException
     */
    @Keep
    public static void subcription(RestRequestPremiumDone callback, String store_purchasedata) throws PremiumException {
        // There is no premium check here, since this call is what activates premium.
        if (callback == null) {
            throw new PremiumException();
        }
        new ApiRestSubscription(store_purchasedata).build(new PremiumApiCallback(callback));
    }

    /**
     * Instead of the missed call of the user, you may (once at the most) send him a chat invitation to write.
     *
     * @throws PremiumException
     * @throws NoPremiumException
     */
    @Keep
    public static void writeMessageAfterDismissedCall(RestRequestPremiumDone callback, String userId) throws PremiumException, NoPremiumException {
        if (callback == null) {
            throw new PremiumException();
        }
        if (!isPremium()) {
            throw new NoPremiumException();
        }
        new ApiRestChatFromMissed(userId).build(new PremiumApiCallback(callback));
    }

    /**
     * You are notified by the premium user who likes you. If you open this list, you need to know the corresponding counter to 0
     *
     * @throws PremiumException
     * @throws NoPremiumException
     */
    @Keep
    public static void getPremiumLikeList(RestRequestPremiumDone callback) throws PremiumException, NoPremiumException {
        if (callback == null) {
            throw new PremiumException();
        }
        if (!isPremium()) {
            throw new NoPremiumException();
        }
        new ApiRestPremiumLikesList().build(new PremiumApiCallback(callback));
        // The new-likes counter is cleared when the request is sent, not when it answers.
        clearNewLikes();
    }

    public static class DeletePhotoObject {
        public String requestedPhoto = null;
        public String defaultPhoto = null;
    }

}
