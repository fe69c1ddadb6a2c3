/*
 * Tests the push path: the messaging token goes to the server and stored, incoming data messages
 * and tapped notifications reach the game through PushWrapper.onActionResult. start creates the
 * PushSDK and waits until the token is stored; guestLogin logs in so the token can be sent to the
 * server. Requests on the test GameServer are counted by sent, and pushed joins every result the
 * game got. A token refreshed while logged out is stored but not sent, and messages without data,
 * notification intents with a link, intents without a message id, and intents after destroy reach
 * the game with nothing.
 */
package org.cocos2dx.plugin;

import android.content.Intent;
import android.net.Uri;

import com.dallalia.mobile.messager.DallaliaFirebaseInstanceIDService;
import com.dallalia.mobile.messager.DallaliaFirebaseMessagingService;
import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.mobile.runtime.StartApp;
import com.dallalia.sdk.plugin.AppProtocol;
import com.dallalia.sdk.plugin.DallaliaPluginWrapper;
import com.dallalia.sdk.profile.ProfileManager;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.SdkCallbacks;
import com.dallalia.testing.TestUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;

@RunWith(GameTestRunner.class)
public class PushSDKTest {
    private ActivityController<AloneActivity> game;

    private void start() {
        game = StartApp.run(StartApp.launchIntent(), new PrintStream(OutputStream.nullOutputStream()));
        new PushSDK(game.get());
        // The token is fetched asynchronously, so tests wait for it before checking or sending it.
        TestUtil.waitFor(() -> ProfileManager.getInstance().getUserIdentity().getMessagerToken() != null);
    }

    private void guestLogin() {
        SdkCallbacks callbacks = new SdkCallbacks();
        DallaliaPluginWrapper.init(game.get(), callbacks);
        AppProtocol.getInstance().login(1001, AppProtocol.LOGINTYPE.LOGINTYPE_GUEST, null);
        // Waits for the one login callback, after which the token can be sent.
        callbacks.await(1);
    }

    /** How often api/decive/token got this token. */
    private static int sent(String token) {
        int n = 0;
        for (String request : GameServer.start().requests()) {
            // A request counts only if it goes to the token endpoint and its JSON carries exactly
            // this token.
            n += request.contains("/api/decive/token") && request.contains("\"deviceToken\":\"" + token + "\"") ? 1 : 0;
        }
        return n;
    }

    /** What PushWrapper handed the game: the messages' data (null when none). */
    private static String pushed() {
        StringBuilder out = new StringBuilder();
        for (JSONObject r : TestUtil.game("PushWrapper.onActionResult")) {
            // Each result becomes "code msg;", so the string for no results is empty and a null
            // msg prints as null.
            out.append(r.optInt("code")).append(' ').append(r.opt("msg")).append(';');
        }
        return out.toString();
    }

    /**
     * Delivers a data message to a new messaging service, as the system would.
     */
    private static void receive(Map<String, String> data) {
        Robolectric.setupService(DallaliaFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("1234", data));
    }

    @After
    public void closeGame() {
        if (!game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    @Test
    public void tokenReachesTheServerAndMessagesAndTappedNotificationsReachTheGame() {
        start();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, ProfileManager.getInstance().getUserIdentity().getMessagerToken());
        int before = sent(token);
        guestLogin();
        // The login sends the token again; the count is compared to the one before, since start
        // may already have sent it.
        TestUtil.waitFor(() -> sent(token) > before);

        receive(Collections.singletonMap("room", "42"));
        // A tapped notification opens the game with google.message_id; all its extras are passed
        // on as JSON, in the same form as a data message.
        game.newIntent(new Intent().putExtra("google.message_id", "m1").putExtra("room", "7"));
        assertEquals("0 {\"room\":\"42\"};0 {\"google.message_id\":\"m1\",\"room\":\"7\"};", pushed());
    }

    @Test
    public void refreshedTokenGoesToTheServerOnlyWhileLoggedIn() {
        start();
        guestLogin();
        AppProtocol.getInstance().logout();
        DallaliaFirebaseInstanceIDService service = Robolectric.setupService(DallaliaFirebaseInstanceIDService.class);
        // While logged out the new token is stored but not sent.
        service.onNewToken("while-out");
        assertEquals("while-out", ProfileManager.getInstance().getUserIdentity().getMessagerToken());
        guestLogin();
        service.onNewToken("while-in");
        TestUtil.waitFor(() -> sent("while-in") == 1);
        // The login sends the stored token once; the later refresh does not send it again.
        assertEquals("sent by the login only", 1, sent("while-out"));
    }

    @Test
    public void onlyMessagesWithDataAndTappedNotificationsWithoutALinkReachTheGame() {
        start();
        // An empty data map is not handed to the game.
        receive(new HashMap<>());
        // A notification intent with a link is left to link handling and not passed as a push.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")).putExtra("google.message_id", "m2"));
        game.newIntent(new Intent().putExtra("room", "8"));
        game.pause().stop().destroy();
        // An intent that arrives after destroy is not passed on.
        game.newIntent(new Intent().putExtra("google.message_id", "m3"));
        assertEquals("", pushed());
    }
}
