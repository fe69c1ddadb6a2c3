/*
 * Exercises guest login through the singleton AppProtocol against an in-process GameServer, with
 * SdkCallbacks collecting what the SDK reports to the game. Each test first calls start() to hand
 * a newly started game and the callback collector to DallaliaPluginWrapper. It then drives logins
 * and checks callback extras, AppProtocol's state, the users saved in UserApi and the requests the
 * server recorded. save() rewrites the stored user record so that the next login or silentLogin
 * meets a chosen user id, password and login type. The captcha helpers follow the verify-code flow
 * by waiting on Robolectric's latest dialog.
 */
package com.dallalia.sdk.plugin;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalia.sdk.R;
import com.dallalia.sdk.plugin.AppProtocol.LOGINTYPE;
import com.dallalia.sdk.ui.MobileLoginDialog;
import com.dallalia.sdk.utils.DallaliaUserUtils;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.SdkCallbacks;
import com.dallalia.testing.TestUtil;
import com.facebook.login.LoginManager;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class GuestLoginTest {

    /**
     * Login-type values written into the UserInfo records built by save(), chosen to steer which
     * path silentLogin takes.
     */
    private static final int GUEST = 0, FACEBOOK = 1, MOBILE = 3;
    private final AppProtocol app = AppProtocol.getInstance();
    private final SdkCallbacks game = new SdkCallbacks();
    /**
     * The assertions read this server's request log and set its failure and captcha switches.
     */
    private final GameServer server = GameServer.start();

    @Test
    public void firstGuestLoginIsSavedAndSilentLoginLogsTheSameUserIn() {
        start();
        // the tests of a class share one app process: start this one from an empty user store
        for (UserInfo u : UserApi.getUserInfos()) {
            UserApi.deleteUser(u.getName());
        }
        // Refreshes DallaliaUserUtils' user info after the deletions, before the first login reads
        // it.
        DallaliaUserUtils.freshUserInfo();

        // On an empty store the guest login must report IsNewUser "true"; its UserID, tokens and
        // the "Guest"+id nickname are then checked against AppProtocol and the last guest saved in
        // UserApi, where LoginToken is what AppProtocol exposes as the password.
        Hashtable<String, String> first = game.after(this::guestLogin, 1).extras;
        assertEquals("true", first.get("IsNewUser"));
        int id = Integer.parseInt(first.get("UserID"));
        assertTrue(app.isLogined());
        assertEquals(id, app.getUserId());
        assertEquals("Guest" + id, app.getNickName());
        assertEquals(first.get("AccessToken"), app.getAccessToken());
        assertEquals(first.get("LoginToken"), app.getPassword());
        assertEquals(id, UserApi.getLastGuestInfo().getUserId());
        assertEquals(first.get("LoginToken"), UserApi.getLastGuestInfo().getPassword());

        // silentLogin reuses the saved guest: same UserID and IsNewUser "false", but a different
        // AccessToken, so a new access token is issued on each login while the user stays the
        // same.
        Hashtable<String, String> again = game.after(() -> app.silentLogin(1063), 1).extras;
        assertEquals(String.valueOf(id), again.get("UserID"));
        assertEquals("false", again.get("IsNewUser"));
        assertEquals(again.get("AccessToken"), app.getAccessToken());
        assertNotEquals(first.get("AccessToken"), app.getAccessToken());
    }

    @Test
    public void verifyCodeDialogSendsTheTypedCaptchaWithTheLogin() {
        start();
        // The finally block switches the captcha requirement off again even when an assertion
        // fails.
        server.setCaptchaRequired(true);
        try {
            guestLogin();
            Dialog dialog = captchaDialog(null);
            // Confirming with the field empty is expected to show the title_1 string as a toast.
            click(dialog, R.id.verifycode_confirm);
            assertEquals(string(R.string.dallalia_verify_title_1), ShadowToast.getTextOfLatestToast());
            // The "x" prefix makes the typed code wrong, so a retry dialog titled with the title_3
            // string must follow.
            type(dialog, "x" + server.lastCaptchaCode());
            click(dialog, R.id.verifycode_confirm);

            // Passing the first dialog makes captchaDialog wait for a different one, so the dialog
            // just answered is not taken for the retry.
            Dialog retry = captchaDialog(dialog);
            assertEquals(string(R.string.dallalia_verify_title_3), ((TextView) retry.findViewById(R.id.verifycode_title)).getText());
            // Read only after the retry appeared, because lastCaptchaCode then refers to the
            // retry's captcha.
            String code = server.lastCaptchaCode();
            type(retry, code);
            game.after(() -> click(retry, R.id.verifycode_confirm), 1);
            // The accepted code must travel in the authorize request body under VerifyCode.
            assertTrue(lastLogin().contains("\"VerifyCode\":\"" + code + "\""));

            guestLogin();
            Dialog third = captchaDialog(retry);
            // Cancelling the third captcha reports 3 and closes the dialog, and no call with code
            // 1 is found, so the cancelled login never completed.
            game.after(() -> click(third, R.id.verifycode_cancel), 3);
            assertFalse(third.isShowing());
            assertNull(game.find(1));
        } finally {
            server.setCaptchaRequired(false);
        }
    }

    @Test
    public void loginAndSilentLoginFollowTheSavedLoginType() {
        start();
        int id = Integer.parseInt(game.after(this::guestLogin, 1).extras.get("UserID"));

        // The next /login/authorize request fails once, so this guest login reports 53 with
        // "network error".
        server.failNext("/login/authorize", 1);
        assertEquals("network error", game.after(this::guestLogin, 53).message);
        // A MOBILE-type record with an empty password makes silentLogin report 45 "no user data"
        // instead of logging in.
        save(true, id, "", MOBILE);
        assertEquals("no user data", game.after(() -> app.silentLogin(1063), 45).message);
        // A GUEST-type record whose password is not the issued token makes silentLogin report 2
        // "wrong password".
        save(true, id, "not-the-token", GUEST);
        assertEquals("wrong password", game.after(() -> app.silentLogin(1063), 2).message);

        // Signed out of Facebook, with the next Facebook login failing with null, a FACEBOOK-type
        // record sends silentLogin through Facebook and it reports 3 "login canceled"; the saved
        // password is the real one, so the failure comes from Facebook.
        LoginManager.getInstance().logOut();
        LoginManager.failNextLogin(null);
        save(true, id, app.getPassword(), FACEBOOK);
        assertEquals("login canceled", game.after(() -> app.silentLogin(1063), 3).message);

        // An explicit mobile login must show the mobile dialog, which is closed before the test
        // ends.
        app.login(1063, LOGINTYPE.LOGINTYPE_MOBILE, new JSONObject());
        assertTrue(mobileDialogShown());
        MobileLoginDialog.getInstance().close();
    }

    @Test
    public void expiredUserTokenLogsInAgainAsTheLoginTypeSays() {
        start();
        LoginManager.getInstance().logOut();
        int guest = Integer.parseInt(game.after(this::guestLogin, 1).extras.get("UserID"));
        String oldToken = app.getPassword();
        // Binding Facebook to the guest (56) makes the following Facebook login return the guest's
        // UserID with a new LoginToken, so oldToken is out of date from here on.
        game.after(() -> app.bindUser("100001"), 56);
        Hashtable<String, String> fb = game.after(() -> app.login(1063, LOGINTYPE.LOGINTYPE_FACEBOOK, new JSONObject()), 1).extras;
        assertEquals(String.valueOf(guest), fb.get("UserID"));
        assertNotEquals(oldToken, fb.get("LoginToken"));

        // Saved back with its stale token, the guest login yields a different user, and that user
        // becomes the last guest in UserApi.
        save(true, guest, oldToken, GUEST);
        int fresh = Integer.parseInt(game.after(this::guestLogin, 1).extras.get("UserID"));
        assertNotEquals(guest, fresh);
        assertEquals(fresh, UserApi.getLastGuestInfo().getUserId());

        // With MOBILE type the stale token makes silentLogin open the mobile dialog, which appears
        // only later, hence the wait.
        save(true, guest, oldToken, MOBILE);
        app.silentLogin(1063);
        TestUtil.waitFor(this::mobileDialogShown);
        MobileLoginDialog.getInstance().close();

        // The fresh user is saved with the guest flag and the bound user with its stale token as
        // the FACEBOOK record; silentLogin comes back as the bound user, and the 51 call shows it
        // went through a Facebook sign-in.
        save(true, fresh, app.getPassword(), FACEBOOK);
        save(false, guest, oldToken, FACEBOOK);
        assertEquals(String.valueOf(guest), game.after(() -> app.silentLogin(1063), 1).extras.get("UserID"));
        assertTrue(game.codes().contains(51));
    }

    /**
     * Every test calls this first.
     */
    private void start() {
        DallaliaPluginWrapper.init(TestUtil.startGame(), game);
    }

    private void guestLogin() {
        app.login(1063, LOGINTYPE.LOGINTYPE_GUEST, new JSONObject());
    }

    /**
     * Identifies the mobile login dialog by its phone-number continue button, and only while it is
     * still showing.
     */
    private boolean mobileDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.phonenum_continue) != null;
    }

    /**
     * Keeps the last authorize POST in the log and returns "" when there is none; for [authorize
     * A, other, authorize B] it returns B.
     */
    private String lastLogin() {
        String last = "";
        for (String r : server.requests()) {
            last = r.startsWith("POST /login/authorize") ? r : last;
        }
        return last;
    }

    /**
     * The name is the id as text; only the id, password, login type and the guest flag vary
     * between calls.
     */
    private static void save(boolean guest, int id, String password, int type) {
        DallaliaUserUtils.setUserNameAndPassword(new UserInfo(String.valueOf(id), password, true, id, "", type), guest);
    }

    // the next captcha dialog after `before`, once its image has arrived
    private static Dialog captchaDialog(Dialog before) {
        // A dialog counts only when it differs from `before`, is showing and its verify image
        // already holds a drawable; with before null, any such dialog qualifies.
        TestUtil.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ImageView image = d == null || d == before || !d.isShowing() ? null : d.findViewById(R.id.acquire_verify_image);
            return image != null && image.getDrawable() != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String text) {
        ((TextView) dialog.findViewById(R.id.verify_code)).setText(text);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // A condition that is already true gives the main looper a turn, so the click's effects
        // are handled before the test reads them.
        TestUtil.waitFor(() -> true);
    }

    /**
     * Resolves the resource through the Robolectric application, so assertions compare against the
     * text the dialogs use.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
