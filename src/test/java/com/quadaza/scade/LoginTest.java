/*
 * Checks that signing in with Facebook, VK or Instagram on a new account ends on NotFoundData, and
 * that the session the app holds belongs to the account the server keeps for the token the app
 * stored. Facebook and VK go through login; Instagram is driven step by step through its WebView
 * sign-in page and the redirect that carries the token.
 */
package com.quadaza.scade;

import android.webkit.WebView;

import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.application.prefs.auth.LoginType;
import com.quadaza.scade.ui.activity.InstargrammAuth;
import com.quadaza.scade.ui.activity.NotFoundData;
import com.quadaza.scade.ui.activity.Start;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J4: a new account per provider, from the login button to the screen after Start. */
public class LoginTest extends JobTest {

    @Test
    public void facebookLogsInANewAccount() throws Exception {
        assertTrue(login("login_button_fb") instanceof NotFoundData);
        assertEquals("Facebook", ScadePref.AUTH_PRIMARY_NAME.getStr());
        // The token comes from the app's own stored Facebook login, so a match shows the app
        // signed in with the token it keeps.
        assertSignedInBy("/user/facebook.php", LoginType.getFbAccessToken().getToken());
    }

    @Test
    public void vkLogsInANewAccount() throws Exception {
        assertTrue(login("login_button_vk") instanceof NotFoundData);
        assertSignedInBy("/user/vk.php", ScadePref.VK_TOKEN.getStr());
    }

    @Test
    public void instagramLogsInThroughItsSignInPage() throws Exception {
        // Launched and tapped by hand, since the next screen is the sign-in page and the flow
        // continues inside it.
        host.launch();
        host.run(300);
        assertTrue(host.tap("login_button_inst"));
        InstargrammAuth auth = await(InstargrammAuth.class);

        // The user signs in on the stand-in's page; its redirect reaches the page's client as a WebView hands it on.
        WebView web = (WebView) host.find("web");
        String page = shadowOf(web).getLastLoadedUrl();
        // The page must point at the local server on port 8090.
        assertTrue(page, page.startsWith("http://127.0.0.1:8090/oauth/authorize/"));
        // Adding login=ig.user signs in on that page; redirects are not followed, so the Location
        // header can be read as sent.
        HttpURLConnection signIn = (HttpURLConnection) new URL(page + "&login=ig.user").openConnection();
        signIn.setInstanceFollowRedirects(false);
        String redirect = signIn.getHeaderField("Location");
        // The client must claim the redirect (true) and close the sign-in screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        assertTrue(auth.isFinishing());

        await(NotFoundData.class);
        // The stored token is everything after the first '=' of the redirect: for "x?t=abc" it is
        // "abc".
        assertEquals(redirect.substring(redirect.indexOf('=') + 1), ScadePref.INST_TOKEN.getStr());
        assertSignedInBy("/user/instagram.php", ScadePref.INST_TOKEN.getStr());
    }

    /** The app's session belongs to the account the server keeps for that provider's token. */
    private static void assertSignedInBy(String path, String token) throws Exception {
        // Asks the server which account that token belongs to, then compares it with the user of
        // the app's session.
        String account = new JSONObject(Peer.request(path + "?access_token=" + token, null)).getString("user_id");
        assertEquals(account, Peer.withSession(CoreApiManager.getSession()).userId);
    }
}
