/*
 * Checks AppProtocol's session calls after a guest login: nickname and head-image changes, logout,
 * account switch, exit, and taking login and register data from the game. Each test initialises
 * DallaliaPluginWrapper with a started game and an SdkCallbacks collector. It then pairs each
 * action with the callback code it expects and checks the returned message or AppProtocol's state.
 */
package com.dallalia.sdk.plugin;

import com.dallalia.sdk.plugin.AppProtocol.LOGINTYPE;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.SdkCallbacks;
import com.dallalia.testing.TestUtil;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Hashtable;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class ProfileSessionTest {

    private static final String HEAD = "http://cdn.sdk-dev.example:1505/files/me.png";
    private final AppProtocol app = AppProtocol.getInstance();
    private final SdkCallbacks game = new SdkCallbacks();

    @Test
    public void nicknameAndHeadChangesReachTheServerAndLogoutEndsTheSession() {
        DallaliaPluginWrapper.init(TestUtil.startGame(), game);
        game.after(this::guestLogin, 64);
        // The first nickname change reports 46 and is kept; a second one is refused with 47.
        game.after(() -> app.modifyNickName("Ada"), 46);
        assertEquals("Ada", app.getNickName());
        assertEquals("cannot modify nickname", game.after(() -> app.modifyNickName("Bob"), 47).message);
        game.after(() -> app.updateHeadUrl(HEAD), 48);
        assertEquals(HEAD, app.getHeadUrl());
        game.after(app::logout, 4);
        assertFalse(app.isLogined());

        // After logout and a new guest login the nickname and head URL come back as set, so the
        // changes reached the server and were not only held in AppProtocol.
        game.after(this::guestLogin, 1);
        assertEquals("Ada", app.getNickName());
        assertEquals(HEAD, app.getHeadUrl());
    }

    @Test
    public void sessionCallsAreRefusedWithTheirCodesWhenNotLoggedIn() {
        DallaliaPluginWrapper.init(TestUtil.startGame(), game);
        game.after(this::guestLogin, 1);
        // accountSwitch reports 52 and leaves the player logged out; each later call then gets its
        // own refusal code, and modifyNickName answers 47 rather than 49.
        game.after(() -> app.accountSwitch(1063), 52);
        assertFalse(app.isLogined());
        assertEquals("cannot modify nickname", game.after(() -> app.modifyNickName("Cy"), 47).message);
        assertEquals("user not logined", game.after(() -> app.updateHeadUrl(HEAD), 49).message);
        assertEquals("user not logined", game.after(app::logout, 2).message);
        assertEquals("user not logined", game.after(() -> app.accountSwitch(1063), 2).message);
        // exit still reports 7 when nobody is logged in.
        game.after(app::exit, 7);
    }

    @Test
    public void setLoginStatusAndSetRegisterDataTakeTheGamesData() throws Exception {
        DallaliaPluginWrapper.init(TestUtil.startGame(), game);
        Hashtable<String, String> data = game.after(this::guestLogin, 1).extras;
        game.after(app::logout, 4);
        // Rebuilds a session from the game's JSON using the tokens of the earlier login; sex "1"
        // is read back as 1, and logintype 0 makes the user the last guest in UserApi.
        app.setLoginStatus(new JSONObject().put("gameid", "1063").put("accesstoken", data.get("AccessToken"))
                .put("logintype", 0).put("isnewuser", true).put("userid", data.get("UserID")).put("nickname", "Dee")
                .put("headurl", HEAD).put("sex", "1").put("password", data.get("LoginToken")));
        assertTrue(app.isLogined());
        assertTrue(app.isNewUser());
        assertEquals("Dee", app.getNickName());
        assertEquals(1, app.getUserSex());
        assertEquals(data.get("UserID"), String.valueOf(UserApi.getLastGuestInfo().getUserId()));
        // The head update reports 48, so the server accepts a session set this way.
        game.after(() -> app.updateHeadUrl(HEAD + "?v=2"), 48);

        // The register fields must show up, in this order, in a request sent by the next login.
        app.setRegisterData(new JSONObject().put("MainGameID", 7).put("RecommenderID", "100002").put("Utm", "push"));
        game.after(this::guestLogin, 1);
        assertTrue(GameServer.start().requests().toString().contains("\"MainGameID\":7,\"RecommenderID\":\"100002\",\"Utm\":\"push\""));
    }

    private void guestLogin() {
        app.login(1063, LOGINTYPE.LOGINTYPE_GUEST, new JSONObject());
    }
}
