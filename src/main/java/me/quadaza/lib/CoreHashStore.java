package me.quadaza.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.classes.lQuery;
import me.quadaza.lib.database.query.Query_Photo_by_userId_default;
import me.quadaza.lib.database.query.Query_User_by_Id;
import me.quadaza.lib.database.query.Query_User_by_Ids;
import me.quadaza.lib.database.replace.Replace_PhotoV2;
import me.quadaza.lib.database.replace.Replace_User;
import me.quadaza.lib.database.update.Update_Photo_v2_deactivate;
import me.quadaza.lib.interfaces.LoadDataDone;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide in-memory store for contacts, messages and client objects, plus batching of photo
 * writes. The maps are plain HashMaps. operationDone wakes the threads waiting in getUser.
 */
final class CoreHashStore implements lFactoryOperationCallback {

    public static final String GET_LAST_ITEM = "GET_LAST_ITEM";
    private static final Object block = new Object();
    private static CoreHashStore instance = null;
    /**
     * Batch size for photo and user database writes.
     */
    private static final int MAX_ROW = 150;
    private static Replace_PhotoV2 photosWorker = new Replace_PhotoV2();
    private HashMap<String, ApiObjectContact> contacts = new HashMap<>();
    private HashMap<String, HashMap<String, ApiObjectMessage>> messages = new HashMap<>();
    private HashMap<Object, Object> client = new HashMap<>();
    private static HashSet<String> userPhotosReplace = new HashSet<>();

    /**
     * Get or initialise if need cache singleton {@link CoreHashStore}
     */
    public static CoreHashStore getInstance() {
        if (instance == null) {
            instance = new CoreHashStore();
        }
        return instance;
    }


    /**
     * Method not a part of API only for internal process
     * Add photo to DB
     */
    public static synchronized void addPhotoForWork(ApiObjectPhoto photo, String userId) {
        // Photos are buffered. They are flushed when the pool reaches MAX_ROW, or when
        // submitPhotos runs after a user write.
        photosWorker.addObject(userId, photo);
        userPhotosReplace.add(userId);
        if (photosWorker.getCurrentPool() >= MAX_ROW) {
            submitPhotos();
        }
    }

    /**
     * Method not a part of API only for internal process
     * write ApiObjectPhoto to DB.
     */
    public static synchronized void submitPhotos() {
        // Deactivation of the listed users' photos is passed before the buffered replace rows, in
        // one synchronous call, so the new rows are written after it.
        if (photosWorker.isNeedWork()) {
            // drop old active elements in DB
            lFactory.syncProcessing(new Update_Photo_v2_deactivate(userPhotosReplace.toArray(new String[userPhotosReplace.size()])),
                    photosWorker);
            // Starts an empty batch. The written buffer and its user ids are never reused.
            photosWorker = new Replace_PhotoV2();
            userPhotosReplace.clear();
        }
    }

    /**
     * Method not a part of API only for internal process
     * Get default photo from permanent DB. This method don't get photo from secondary cache. Be careful because method call data
     * base requests.
     */
    public static ApiObjectPhoto getDefaultPhotoObject(String userId) {
        ApiObjectPhoto photo = null;
        try {
            Query_Photo_by_userId_default q = new Query_Photo_by_userId_default(userId);
            lFactory.query(q);
            // Returns null when no row is found or the query fails. Failures are only printed.
            photo = (ApiObjectPhoto) q.getResponseAfterRecompile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Method not a part of API only for internal process
     * Add user to permanent data base
     */
    public static String addUserToDB(JSONObject data, lFactoryOperationCallback callback) throws JSONException {
        return addUserToDB(new ApiObjectUser(data), callback);
    }

    /**
     * Method not a part of API only for internal process
     * Add user to permanent data base
     */
    static String addUserToDB(final ApiObjectUser user, lFactoryOperationCallback callback) {
        // Returns the user id immediately. Buffered photos are flushed only after the user row is
        // written.
        lFactory.asyncProcessing(new lFactoryOperationCallback() {
            @Override
            public void operationDone(Object data) {
                submitPhotos();
                if (callback != null) {
                    callback.operationDone(data);
                }
            }
        }, new Replace_User(user));
        return user.getUserId();
    }


    /**
     * Method not a part of API only for internal process
     * Add user to permanent data base
     */
    public static ArrayList<String> addUserToDB(JSONArray data) throws JSONException {
        ArrayList<String> list = new ArrayList<>(data.length());
        Replace_User q = new Replace_User();
        for (int i = 0; i < data.length(); i++) {
            ApiObjectUser user = new ApiObjectUser(data.getJSONObject(i));
            q.addDataRow(user.createListValues(q));
            list.add(user.getUserId());
            // write to DB
            if ((i > 0 && i >= MAX_ROW && (i % MAX_ROW) == 0) || i == (data.length() - 1)) {
                lFactory.syncProcessing(q);
                q = new Replace_User();
            }
        }
        submitPhotos();
        return list;
    }

    /**
     * Method not a part of API only for internal process
     * Get user from DB. If user not found in DB then method requests profile and reads DB again.
     *
     * @param callback use null for synchronous works
     */
    public static ApiObjectUser getUser(final String key, final LoadDataDone callback) {
        // Both paths block a thread on block until operationDone notifies it, then query again. If
        // the user is still missing, the result is null.
        ApiObjectUser user = null;
        try {
            final Query_User_by_Id q = new Query_User_by_Id(key);
            if (callback == null) {
                lFactory.query(q);
                user = (ApiObjectUser) q.getResponseAfterRecompile();
                if (user == null) {
                    final boolean[] loaded = {false};
                    // wait releases the lock on block, so operationDone can enter it and notify.
                    synchronized (block) {
                        new ApiRestProfile(key).build((type, answer) -> { synchronized (block) { loaded[0] = true; getInstance().operationDone(answer); } });
                        try {
                            while (!loaded[0]) block.wait();
                        } catch (InterruptedException e) {
                            ApiLogWriter.exceptionToFile("CoreHashStore:getUser",e);
                        }
                    }
                    // read again after profile loaded
                    lFactory.query(q);
                    user = (ApiObjectUser) q.getResponseAfterRecompile();
                }
            } else {
                lFactory.query(q, new lFactoryOperationCallback() {
                    @Override
                    public void operationDone(Object lQuery) {
                        ApiObjectUser loadedUser = (ApiObjectUser) ((lQuery) lQuery).getResponseAfterRecompile();
                        if (loadedUser == null) {
                            final boolean[] loaded = {false};
                            synchronized (block) {
                                new ApiRestProfile(key).build((type, answer) -> { synchronized (block) { loaded[0] = true; getInstance().operationDone(answer); } });
                                try {
                                    while (!loaded[0]) block.wait();
                                } catch (InterruptedException e) {
                                    ApiLogWriter.exceptionToFile("CoreHashStore:getUser",e);
                                }
                            }
                            // read again after profile loaded
                            lFactory.query(q);
                            loadedUser = (ApiObjectUser) q.getResponseAfterRecompile();
                        }
                        callback.loadComplete(loadedUser);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Method not a part of API only for internal process
     * Get users from DB asynchronously.
     */
    public static void getUsers(final LoadDataDone callback, String... key) {
        lFactory.query(new Query_User_by_Ids(key), new lFactoryOperationCallback() {
            @Override
            public void operationDone(Object lQuery) {
                // callback must not be null. It receives the raw query response.
                callback.loadComplete(((lQuery)lQuery).getResponseAfterRecompile());
            }
        });
    }

    /**
     * Method not a part of API only for internal process
     * Clean all contacts
     */
    public static void cleanContacts() {
        getInstance().contacts.clear();
        getInstance().messages.clear();
    }

    /**
     * Method not a part of API only for internal process
     * Add contact in store
     */
    public static String addContact(ApiObjectContact contact) {
        String key = contact.getContact_id();
        getInstance().contacts.put(key, contact);
        return key;
    }

    /**
     * Method not a part of API only for internal process
     * Get contact from store
     */
    public static ApiObjectContact getContact(String key) {
        return getInstance().contacts.get(key);
    }

    /**
     * Method not a part of API only for internal process
     * add message to storage
     */
    public static String addMessage(JSONObject data) throws JSONException {
        return addMessage(new ApiObjectMessage(data));
    }

    /**
     * Method not a part of API only for internal process
     * Add message to storage
     *
     * @return message key
     */
    public static String addMessage(ApiObjectMessage message) {
        final String key_main = message.getContact_id();
        final String key = message.getMessage_id();

        HashMap<String, ApiObjectMessage> messages;
        // A contact's map is created only together with its first message.
        if (getInstance().messages.containsKey(key_main)) {
            messages = getInstance().messages.get(key_main);
        } else {
            messages = new HashMap<>();
            getInstance().messages.put(key_main, messages);
        }
        messages.put(key, message);
        return key;
    }

    /**
     * Method not a part of API only for internal process
     * Get one message
     */
    public static ApiObjectMessage getMessage(String contact, String messageId) {
        HashMap<String, ApiObjectMessage> contactMessages = getInstance().messages.get(contact);
        ApiObjectMessage message = null;
        if (contactMessages == null) {
            return null;
        }
        // Ids are sorted as numbers (shorter first, then as strings), so "10" sorts after "9". The
        // list is never empty, because a contact map always holds at least one message.
        if (GET_LAST_ITEM.equals(messageId)) {
            ArrayList<String> array = new ArrayList<>(contactMessages.keySet());
            Collections.sort(array, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
            message = contactMessages.get(array.get(array.size() - 1));
        } else {
            message = contactMessages.get(messageId);
        }
        return message;
    }

    /**
     * Method not a part of API only for internal process
     * Get count messages in declared contact
     */
    public static int getMessagesCountForContact(String contact) {
        // The contact must have at least one stored message, otherwise get returns null here.
        return getInstance().messages.get(contact).size();
    }

    /**
     * Method not a part of API only for internal process
     * Drop all client object
     */
    public static void cleanClient() {
        getInstance().client.clear();
    }

    /**
     * Method not a part of API only for internal process
     * Add object to client store
     */
    public static void addClientData(Object key, Object data) {
        getInstance().client.put(key, data);
    }

    /**
     * Method not a part of API only for internal process
     * Get client data object from storage
     */
    public static Object getClientData(Object key) {
        return getInstance().client.get(key);
    }

    @Override
    public void operationDone(Object lQuery) {
        // Every waiting thread wakes; each goes on only once its own profile request has answered.
        synchronized (block) {
            block.notifyAll();
        }
    }
}
