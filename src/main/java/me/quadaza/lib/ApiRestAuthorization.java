/*
 * Builds the login request: one of the try methods sets the base path first, then
 * getHttpURLConnection appends the push token, last location, locale and star rating before
 * opening. parse installs profile, filter and like data from the reply, stores the unread count
 * and returns an AuthorizationAnswer with sticker data and the partner object from the parsing
 * callback. operationDone wakes a thread waiting on block.
 */
package me.quadaza.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.custom.utils.Crypto;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.exception.ImpossibleRestoreException;
import me.quadaza.lib.interfaces.lFactoryOperationCallback;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class ApiRestAuthorization extends ApiRestBase implements lFactoryOperationCallback {
    @Override
    public HttpURLConnection getHttpURLConnection() throws IOException {
        // The push token is fetched once and kept; if the fetch fails it stays null and the text
        // "null" is appended as the token.
        if (ApiPref.PUSH_REG_ID.getStr() == null)
            try {
                InstanceID instanceID = InstanceID.getInstance(CoreApiManager.getContext());
                String projectId = CoreApiManager.getGoogleCloudId();
                String token = instanceID.getToken(projectId, "GCM");
                ApiPref.PUSH_REG_ID.set(token);
            } catch (IOException e) {
                ApiLogWriter.exceptionToFile("ApiRestAuthorization:getHttpURLConnection", e);
            }
        // Each try method's path already holds a "?", so every added parameter starts with "&".
        StringBuilder sb = new StringBuilder(getURL()).append("&token=").append(ApiPref.PUSH_REG_ID.getStr());
        String[] geo = CoreApiManager.getLastGeo();
        // geo[0] is sent as latitude and geo[1] as longitude.
        if (geo != null)
            sb.append("&latitude=").append(geo[0]).append("&longitude=").append(geo[1]);
        // Sends the Locale's text form, for example "en_US".
        sb.append("&lang=").append(Locale.getDefault());
        int stars = WrapperInformationAboutMe.getStars();
        // A negative star count means no rating, and the parameter is left out.
        if (stars >= 0)
            sb.append("&app_rate=").append(stars);
        // The host is empty because the stored URL already includes it.
        setURL("", sb.toString());
        return super.getHttpURLConnection();
    }

    @Override
    public Enum getId() {
        return Api.AUTH;
    }

    @Keep
    @KeepClassMembers
    public static class AuthorizationAnswer {
        public int stickerVersion = 0;
        public String stickerUrl = null;
        public __ApiObjectBase partner = null;
    }

    @Override
    public Object parse(String rootStr) throws JSONException, InterruptedException {
        final AuthorizationAnswer answer = new AuthorizationAnswer();
        JSONObject root = new JSONObject(rootStr);
        WrapperInformationAboutMe.install(root);
        WrapperSearchFilters.install(JsonParser.getJsonObject(root, "filter"));
        WrapperLikes.install(root);
        answer.stickerVersion = JsonParser.getInt(root, "sticker_version");
        answer.stickerUrl = JsonParser.getString(root, "sticker_url");
        ApiPref.UNREAD_MESSAGES.set(JsonParser.getInt(root, "unread_all"));
        answer.partner = checkAndSendCallback(root);
        return answer;
    }

    @Keep
    public ApiRestAuthorization tryToRestore() throws ImpossibleRestoreException {
        // Restoring needs both session and secret; otherwise the exception lets the caller pick
        // another login path.
        if (CoreApiManager.getSession() != null && CoreApiManager.getSecret() != null) {
            setURL("/user/auth.php?s=" + CoreApiManager.getSession() + "&secret=" + CoreApiManager.getSecret());
            return this;
        } else
            throw new ImpossibleRestoreException();
    }

    @Keep
    public ApiRestAuthorization tryViaFb(String accessToken) {
        setURL("/user/facebook.php?access_token=" + accessToken);
        return this;
    }

    @Keep
    public ApiRestAuthorization tryViaVk(String accessToken) {
        setURL("/user/vk.php?access_token=" + accessToken);
        return this;
    }

    @Keep
    public ApiRestAuthorization tryViaInstagram(String accessToken) {
        setURL("/user/instagram.php?access_token=" + accessToken);
        return this;
    }

    @Keep
    public ApiRestAuthorization tryViaRandomUuid() throws Exception {
        // The uuid is worked out once and then reused. It comes from the first Google account
        // whose name matches the email pattern: raw in debug mode, encoded with Crypto otherwise.
        // If no account matches, a random UUID is kept instead.
        if (ApiPref.UNICAL_STR.getStr() == null) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager mgr = AccountManager.get(CoreApiManager.getContext());
            Account[] accts = mgr.getAccountsByType("com.google");
            for (Account ac : accts) {
                String possibleEmail = ac.name;
                if (emailPattern.matcher(possibleEmail).matches()) {
                    ApiPref.UNICAL_STR.set(CoreApiManager.isDebugMode ? ac.name : Crypto.getInstance().encode(ac.name));
                    break;
                }
            }
            if (ApiPref.UNICAL_STR.getStr() == null)
                ApiPref.UNICAL_STR.set(UUID.randomUUID().toString());
        }
        setURL("/user/android.php?uuid=" + ApiPref.UNICAL_STR.getStr());
        return this;
    }

    @Override
    public void operationDone(Object data) {
        // notify needs the monitor of block, which synchronized takes first; it wakes one waiting
        // thread.
        synchronized (block) {
            block.notify();
        }
    }
}
