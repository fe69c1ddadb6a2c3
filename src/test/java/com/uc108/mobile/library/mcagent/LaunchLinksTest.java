/*
 * Tests how invite and deep links reach the game and how the launch parameters are read. Share
 * URLs come from encodeShareUrl, travel inside dynamic, store or install-referrer links, and come
 * back as text through decodeShareUrl. The game sees links as nativeOnMLinkNotify calls and
 * referrer posts as requests to the test GameServer, which the notices and posts helpers collect.
 * Link delivery depends on MCAgent's ready flag, which is set by nativeReady and cleared directly
 * in one test. The last test checks the ids, directories and environment switch that BusinessUtils
 * reads at start.
 */
package com.uc108.mobile.library.mcagent;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.mobile.runtime.StartApp;
import com.dallalia.sdk.core.RequestHelper;
import com.dallalia.sdk.utils.StringUtils;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;
import com.uc108.mobile.library.mcagent.struct.LaunchParamInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

import static com.dallalia.testing.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class LaunchLinksTest {
    /**
     * Share URLs built with this base are signed; the decoding tests check both the base and the
     * data/signkey query parameters.
     */
    private static final String BRAND_A = "https://deeplink.brand-a.example";

    @Test
    public void dynamicLinkTappedWhileTheGameRunsReachesTheGame() throws Exception {
        AloneActivity game = TestUtil.startGame();
        // Marks the game as ready so that a link arriving through onNewIntent is passed on at once
        // rather than held.
        MCAgent.nativeReady();
        String link = BusinessUtils.buildDynamicLink(game.getPackageName(), "table=7");

        game.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        // Two notices per link: first the dynamic link itself, then the share URL carried inside
        // it, which still decodes to the text it was built from.
        waitFor(() -> notices().size() == 2);
        assertEquals(link, notices().get(0));
        assertEquals("table=7", BusinessUtils.decodeShareUrl(notices().get(1)));
    }

    @Test
    public void launchParamsComeFromTheDeepLinkElseFromThePush() throws Exception {
        // The google.message_id extra makes this intent count as a tapped push notification, so
        // its other extras become the launch parameters.
        Intent push = new Intent().putExtra("google.message_id", "m1").putExtra("table", "7");
        // Start-up output is written to a stream that discards it.
        StartApp.run(push, new PrintStream(OutputStream.nullOutputStream()));
        LaunchParamInfo info = (LaunchParamInfo) BusinessUtils.getLaunchParamInfo();
        // A push launch has source 3, the fixed content "google.message", and its extras as JSON
        // in extra.
        assertEquals(3, info.source);
        assertEquals("google.message", info.content);
        assertEquals("7", new JSONObject(info.extra).getString("table"));

        String link = BusinessUtils.encodeShareUrl("table=8", BRAND_A);
        // The same push extras with a link set as data: the link becomes the content, so the deep
        // link takes precedence over the push.
        info = launch(new Intent(push).setData(Uri.parse(link)));
        assertEquals(link, info.content);

        // A plain VIEW intent gives source 2, the link as content, and an empty extra.
        info = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, info.content);
        assertEquals(2, info.source);
        assertEquals("", info.extra);
    }

    @Test
    public void shareUrlDecodesOnlyWithItsSignInEitherEncoding() {
        // The text is chosen so its encoded form has characters that change under URL encoding.
        String text = "a?b>~~?"; // its Base64 holds '+' and '='
        String link = BusinessUtils.encodeShareUrl(text, BRAND_A);
        assertEquals(text, BusinessUtils.decodeShareUrl(link));
        // Decoding still works if the link has lost one level of URL encoding on the way.
        assertEquals(text, BusinessUtils.decodeShareUrl(Uri.decode(link))); // one encoding lost on the way

        Uri uri = Uri.parse(link);
        String data = uri.getQueryParameter("data");
        // A wrong signkey, data taken from another link, or no data at all each make
        // decodeShareUrl return an empty string rather than throw.
        assertEquals("", BusinessUtils.decodeShareUrl(BRAND_A + "?data=" + Uri.encode(data) + "&signkey=0123"));
        String other = Uri.parse(BusinessUtils.encodeShareUrl("table=9", BRAND_A)).getQueryParameter("data");
        assertEquals("", BusinessUtils.decodeShareUrl(link.replace(Uri.encode(data), Uri.encode(other))));
        assertEquals("", BusinessUtils.decodeShareUrl(BRAND_A + "?signkey=" + uri.getQueryParameter("signkey")));
    }

    @Test
    public void playAndDynamicLinksNameTheGamesPackageAndCarryTheShareLink() {
        // The store link names the game's package as id and carries the share URL in the referrer
        // after a utm_source prefix built from the game code.
        Uri play = Uri.parse(BusinessUtils.buildReferrerLink("ludo", "table=7"));
        assertEquals("com.dallalia.mobile.ludo.gpas", play.getQueryParameter("id"));
        String userdata = play.getQueryParameter("referrer").replaceFirst("^utm_source=ludoinvite&userdata=", "");
        assertTrue(userdata.startsWith(BRAND_A + "?"));
        assertEquals("table=7", BusinessUtils.decodeShareUrl(userdata));

        // A different game code gives a different host, package, utm_source and deep-link base, so
        // each game's links use their own settings.
        Uri dynamic = Uri.parse(BusinessUtils.buildDynamicLink("rmcb", "table=7"));
        assertEquals("tirchnrmcb.page.link", dynamic.getHost());
        assertEquals("com.tirchn.mobile.rmcb.asgp", dynamic.getQueryParameter("apn"));
        assertEquals("rmcbinvite", dynamic.getQueryParameter("utm_source"));
        assertTrue(dynamic.getQueryParameter("link").startsWith("https://deeplink.brand-b.example?"));
        assertEquals("table=7", BusinessUtils.decodeShareUrl(dynamic.getQueryParameter("link")));
    }

    @Test
    public void installReferrerGivesUserdataToTheReadyGameAndPostsEarnJoyReferrers() throws Exception {
        AloneActivity game = TestUtil.startGame();
        // With the flag cleared, the referrer's userdata must wait until nativeReady is called.
        MCAgent.nativeInited = false; // the game has not called nativeReady yet
        String link = BusinessUtils.encodeShareUrl("table=7", BRAND_A);
        // Referrer with a userdata share URL: it is held for the game and is never posted to the
        // server.
        referrer(game, BRAND_A + "/install?utm_source=dominoinvite&userdata=" + Uri.encode(link));
        // A referrer without userdata is posted: the body carries it along with ClientInfo,
        // TimeStamp and a Sign, the MD5 of those three joined by "|".
        referrer(game, "utm_source=EarnJoy&utm_medium=offer");
        waitFor(() -> posts().size() == 1);
        JSONObject post = new JSONObject(posts().get(0).substring("POST /api/referrer/post ".length()));
        assertEquals("utm_source=EarnJoy&utm_medium=offer", post.getString("Referrer"));
        assertEquals(StringUtils.MD5(post.getJSONObject("ClientInfo") + "|" + post.getString("Referrer") + "|"
                + post.getLong("TimeStamp")), post.getString("Sign"));
        assertTrue(notices().isEmpty());

        // After nativeReady, the next intent delivers the held share URL, and the server still has
        // only the single post.
        MCAgent.nativeReady();
        game.onNewIntent(new Intent());
        waitFor(() -> notices().size() == 1);
        assertEquals(link, notices().get(0));
        assertEquals(1, posts().size());
    }

    @Test
    public void gameReadsItsIdsDirectoriesAndEnvironment() throws Exception {
        // The external storage is mounted so that getExternalFilesDir returns a directory for the
        // common and update paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A file in the internal Update directory, which the start-up is expected to move to the
        // external one.
        File oldUpdate = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Update/game.zip");
        assertTrue(oldUpdate.getParentFile().mkdirs() && oldUpdate.createNewFile());
        AloneActivity game = TestUtil.startGame();

        // comfunsdkconfig.json gameid 1063, ChannelConfig.json recommander_id, the manifest's package and version
        assertEquals("1063", BusinessUtils.getGameID());
        assertEquals("1881063", BusinessUtils.getAppID());
        assertEquals("domino", BusinessUtils.getAppCode());
        assertEquals("1.0.0", BusinessUtils.getAppVersion());
        assertEquals("100001", BusinessUtils.getChannelID());

        assertEquals(new File(game.getExternalFilesDir(null), "dallalia") + "/", BusinessUtils.getCommonDirectory());
        assertEquals(BusinessUtils.getCommonDirectory() + "temp/", BusinessUtils.getTempDirectory());
        assertTrue(new File(BusinessUtils.getTempDirectory()).isDirectory());
        String update = BusinessUtils.getUpdateDirectory();
        assertEquals(new File(game.getExternalFilesDir(null), "Update") + "/", update); // the app's own, not shared storage
        assertTrue(new File(update, "game.zip").exists()); // moved from the old update directory at start
        assertFalse(oldUpdate.exists());
        assertEquals(game.getFilesDir() + "/domino/", BusinessUtils.getRecommendInfoPath());

        assertTrue(BusinessUtils.isGameDebugMode());
        BusinessUtils.setEnvironment(0);
        assertEquals(0, BusinessUtils.getEnvironment());
        assertFalse(BusinessUtils.isGameDebugMode());
        assertEquals("https://promotionapi.sdk-prod.example/api/referrer/post", RequestHelper.getInstance().getPostReferrerHost());
        BusinessUtils.setEnvironment(1);
        assertEquals("http://promotionapi.sdk-dev.example:1505/api/referrer/post", RequestHelper.getInstance().getPostReferrerHost());
    }

    /**
     * Starts a new activity with this intent and returns the launch parameters it parsed.
     */
    private static LaunchParamInfo launch(Intent intent) {
        Robolectric.buildActivity(AloneActivity.class, intent).setup();
        return (LaunchParamInfo) BusinessUtils.getLaunchParamInfo();
    }

    /**
     * Sends the store's install-referrer broadcast to this package only, with the referrer
     * URL-encoded.
     */
    private static void referrer(AloneActivity game, String referrer) {
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName())
                .putExtra("referrer", Uri.encode(referrer)));
    }

    /**
     * The param of each nativeOnMLinkNotify call the game received, in order.
     */
    private static List<String> notices() throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject n : TestUtil.game("nativeOnMLinkNotify")) {
            out.add(n.getString("param"));
        }
        return out;
    }

    /**
     * Requests to the referrer endpoint that the test server has recorded so far.
     */
    private static List<String> posts() {
        List<String> out = new ArrayList<>();
        for (String r : GameServer.start().requests()) {
            if (r.startsWith("POST /api/referrer/post")) {
                out.add(r);
            }
        }
        return out;
    }
}
