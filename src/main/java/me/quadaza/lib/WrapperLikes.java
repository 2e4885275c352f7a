/*
 * Maintains the list of user ids who liked the current user, stored in ApiPref as one
 * divider-joined string. install replaces the list from the server's likes_list, and
 * changeLikesDelta adjusts it for each like event when the user is not premium.
 */
package me.quadaza.lib;

import java.util.ArrayList;
import java.util.Collections;

import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

@Keep
public class WrapperLikes {

  /**
   * A likes_list that is absent or has no entries stores null instead of a joined string.
   */
  static void install(JSONObject data) throws JSONException
  {
    StringBuilder v = new StringBuilder();

    if(data.has("likes_list")) {
      JSONArray a = data.getJSONArray("likes_list");

      if (a.length() > 0) {
        ArrayList<String> r = CoreHashStore.addUserToDB(a);
        for (int i = 0; i < r.size(); i++) {
          v.append(r.get(i));
          if (i < r.size() - 1)
            v.append(__ApiObjectBase.addDivider());
        }
      }
    }

    ApiPref.LIKE_USERS.set((v.length() > 0) ? v.toString() : null);
  }

  static void changeLikesDelta(WsServerServerEvent.LikeEvent event)
  {
    ApiPref.NEW_LIKES.set(event.getNewLikesCounter());
    ApiPref.LIKES.set(event.getCommonLikesCounter());

    StringBuilder v = new StringBuilder();

    // For premium users the stored list stays unchanged; only the counters update.
    if(!CoreApiManager.isPremium()) {
      ArrayList<String> r;

      if(event.isDislike())
        r = event.getUserWhoLiked();
      else {
        r = getNonPremiumUsers();
        // With more than three entries, the liker goes to the front and the third entry is
        // dropped, keeping the size: [a,b,c,d] becomes [x,a,b,d]. Shorter lists get the liker
        // appended, so [a,b] becomes [a,b,x].
        if (r != null && r.size() > 3) {
          r.remove(2);
          r.add(0, event.getUserWhoLiked().get(0));
        } else {
          if (r == null)
            r = new ArrayList<>();
          r.add(event.getUserWhoLiked().get(0));
        }
      }

      for (int i = 0; i < r.size(); i++) {
        v.append(r.get(i));
        if (i < r.size() - 1)
          v.append(__ApiObjectBase.addDivider());
      }

      ApiPref.LIKE_USERS.set((v.length() > 0) ? v.toString() : null);
    }
  }

  /**
   * Returns null when no list is stored; otherwise returns the ids split on the divider.
   */
  @Keep
  public static ArrayList<String> getNonPremiumUsers()
  {
    ArrayList<String> result = null;

    if(ApiPref.LIKE_USERS.getStr() != null) {
      String[] r = ApiPref.LIKE_USERS.getStr("").split(__ApiObjectBase.addDivider());
      result = new ArrayList<>(r.length);
      Collections.addAll(result, r);
    }

    return result;
  }

}
