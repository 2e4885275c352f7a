/*
 * Keeps the current user's profile. install parses the server's user JSON into a cached user
 * object and copies selected fields into ApiPref, and the public getters read back from those
 * preferences or from the cached user. The class also tracks which profile fields the server
 * reported as missing and sends read receipts for viewed stored messages. It forwards like
 * counters to WrapperLikes and outgoing messages to the socket request classes.
 */
package me.quadaza.lib;

import java.util.ArrayList;
import java.util.HashSet;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.base.NoDataAboutMe;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.database.query.Query_Photo_by_Id;
import me.quadaza.lib.database.query.Query_Tmp_Message_All;
import me.quadaza.lib.database.table.Table_Tmp_Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

@Keep
public final class WrapperInformationAboutMe {

  /**
   * Cached user: set by install, and loaded lazily by getMe when null.
   */
  private static ApiObjectUser me = null;

  /**
   * Profile fields the server listed as not found; the set is rebuilt on every install.
   */
  private static HashSet<NoDataAboutMe> notFoundData = new HashSet<>();

  /**
   * Session and restore values are written only when present and otherwise keep their stored
   * values. Premium, hidden, likes_delta and likes are reset when missing.
   */
  static void install(JSONObject data) throws JSONException {
    me = new ApiObjectUser(data);
    ApiPref.ME.set(me.getUserId());
    CoreHashStore.submitPhotos();

    if(data.has("session"))
      ApiPref.SESSION.set(data.getJSONObject("session").getString("id"));

    if(data.has("restore"))
      ApiPref.SECRET.set(data.getString("restore"));

    if(data.has("premium"))
      ApiPref.SUBSCRIBE_EXPIRED.set(data.getLong("premium"));
    else
      ApiPref.SUBSCRIBE_EXPIRED.reset();

    if(data.has("hidden"))
      ApiPref.HIDDEN.set(data.getBoolean("hidden"));
    else
      ApiPref.HIDDEN.reset();

    if(data.has("likes_delta"))
      ApiPref.NEW_LIKES.set(data.getInt("likes_delta"));
    else
      ApiPref.NEW_LIKES.reset();

    if(data.has("likes"))
      ApiPref.LIKES.set(data.getInt("likes"));
    else
      ApiPref.LIKES.reset();

    // The server's geo position is used only when no latitude is stored yet, so a position from
    // location updates is not overwritten.
    if(ApiPref.LAST_LAT.getStr() == null && data.has("geo")) {
      ApiPref.LAST_LAT.set(data.getJSONObject("geo").getString("latitude"));
      ApiPref.LAST_LON.set(data.getJSONObject("geo").getString("longitude"));
    }

    notFoundData.clear();
    // Names other than photo, name, gender and birthdate are ignored, and duplicates collapse in
    // the set.
    if(data.has("not_found")) {
      JSONArray a = data.getJSONArray("not_found");
      for (int i = 0; i < a.length(); i++) {
        switch (a.getString(i)) {
          case "photo": {
            notFoundData.add(NoDataAboutMe.Photo);
            break;
          }
          case "name": {
            notFoundData.add(NoDataAboutMe.Name);
            break;
          }
          case "gender": {
            notFoundData.add(NoDataAboutMe.Gender);
            break;
          }
          case "birthdate": {
            notFoundData.add(NoDataAboutMe.Birthday);
            break;
          }
        }
      }
    }

    CoreApiManager.getPartnerFullParsingCallback().informationAboutMeWasChanged(data);
  }

  @Keep
  public static boolean isNoData() {
    return !notFoundData.isEmpty();
  }

  @Keep
  public static boolean isNoName() {
    return notFoundData.contains(NoDataAboutMe.Name);
  }

  @Keep
  public static boolean isNoPhoto() {
    return notFoundData.contains(NoDataAboutMe.Photo);
  }

  @Keep
  public static boolean isNoTextInfo() {
    // True if birthday, gender or name is missing; a missing photo alone does not count.
    return notFoundData.contains(NoDataAboutMe.Birthday) || notFoundData.contains(NoDataAboutMe.Gender) || notFoundData.contains(NoDataAboutMe.Name);
  }

  @Keep
  public static boolean isNoGender() {
    return notFoundData.contains(NoDataAboutMe.Gender);
  }

  @Keep
  public static boolean isNoBirthday() {
    return notFoundData.contains(NoDataAboutMe.Birthday);
  }

  @Keep
  public static boolean isHidden() {
    return ApiPref.HIDDEN.getBool();
  }

  @Keep
  public static int getStars() { return ApiPref.STARS_COUNT.getInt(-1); }

  @Keep
  public static void setStars(int stars) { ApiPref.STARS_COUNT.set(stars); }

  @Keep
  public static int getUnreadCount() { return ApiPref.UNREAD_MESSAGES.getInt(); }

  /**
   * Called when the socket opens. Sends a read receipt for each stored temporary message whose
   * state is Viewed and skips all others.
   */
  static void readAll()
  {
    Query_Tmp_Message_All q = new Query_Tmp_Message_All();
    lFactory.query(q);

    ArrayList<Query_Tmp_Message_All.UnreadObject> messages = (ArrayList<Query_Tmp_Message_All.UnreadObject>) q.getResponseAfterRecompile();

    for(Query_Tmp_Message_All.UnreadObject um : messages) {
       if(um.state == Table_Tmp_Message.TmpMessageStatus.Viewed) {
         new ApiWsClientMessageRead(um.contactId, um.messageId).send();
       }
    }
  }

  /**
   * Stores both counters, then hands the event to WrapperLikes, which updates the list of users
   * who liked me.
   */
  @Keep
  public static void changeLikesDelta(WsServerServerEvent.LikeEvent event)
  {
    ApiPref.NEW_LIKES.set(event.getNewLikesCounter());
    ApiPref.LIKES.set(event.getCommonLikesCounter());

    WrapperLikes.changeLikesDelta(event);
  }

  /**
   * A null id gives false, since equals is called on the stored id.
   */
  @Keep
  public static boolean isMe(String id)
  {
    return ApiPref.ME.getStr("").equals(id);
  }

  /**
   * The message gets a temporary id made of "tmp=" followed by the current time in milliseconds.
   */
  @Keep
  public static void createMessageFromMe(String contact_id, String text, ApiObjectMessage.MessageType type)
  {
    new ApiWsClientSendMessage(contact_id, text, "tmp=" + System.currentTimeMillis(), type).send();
  }

  @Keep
  public static ApiObjectPhoto getAvatar()
  {
    return CoreApiManager.getDefaultPhoto(ApiPref.ME.getStr());
  }

  @Keep
  public static ArrayList<ApiObjectPhoto> getAllPhotos()
  {
    return CoreApiManager.getAllPhotos(ApiPref.ME.getStr());
  }

  /**
   * Returns null if the query fails; the exception is logged.
   */
  @Keep
  public static ApiObjectPhoto findPhotoById(String id)
  {
    ApiObjectPhoto o = null;

    try {
      Query_Photo_by_Id q = new Query_Photo_by_Id(id);
      lFactory.query(q);
      o = (ApiObjectPhoto) q.getResponseAfterRecompile();
    }
    catch (Exception e)
    {
      ApiLogWriter.exceptionToFile("WrapperInformationAboutMe:findPhotoById", e);
    }

    return o;
  }

  /**
   * Falls back to the user store, looked up by the stored id, when install has not set the cache.
   */
  static ApiObjectUser getMe() {

    if(me == null)
      me = CoreHashStore.getUser(ApiPref.ME.getStr(), null);

    return me;
  }

  @Keep
  public static boolean isMeFemale() { return getMe().isUserFemale(); }

  @Keep
  public static String getName() { return getMe().getUserName(); }

  @Keep
  public static int getAge() { return getMe().getAge(); }

  @Keep
  public static String getLocation() { return getMe().getUserLocationValue(); }

  @Keep
  public static boolean isVerified() { return getMe().isVerified(); }
}
