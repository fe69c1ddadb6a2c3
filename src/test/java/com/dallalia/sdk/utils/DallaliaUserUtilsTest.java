/*
 * Saves guest and facebook logins through the class under test and UserApi, then checks three
 * behaviours. The records land in per-package files in encrypted form and are read back after a
 * refresh. Resaving a user replaces its record and moves it to the end. The last users are copied
 * to the shared store only once the storage answer is a grant. Each test starts the game and then
 * wipes all four store files, so no test depends on what another left behind. Expected file text
 * is built with UserApi's own encryption helpers, so the checks test the record layout and not the
 * cipher.
 */
package com.dallalia.sdk.utils;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dallalia.mobile.runtime.SplashActivity;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;
import com.uc108.mobile.tcy.userlibrary.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dallalia.sdk.plugin.AppProtocol.LOGINTYPE.LOGINTYPE_FACEBOOK;
import static com.dallalia.sdk.plugin.AppProtocol.LOGINTYPE.LOGINTYPE_GUEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under GameTestRunner, so the game server is already up when a test starts the game.
 */
@RunWith(GameTestRunner.class)
public class DallaliaUserUtilsTest {
    /**
     * The remember flag is true, the user id is 1001 and there is no phone; JUnit builds a fresh
     * instance per test method, so the password change in the second test does not carry over.
     */
    final UserInfo guest = new UserInfo("g1001", "guest-secret", true, 1001, null, LOGINTYPE_GUEST.ordinal());
    /**
     * Carries a phone number so the plaintext check below can also look for its digits.
     */
    final UserInfo facebook = new UserInfo("f2002", "fb-secret", false, 2002, "+919876543210", LOGINTYPE_FACEBOOK.ordinal());

    @Before
    public void start() {
        // The game is started before any store path is read from UserUtils.
        TestUtil.startGame();
        // These are the guest and facebook files of the package plus the two shared files;
        // File.delete on a missing file just returns false.
        for (String store : new String[]{UserUtils.getPackageUslPath(), UserUtils.getPackageUslPath_facebook(),
                UserUtils.getCommonUslPath(), UserUtils.getFacebookUslPath()}) {
            new File(store).delete(); // UserUtils keeps its first context's folders across tests
        }
    }

    @Test
    public void guestAndFacebookUsersAreKeptEncryptedAndReadBackFromTheFiles() throws Exception {
        // The boolean picks the store: true puts the user in the guest file, false in the facebook
        // file, as the reads below confirm.
        DallaliaUserUtils.setUserNameAndPassword(guest, true);
        DallaliaUserUtils.setUserNameAndPassword(facebook, false);
        // Rereads both files, so the getters return objects decoded from disk rather than the ones
        // passed in, which assertNotSame checks.
        DallaliaUserUtils.freshUserInfo();

        assertNotSame(guest, DallaliaUserUtils.getLastGuestInfo());
        // The last user is the guest even though facebook was saved later, so this getter reads
        // the guest store; text compares all six fields.
        assertEquals(text(guest), text(DallaliaUserUtils.getLastUserInfo()));
        assertEquals(text(facebook), text(DallaliaUserUtils.getLastFacebookInfo()));
        String guests = read(UserUtils.getPackageUslPath()), facebooks = read(UserUtils.getPackageUslPath_facebook());
        // A guest record is the encrypted name, a tab, then the encrypted password.
        assertTrue(guests.contains(UserApi.getEncryptedUserName("g1001") + "\t" + UserApi.getEncryptedPassword("guest-secret")));
        assertTrue(facebooks.contains(UserApi.getEncryptedPassword("fb-secret")));
        // The (?s) flag lets '.' cross line breaks, so any plaintext name, password word or phone
        // digits anywhere in either file fails the test, with the contents as the message.
        assertFalse(guests + facebooks, (guests + facebooks).matches("(?s).*(g1001|f2002|secret|9876).*"));

        UserApi.deleteUser("f2002");
        DallaliaUserUtils.freshUserInfo();
        // After the delete, this facade hands back a user with id 0 rather than null, unlike
        // UserApi.getLastFacebookInfo at the end of the next test.
        assertEquals(0, DallaliaUserUtils.getLastFacebookInfo().getUserId());
        assertEquals(text(guest), text(UserApi.getLastGuestInfo()));
    }

    @Test
    public void resavingMovesAUserLastAndReplacesItsRecord_listsAndDeletesPerFile() {
        // Built by the helper, so its password is "pw-g3003" and its id is 3003.
        UserInfo other = guest("g3003");
        UserApi.saveGuestInfo(guest);
        UserApi.saveGuestInfo(other);
        UserApi.saveFacebookInfo(facebook);
        // Only the guest store is listed, oldest save first; f2002 is absent.
        assertEquals(Arrays.asList("g1001", "g3003"), names(UserApi.getUserInfos()));
        assertEquals("g3003", UserApi.getLastUserInfo().getName());

        // Same name, new password: the resave replaces the record and moves it to the end, taking
        // the list from [g1001, g3003] to [g3003, g1001] with no duplicate.
        guest.setPassword("new-secret");
        UserApi.saveGuestInfo(guest);
        assertEquals(Arrays.asList("g3003", "g1001"), names(UserApi.getUserInfos()));
        assertEquals("new-secret", UserApi.getLastGuestInfo().getPassword());
        assertEquals("f2002", UserApi.getLastFacebookInfo().getName());

        // deleteUser finds a user by name in either file.
        UserApi.deleteUser("g1001");
        UserApi.deleteUser("f2002");
        assertEquals(Arrays.asList("g3003"), names(UserApi.getUserInfos()));
        assertNull(UserApi.getLastFacebookInfo());
    }

    @Test
    public void grantedStorageAnswerCopiesTheLastUsersToTheSharedStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is denied at start, so SplashActivity asks for it, and the requested
        // names are captured to replay both answers.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        UserInfo older = guest("g4004");
        // The save order makes g1001 the last guest and g4004 an older one.
        DallaliaUserUtils.setUserNameAndPassword(older, true);
        DallaliaUserUtils.setUserNameAndPassword(guest, true);
        DallaliaUserUtils.setUserNameAndPassword(facebook, false);
        String shared = UserUtils.getCommonUslPath(), sharedFacebook = UserUtils.getFacebookUslPath();

        // Request code 0 with a denial copies nothing; copied() treats a missing file as not
        // copied.
        splash.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(copied(shared, guest) || copied(sharedFacebook, facebook));
        // Robolectric's permission state is granted before the grant is reported, so a check of
        // the real state agrees with the answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(copied(shared, guest) && copied(sharedFacebook, facebook));
        // Only the last guest goes to the shared store, not every saved guest.
        assertFalse(copied(shared, older));
    }

    static UserInfo guest(String name) {
        // The name's first letter is dropped and the rest parsed as the id, e.g. "g4004" gives
        // 4004; a non-numeric remainder would throw NumberFormatException.
        return new UserInfo(name, "pw-" + name, true, Integer.parseInt(name.substring(1)), null, LOGINTYPE_GUEST.ordinal());
    }

    static boolean copied(String path, UserInfo u) throws Exception {
        // The trailing tab ties the match to the end of the name column of a record.
        return new File(path).exists() && read(path).contains(UserApi.getEncryptedUserName(u.getName()) + "\t");
    }

    static String text(UserInfo u) {
        // The boolean and ints are boxed into the list, whose toString gives one comparable string
        // per user.
        return Arrays.asList(u.getName(), u.getPassword(), u.getRemember(), u.getUserId(), u.getPhoneNum(), u.getType()).toString();
    }

    static List<String> names(List<UserInfo> users) {
        List<String> out = new ArrayList<>();
        for (UserInfo u : users) {
            out.add(u.getName());
        }
        return out;
    }

    static String read(String path) throws Exception {
        // Reads the whole file as UTF-8 and throws if it does not exist.
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }
}
