/*
 * Drives MobileLoginDialog and its captcha dialogs by setting text and clicking views, with
 * GameServer supplying the SMS and captcha codes through lastSmsCode and lastCaptchaCode. The
 * helpers chain: phoneDialog opens the login or bind dialog, and next enters the number and waits
 * in answered until the SMS request has been handled. open combines those two, and enterSms types
 * a code and presses login. since(before) limits request checks to those sent after a recorded
 * count, and codes() leaves out the 64 notices. Tests that switch on a captcha requirement switch
 * it off again in finally.
 */
package com.dallalia.sdk.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevo.m.ctthread.ThreadManager;
import com.dallalia.sdk.R;
import com.dallalia.sdk.plugin.AppProtocol;
import com.dallalia.sdk.plugin.DallaliaPluginWrapper;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.SdkCallbacks;
import com.dallalia.testing.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class MobileLoginDialogTest {
    private final SdkCallbacks sdk = new SdkCallbacks();
    private final GameServer server = GameServer.start();

    @Test
    public void newPhoneRegistersAndTheNextLoginUsesTheSmsCode() {
        DallaliaPluginWrapper.init(TestUtil.startGame(), sdk);
        // The same number goes through twice: the first pass must send a Register request and the
        // second an authorize with an SmsCode, each reporting 63 then 1; the expected text doubles
        // as the assertion message.
        for (String sent : new String[] {"POST /Register/Register {\"RegFrom\":\"2881063\",\"mobile\":\"+919876543210\"",
                "POST /login/authorize {\"mobile\":\"+919876543210\",\"SmsCode\""}) {
            int before = server.requests().size();
            // Only the digits are entered; the requests show them with +91 in front.
            openAndEnterCode(false, "9876543210");
            sdk.await(1);
            assertEquals(Arrays.asList(63, 1), codes().subList(0, 2));
            assertTrue(sent, since(before).contains(sent));
        }
        assertEquals("+919876543210", AppProtocol.getInstance().getMobilePhone());
    }

    @Test
    public void dialogRefusesBadInputWarnsOnAWrongCodeAndResendsAfterTheCountdown() {
        DallaliaPluginWrapper.init(TestUtil.startGame(), sdk);
        Dialog phone = phoneDialog(false);
        EditText number = phone.findViewById(R.id.phonenum_editText);
        // An empty field and a five-digit number are both refused with the warning, and the phone
        // dialog stays the latest dialog.
        for (String bad : new String[] {"", "91234"}) {
            number.setText(bad);
            phone.findViewById(R.id.phonenum_continue).performClick();
            assertEquals(text(R.string.dallalia_phonenum_warning), text(phone, R.id.phonenum_warning));
            assertSame(phone, ShadowDialog.getLatestDialog());
        }
        // From "+91 91234-56789 77" the field keeps 9123456789: the +91 prefix, spaces, dash and
        // the digits beyond ten are dropped, and the hint masks all but the first and last two
        // digits.
        Dialog verify = next(phone, "+91 91234-56789 77");
        assertEquals("9123456789", number.getText().toString());
        assertEquals(text(R.string.dallalia_verifyphone_hint) + "+91 91******89", text(verify, R.id.verifyphone_hint));
        int before = server.requests().size();
        // A five-digit SMS code is refused in the dialog with the warning, and no request carries
        // it.
        enterSms(verify, "12345");
        assertEquals(text(R.string.dallalia_verifyphone_warning), text(verify, R.id.verifyphone_warning));
        assertFalse(since(before).contains("\"SmsCode\":\"12345\""));

        // wrong() keeps the length but changes the first digit, so the server rejects the code.
        enterSms(verify, wrong(server.lastSmsCode("+919123456789")));
        MobileLoginDialog.getInstance().reenterOTP(20120); // a code with no warning of its own: the button comes back
        assertTrue(verify.findViewById(R.id.verifyphone_login).isEnabled());
        assertWarned(verify);
        assertTrue(verify.findViewById(R.id.verifyphone_login).isEnabled());
        // Only 63 has been reported, so the rejected codes produced no callback for the game.
        assertEquals(Arrays.asList(63), codes());

        TextView resend = verify.findViewById(R.id.verifyphone_countdown);
        // The countdown starts at 60 seconds; a click during it sends nothing, and after 61
        // seconds of main-looper time the normal text returns and a click sends a new SMS request.
        assertEquals(text(R.string.dallalia_verifyphone_countdown) + "60)", resend.getText().toString());
        before = server.requests().size();
        resend.performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(text(R.string.dallalia_verifyphone_countdown_normal), resend.getText().toString());
        assertFalse(since(before).contains("SmsCode {"));
        resend.performClick();
        answered(before, "SmsCode {\"mobile\":\"+919123456789");
        enterSms(verify, server.lastSmsCode("+919123456789"));
        sdk.await(1);
    }

    @Test
    public void bindMobileBindsTheLoggedInPlayersPhone() {
        DallaliaPluginWrapper.init(TestUtil.startGame(), sdk);
        // Binding works on a logged-in player, so a guest login comes first.
        AppProtocol.getInstance().login(1063, AppProtocol.LOGINTYPE.LOGINTYPE_GUEST, new JSONObject());
        sdk.await(1);
        int before = server.requests().size();
        Dialog verify = open(true, "9000000001");
        assertEquals(text(R.string.dallalia_verifyphone_bind), text(verify, R.id.verifyphone_login));
        // The bind SMS request carries regFrom 2881063 and verifyCodeType 16.
        assertTrue(since(before).contains("POST /User/SendSmsCode {\"mobile\":\"+919000000001\",\"regFrom\":2881063,\"verifyCodeType\":16}"));
        enterSms(verify, wrong(server.lastSmsCode("+919000000001")));
        assertWarned(verify);

        // A failed BindMobile reports 28 "network error" and closes the dialog; a fresh bind then
        // reports 27 and stores the phone number.
        server.failNext("/User/BindMobile", 1);
        enterSms(verify, server.lastSmsCode("+919000000001"));
        assertEquals("network error", sdk.await(28).message);
        assertFalse(verify.isShowing());
        openAndEnterCode(true, "9000000001");
        sdk.await(27);
        assertEquals("+919000000001", AppProtocol.getInstance().getMobilePhone());

        // Closing the verify dialog shows the warning30108 toast and reports 3 "user cancel".
        open(true, "9000000001").findViewById(R.id.verifyphone_close).performClick();
        assertEquals(text(R.string.dallalia_verifyphone_warning30108), ShadowToast.getTextOfLatestToast());
        assertEquals("user cancel", sdk.await(3).message);
    }

    @Test
    public void captchaDialogGuardsMobileRegistrationAndLogin() {
        DallaliaPluginWrapper.init(TestUtil.startGame(), sdk);
        server.setCaptchaRequired(true);
        try {
            // The login gets a title_1 captcha, a wrong answer brings a title_3 retry, and after
            // the right code a second title_1 captcha must also be answered before the login
            // reports 1.
            openAndEnterCode(false, "9555555555");
            Dialog first = captcha(null, R.string.dallalia_verify_title_1);
            confirm(first, wrong(server.lastCaptchaCode()));
            Dialog again = captcha(first, R.string.dallalia_verify_title_3);
            confirm(again, server.lastCaptchaCode());
            confirm(captcha(again, R.string.dallalia_verify_title_1), server.lastCaptchaCode());
            sdk.await(1);
        } finally {
            server.setCaptchaRequired(false);
        }
    }

    @Test
    public void theCaptchaTypedBeforeTheSmsIsSentWithIt() {
        DallaliaPluginWrapper.init(TestUtil.startGame(), sdk);
        // Here the captcha comes before the SMS is sent, and it uses the verifycode_editText and
        // verifycode_continue views; its code must travel with the SMS request as VerifyCode.
        server.setSmsCaptchaRequired(true);
        try {
            Dialog phone = phoneDialog(false);
            ((EditText) phone.findViewById(R.id.phonenum_editText)).setText("9444444444");
            phone.findViewById(R.id.phonenum_continue).performClick();
            Dialog captcha = captcha(phone, R.string.dallalia_verify_title_1);
            ((EditText) captcha.findViewById(R.id.verifycode_editText)).setText(server.lastCaptchaCode());
            int before = server.requests().size();
            captcha.findViewById(R.id.verifycode_continue).performClick();
            answered(before, "SmsCode {\"mobile\":\"+919444444444");
            assertTrue(since(before), since(before).contains("\"VerifyCode\":\"" + server.lastCaptchaCode() + "\""));
        } finally {
            server.setSmsCaptchaRequired(false);
        }
        // After the switch is off, the SMS code typed into the latest dialog completes the login.
        enterSms(ShadowDialog.getLatestDialog(), server.lastSmsCode("+919444444444"));
        sdk.await(1);
    }

    private Dialog phoneDialog(boolean bind) {
        if (bind) {
            AppProtocol.getInstance().bindMobile();
        } else {
            AppProtocol.getInstance().login(1063, AppProtocol.LOGINTYPE.LOGINTYPE_MOBILE, new JSONObject());
        }
        return ShadowDialog.getLatestDialog();
    }

    // the login (or bind) dialog with the phone number entered: the SMS code is sent
    private Dialog open(boolean bind, String digits) {
        return next(phoneDialog(bind), digits);
    }

    private Dialog next(Dialog phone, String digits) {
        EditText number = phone.findViewById(R.id.phonenum_editText);
        number.setText(digits);
        int before = server.requests().size();
        phone.findViewById(R.id.phonenum_continue).performClick();
        // The number is read back from the field for the expected request, and the calls are
        // cleared so that later codes() lists start after the SMS step.
        answered(before, "SmsCode {\"mobile\":\"+91" + number.getText());
        sdk.calls.clear();
        return ShadowDialog.getLatestDialog();
    }

    private void openAndEnterCode(boolean bind, String digits) {
        enterSms(open(bind, digits), server.lastSmsCode("+91" + digits));
    }

    private void enterSms(Dialog verify, String code) {
        EditText field = verify.findViewById(R.id.verifyphone_editText);
        field.performClick();
        field.setText(code);
        verify.findViewById(R.id.verifyphone_login).performClick();
    }

    private void assertWarned(Dialog verify) {
        // The warning shows only after the server has answered, hence the wait.
        TestUtil.waitFor(() -> text(verify, R.id.verifyphone_warning).length() > 0);
        assertEquals(text(R.string.dallalia_verifyphone_warning), text(verify, R.id.verifyphone_warning));
        assertTrue(verify.isShowing());
    }

    // a new VerifyCodeDialog (or MobileLoginDialog's captcha dialog) showing the server's captcha image (100 px wide)
    private Dialog captcha(Dialog previous, int title) {
        TestUtil.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // Either image id is accepted so both captcha layouts match; the 100 px bitmap width
            // shows the server's image has loaded.
            ImageView image = latest.findViewById(latest.findViewById(R.id.acquire_verify_image) != null ? R.id.acquire_verify_image : R.id.acquire_verifycode_image);
            BitmapDrawable shown = image == null ? null : (BitmapDrawable) image.getDrawable();
            return ShadowDialog.getLatestDialog() != previous && shown != null && shown.getBitmap() != null && shown.getBitmap().getWidth() == 100;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(title), text(dialog, R.id.verifycode_title));
        return dialog;
    }

    private void confirm(Dialog captcha, String code) {
        ((EditText) captcha.findViewById(R.id.verify_code)).setText(code);
        captcha.findViewById(R.id.verifycode_confirm).performClick();
    }

    // the callbacks, without the nickname notices (64) that follow every login
    private List<Integer> codes() {
        List<Integer> codes = sdk.codes();
        codes.removeAll(Arrays.asList(64));
        return codes;
    }

    private static String wrong(String code) {
        // "1234" becomes "2234" and "5678" becomes "1678", so the result always differs in its
        // first character.
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    /**
     * With before 3 and six requests logged, this returns the last three joined into one string.
     */
    private String since(int before) {
        List<String> all = server.requests();
        return all.subList(before, all.size()).toString();
    }

    // the server has received the request and every answer has been handled on the main looper
    private void answered(int before, String request) {
        // Done once the request is logged and ThreadManager reports no active threads, followed by
        // one more looper turn.
        TestUtil.waitFor(() -> since(before).contains(request) && ThreadManager.getInstance().getThreadActiveCount() == 0);
        TestUtil.waitFor(() -> true);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
