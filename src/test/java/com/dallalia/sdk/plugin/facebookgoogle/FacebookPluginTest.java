/*
 * Tests Facebook login, failure, binding, friend requests and token renewal through AppProtocol
 * and the plugin from DallaliaPluginWrapper.getPlugin(). start() begins each test signed out of
 * Facebook. call() clears the recorded callbacks before running an action, so each returned Call
 * and each codes() list reflect only that action. LoginManager's test switches (failNextLogin,
 * useNewAccountNextLogin) steer the next Facebook sign-in, and the server's request log shows what
 * was sent.
 */
package com.dallalia.sdk.plugin.facebookgoogle;

import com.dallalia.mobile.comfunsharesdk.DallaliaShareSDK;
import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.sdk.plugin.AppProtocol;
import com.dallalia.sdk.plugin.AppProtocol.LOGINTYPE;
import com.dallalia.sdk.plugin.DallaliaPluginWrapper;
import com.dallalia.sdk.plugin.PluginProtocol;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.SdkCallbacks;
import com.dallalia.testing.TestUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class FacebookPluginTest {
    private final SdkCallbacks sdk = new SdkCallbacks();
    private final GameServer server = GameServer.start();
    private final AppProtocol app = AppProtocol.getInstance();

    @Test
    public void facebookLoginSignsInOnTheServer() {
        start();
        // A Facebook login reports 51 before 1, and the authorize request carries the plugin's
        // third-party id and token as OAuthInfo.
        SdkCallbacks.Call login = login(LOGINTYPE.LOGINTYPE_FACEBOOK, 1);
        assertEquals(Arrays.asList(51, 1), codes().subList(0, 2));
        assertEquals(String.valueOf(app.getUserId()), login.extras.get("UserID"));
        assertTrue(server.requests().toString().contains("POST /login/authorize {\"OAuthInfo\":{\"OpenID\":\""
                + plugin().getThirdUserId() + "\",\"AccessToken\":\"" + plugin().getThirdAccessToken() + "\""));
        String first = AccessToken.getCurrentAccessToken().getToken();
        assertEquals(first, app.getThirdAccessToken());

        // Signing out and forcing a new account gives a different Facebook token, and
        // AppProtocol's third token follows it.
        LoginManager.getInstance().logOut();
        LoginManager.useNewAccountNextLogin();
        login(LOGINTYPE.LOGINTYPE_FACEBOOK, 1);
        assertNotEquals(first, AccessToken.getCurrentAccessToken().getToken());
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), app.getThirdAccessToken());
    }

    @Test
    public void cancelledOrFailedFacebookSignIn() {
        start();
        // failNextLogin(null) acts as a cancel (3); with an exception, the message contains its
        // text and StatusCode is 100000, and 51 never appears because no sign-in completed.
        LoginManager.failNextLogin(null);
        assertEquals("login canceled", login(LOGINTYPE.LOGINTYPE_FACEBOOK, 3).message);
        LoginManager.failNextLogin(new FacebookException("no network"));
        SdkCallbacks.Call failed = login(LOGINTYPE.LOGINTYPE_FACEBOOK, 2);
        assertTrue(failed.message.contains("no network"));
        assertEquals("100000", failed.extras.get("StatusCode"));
        assertFalse(sdk.codes().contains(51));
    }

    @Test
    public void guestBindsAFacebookAccount() {
        start();
        String guest = login(LOGINTYPE.LOGINTYPE_GUEST, 1).extras.get("UserID");
        // A guest with no Facebook account gets 55 from getThirdUserInfo and 61 from
        // updateFacebookFriend.
        call(app::getThirdUserInfo, 55);
        assertEquals("addFacebookFriend unsupported", call(app::updateFacebookFriend, 61).message);
        // A cancelled bind reports 58 and a failed one 57; only the bind with a working sign-in
        // reports 56.
        LoginManager.failNextLogin(null);
        call(() -> app.bindUser("200002"), 58);
        LoginManager.failNextLogin(new FacebookException("no network"));
        call(() -> app.bindUser("200002"), 57);

        LoginManager.useNewAccountNextLogin();
        call(() -> app.bindUser("200002"), 56);
        // The bind request carries the OAuth data with UserType 50 and the guest's UserID, plus
        // the ChannelID given to bindUser; getThirdUserInfo then reports 54 with the same UserID
        // and OpenID.
        String sent = server.requests().toString();
        assertTrue(sent.contains("/thirduser/bind {\"OAuthInfo\":{\"OpenID\":\"" + plugin().getThirdUserId() + "\",\"AccessToken\":\""
                + plugin().getThirdAccessToken() + "\",\"PartnerAppID\":\"YOUR_FACEBOOK_APP_ID\",\"UserType\":50,\"UserID\":" + guest + "}"));
        assertTrue(sent.contains("\"ChannelID\":\"200002\",\"AppID\""));
        SdkCallbacks.Call info = call(app::getThirdUserInfo, 54);
        assertEquals(guest, info.extras.get("UserID"));
        assertEquals(plugin().getThirdUserId(), info.extras.get("OpenID"));
    }

    @Test
    public void friendsAndTheFirstAppRequestReachTheGame() {
        AloneActivity game = start();
        loginFacebook();
        DallaliaShareSDK.getInstance().init(game);
        // Two invites are queued; the 50 call carries the first one (room=7), and after 59
        // GraphRequest holds no app requests.
        for (String data : new String[] {"room=7", "room=8"}) {
            HashMap<Object, Object> invite = new HashMap<>();
            invite.put("content", "Join me");
            invite.put("data", data);
            DallaliaShareSDK.getInstance().invite(invite, null);
        }
        SdkCallbacks.Call request = call(app::updateFacebookFriend, 50);
        assertEquals("room=7", request.extras.get("data"));
        assertEquals("Join me", request.extras.get("message"));
        assertEquals("YOUR_FACEBOOK_APP_ID", request.extras.get("appid"));
        sdk.await(59);
        assertTrue(GraphRequest.appRequests().isEmpty());

        // With the friend-add request failing once, updateFacebookFriend reports 60 and no 50 call
        // arrives.
        server.failNext("/api/Friend/AddByFB", 1);
        call(app::updateFacebookFriend, 60);
        assertNull(sdk.find(50));
    }

    @Test
    public void revokedFacebookTokenIsRenewedOrTheGameIsAskedToSignInAgain() {
        start();
        loginFacebook();
        // After the server revokes the tokens, the next Facebook login reports 51 twice before 1
        // and ends with a different token than the revoked one.
        String revoked = plugin().getThirdAccessToken();
        login(LOGINTYPE.LOGINTYPE_GUEST, 1);
        server.revokeThirdTokens();
        loginFacebook();
        assertEquals(Arrays.asList(51, 51, 1), codes().subList(0, 3));
        assertNotEquals(revoked, plugin().getThirdAccessToken());

        // Revoking again and then asking for friends reports 62 and leaves the plugin's token
        // inactive.
        server.revokeThirdTokens();
        call(app::updateFacebookFriend, 62);
        assertFalse(plugin().isThirdTokenActive());
    }

    // the game starts, hands its listener in; the device is signed out of Facebook
    private AloneActivity start() {
        AloneActivity game = TestUtil.startGame();
        DallaliaPluginWrapper.init(game, sdk);
        LoginManager.getInstance().logOut();
        return game;
    }

    private SdkCallbacks.Call login(LOGINTYPE type, int code) {
        return call(() -> app.login(1063, type, new JSONObject()), code);
    }

    private SdkCallbacks.Call call(Runnable action, int code) {
        // Clearing first keeps await from matching a call left over from an earlier action.
        sdk.calls.clear();
        action.run();
        return sdk.await(code);
    }

    // a Facebook login and its follow-ups: friends added (59), token sent to the server
    private void loginFacebook() {
        // Only requests after `before` are searched, so an update sent by an earlier login cannot
        // satisfy the wait.
        int before = server.requests().size();
        login(LOGINTYPE.LOGINTYPE_FACEBOOK, 1);
        TestUtil.waitFor(() -> sdk.find(59) != null
                && server.requests().subList(before, server.requests().size()).toString().contains("/thirduser/update"));
    }

    // the callbacks, without the nickname notices (64) that follow every login
    private List<Integer> codes() {
        // For example, [64, 51, 64, 1] becomes [51, 1], since every 64 is removed.
        List<Integer> codes = sdk.codes();
        codes.removeAll(Arrays.asList(64));
        return codes;
    }

    private static PluginProtocol plugin() {
        // Read afresh at each use, so it reflects the plugin's state after the latest login.
        return DallaliaPluginWrapper.getPlugin();
    }
}
