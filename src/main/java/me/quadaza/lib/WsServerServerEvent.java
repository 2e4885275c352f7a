/*
 * Turns one server push message, a JSONObject keyed by "type", into a parcelable event: the
 * constructor picks a ServerEvent, applies the side effects the message calls for through other
 * library classes, and may attach a payload in dataObject. Some branches block the constructing
 * thread on a lock until an asynchronous store or REST callback reports back, so the constructor
 * returns only after that work is done. Only the type name and the payload travel through a
 * Parcel. getEventType, getObject and getLikesData read them back.
 */
package me.quadaza.lib;

import android.os.Parcel;

import java.util.ArrayList;

import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.database.update.Update_User_Online;
import me.quadaza.lib.interfaces.RestRequestDone;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;

public final class WsServerServerEvent extends __ApiObjectBase {

    @Keep
    @KeepClassMemberNames
    public enum ServerEvent {
        SearchFilterChanged,
        ChangeLikesForMe,
        NewPhotoForMe,
        NewGeoForMe,
        NewCommonProfileUpdateForMe,
        ProfileUserInContactChange,
        UserOffline,
        UserOnline
    }

    /**
     * Lock for the two waits in the constructor. It hides the block field inherited from
     * __ApiObjectBase, so the anonymous callbacks here and LikeEvent, which uses its own inherited
     * lock, never share a monitor.
     */
    private final Object block = new Object();
    /**
     * A callback sets this under block before notify. The while loops test it, so a callback that
     * runs before wait() is reached is not lost, and a spurious wakeup is not taken as the signal.
     */
    private boolean answered;
    /**
     * Stays null when the "type" value matches no case; toString then gives "null".
     */
    private ServerEvent type;
    /**
     * Payload is a LikeEvent for like and dislike changes and an ApiObjectUser for a contact's
     * profile change; it is null otherwise. It is also null if building the dislike LikeEvent
     * failed.
     */
    private __ApiObjectBase dataObject = null;


    public WsServerServerEvent(JSONObject data) throws org.json.JSONException, InterruptedException {
        String serverType = JsonParser.getString(data, "type");
        // A null "type" would make this switch throw NullPointerException. Unknown strings match
        // no case and have no effect.
        switch (serverType) {
            case "online":
            case "offline":
                String userId = JsonParser.getString(data, "id");
                // Only the offline update carries a last_online value.
                if (serverType.equals("offline")) {
                    type = ServerEvent.UserOffline;
                    lFactory.syncProcessing(new Update_User_Online(userId, JsonParser.getString(data, "last_online")));
                } else {
                    type = ServerEvent.UserOnline;
                    lFactory.syncProcessing(new Update_User_Online(userId));
                }
                break;
            case "profile_change":
                String reason = JsonParser.getString(data, "reason");
                // Runs before the reason is examined, so every profile_change, even one with an
                // unknown reason, installs the "user" object.
                WrapperInformationAboutMe.install(JsonParser.getJsonObject(data, "user"));
                int reasonCode;
                // Maps the reason text to a code: "Dislike" gives 2, while any other text gives
                // -1, which the next switch turns into NewCommonProfileUpdateForMe. Matching is
                // case sensitive, so "like" also gives -1.
                switch (reason) {
                    case "Like": reasonCode = 1; break;
                    case "Dislike": reasonCode = 2; break;
                    case "Photo": reasonCode = 3; break;
                    case "Geo": reasonCode = 0; break;
                     default: reasonCode = -1;
                }
                 switch (reasonCode) {
                     case 0:
                         this.type = ServerEvent.NewGeoForMe;
                         break;
                     case 1:
                         this.type = ServerEvent.ChangeLikesForMe;
                         // LikeEvent(JSONObject) itself blocks until the liking user is stored, so
                         // this line returns only after that.
                         dataObject = new LikeEvent(data);
                         break;
                     case 2:
                         this.type = ServerEvent.ChangeLikesForMe;
                         // The lock is taken before build so a callback on another thread cannot
                         // notify before this thread waits. If the callback runs on this thread
                         // inside build, the reentrant lock lets it set answered, and the loop
                         // below never waits.
                         synchronized (block) {
                             new ApiRestLikesList().build(new RestRequestDone() {
                                 @Override
                                 public void restOperationDone(Enum api, ApiRestAnswer result) {
                                     synchronized (block) {
                                         try {
                                             // A failure here, including a ClassCastException from
                                             // the list cast, is printed and leaves dataObject
                                             // null. answered is still set, so the waiting
                                             // constructor returns.
                                             dataObject = new LikeEvent(data, result.answer);
                                         } catch (JSONException | RuntimeException e) {
                                             e.printStackTrace();
                                         }
                                         answered = true;
                                         block.notify();
                                     }
                                 }
                             });
                             while (!answered) block.wait();
                         }
                         break;
                     case 3:
                         this.type = ServerEvent.NewPhotoForMe;
                         break;
                     default:
                         this.type = ServerEvent.NewCommonProfileUpdateForMe;
                 }
                break;
            case "search_filter_change":
                this.type = ServerEvent.SearchFilterChanged;
                // Uses data.getJSONObject directly, which throws JSONException when "filter" is
                // missing or is not an object.
                JSONObject filter = data.getJSONObject("filter");
                WrapperSearchFilters.update(filter);
                break;
            case "profile_change_another":
                type = ServerEvent.ProfileUserInContactChange;
                // The parsed user becomes the payload and is also passed to
                // CoreHashStore.addUserToDB. The constructor returns only after that callback
                // fires, whatever result it passes.
                dataObject = new ApiObjectUser(JsonParser.getJsonObject(data, "user"));
                synchronized (block) {
                    CoreHashStore.addUserToDB((ApiObjectUser) dataObject, new lFactoryOperationCallback() {
                        @Override
                        public void operationDone(Object result) {
                            synchronized (block) {
                                answered = true;
                                block.notify();
                            }
                        }
                    });
                    while (!answered) block.wait();
                }
                break;
        }
    }

    public WsServerServerEvent(Parcel parcel) {
        String name = parcel.readString();
        // valueOf accepts only names of current constants. The null check mirrors writeToParcel
        // writing null for an unset type.
        type = name == null ? null : ServerEvent.valueOf(name);
        // dataObject is written for every type (null where there is none), with writeParcelable,
        // so it is read back the same way: a LikeEvent, an ApiObjectUser or null.
        dataObject = parcel.readParcelable(LikeEvent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // answered is not written, since it matters only during JSON construction.
        dest.writeString(type == null ? null : type.name());
        dest.writeParcelable(dataObject, flags);
    }

    public static final Creator<WsServerServerEvent> CREATOR = new Creator<WsServerServerEvent>() {
        @Override
        public WsServerServerEvent createFromParcel(Parcel parcel) {
            return new WsServerServerEvent(parcel);
        }

        @Override
        public WsServerServerEvent[] newArray(int size) {
            return new WsServerServerEvent[size];
        }
    };

    @Override
    public String toString() {
        // String.valueOf yields "null" for an unset type instead of throwing.
        return String.valueOf(getEventType());
    }

    @Keep
    public ServerEvent getEventType() {
        return type;
    }

    @Keep
    public LikeEvent getLikesData () { return (LikeEvent)getObject();}

    @Keep
    public __ApiObjectBase getObject () { return dataObject;}

    @Keep
    public static class LikeEvent extends __ApiObjectBase implements lFactoryOperationCallback {

        /**
         * Holds addUserToDB's return value for a like, or is copied from the REST answer for a
         * dislike. getUserWhoLiked returns this same list, so a caller's edits change the event.
         */
        private ArrayList<String> likeUserInfo = new ArrayList<>();
        private int counter = 0, newLikes = 0;
        private boolean isDislike = false;
        /**
         * Set by operationDone under the inherited block lock. It is not parcelled, since it only
         * guards the wait in the like constructor.
         */
        private boolean stored;

        public static final Creator<LikeEvent> CREATOR = new Creator<LikeEvent>() {
            @Override
            public LikeEvent createFromParcel(Parcel parcel) {
                return new LikeEvent(parcel);
            }

            @Override
            public LikeEvent[] newArray(int size) {
                return new LikeEvent[size];
            }
        };

        public LikeEvent(Parcel parcel) {
            // The read order must match writeToParcel: list, counter, newLikes, isDislike.
            parcel.readStringList(likeUserInfo);
            counter = parcel.readInt();
            newLikes = parcel.readInt();
            isDislike = parcel.readInt() != 0;
        }

        /** special constructor used for WsServerServerEvent on new like */
        protected LikeEvent(JSONObject data) throws JSONException {
            counter = JsonParser.getInt(data, "likes");
            newLikes = JsonParser.getInt(data, "likes_delta");
            isDislike = false;
            synchronized (block) {
                // The lock is held across addUserToDB with this as callback, so operationDone on
                // another thread waits until this thread is inside wait(). An interrupt ends the
                // wait early with a printed trace, and construction goes on.
                likeUserInfo.add(CoreHashStore.addUserToDB(JsonParser.getJsonObject(data, "like_user"), this));
                try { while (!stored) block.wait(); } catch (InterruptedException e) { e.printStackTrace();}
            }
            // changeLikesDelta receives this after likeUserInfo is filled.
            WrapperInformationAboutMe.changeLikesDelta(this);
        }

        /** special constructor used for WsServerServerEvent on new dislike */
        protected LikeEvent(JSONObject data, Object likedUsers) throws JSONException {
            // A value that is not an ArrayList throws ClassCastException here, which the caller's
            // catch prints. addAll copies the elements, so later changes to the answer list do not
            // reach this event.
            likeUserInfo.addAll((ArrayList<String>) likedUsers);
            counter = JsonParser.getInt(data, "likes");
            newLikes = JsonParser.getInt(data, "likes_delta");
            isDislike = true;
            WrapperInformationAboutMe.changeLikesDelta(this);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(likeUserInfo);
            dest.writeInt(counter);
            dest.writeInt(newLikes);
            // The boolean is stored as 1 or 0 and read back with != 0 in the Parcel constructor.
            dest.writeInt(isDislike ? 1 : 0);
        }

        @Keep
        public ArrayList<String> getUserWhoLiked () {return likeUserInfo;}

        @Keep
        public int getNewLikesCounter () {return newLikes;}

        @Keep
        public int getCommonLikesCounter () { return counter; }

        @Keep
        public boolean isDislike() {
            return isDislike;
        }

        @Override
        public void operationDone(Object json) {
            synchronized (block) {
                stored = true;
                block.notify();
            }
        }
    }

}
