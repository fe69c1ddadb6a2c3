/*
 * Checks how the share SDK routes a request by platform and content type. ShareRecorder collects
 * what the game's listener hears, and Robolectric shadows expose started activities. The first
 * four calls must fail without starting anything: an unknown platform code, an uninstalled app,
 * and an unsupported type on native and on Facebook. After the messaging app's package is
 * installed, link and text shares become send intents. Facebook image and video shares reach
 * ShareDialog with the expected content and mode. Each of the four successful shares then reports
 * completion.
 */
package com.dallalia.mobile.comfunsharesdk;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static com.dallalia.mobile.comfunsharesdk.DallaliaShareSDKTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class DallaliaShareDispatchTest {

    @Test
    public void eachPlatformTakesItsTypesAndRefusesTheRest() throws Exception {
        AloneActivity activity = TestUtil.startGame();
        DallaliaShareSDK sdk = DallaliaShareSDK.getInstance();
        sdk.init(activity);
        ShareRecorder game = new ShareRecorder();
        // Clears the activities queued by the game start, so the assertNull below sees only what
        // these shares started.
        shadowOf(activity).clearNextStartedActivities();

        // Code 9 gets the same "app not installed" error as a platform whose package is absent.
        sdk.share(9, params("type", "text", "content", "hi"), game);
        sdk.share(DallaliaSharePlatform.PLATFORM_WHATSAPP, params("type", "text", "content", "hi"), game);
        sdk.share(DallaliaSharePlatform.PLATFORM_NATIVE, params("type", "video", "content", "hi"), game);
        sdk.share(DallaliaSharePlatform.PLATFORM_FACEBOOK, params("type", "text", "content", "hi"), game);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The errors are already recorded when share returns, in call order and with code -1.
        assertEquals(Arrays.asList("error -1 app not installed", "error -1 app not installed",
                "error -1 sharetype not supported", "error -1 sharetype not supported"), game.calls);

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        // A link share puts the url, not the content, in EXTRA_TEXT and the title in
        // EXTRA_SUBJECT, addressed to the installed package.
        sdk.share(DallaliaSharePlatform.PLATFORM_WHATSAPP, params("type", "link", "content", "hi", "url", "https://play.example/r", "title", "Join"), game);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("https://play.example/r", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // A native share leaves the package unset, so any app that handles ACTION_SEND can receive
        // it.
        sdk.share(DallaliaSharePlatform.PLATFORM_NATIVE, params("type", "text", "content", "hi"), game);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNull(sent.getPackage());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));

        File image = new File(activity.getFilesDir(), "avatar.png");
        // The image is fetched over the network into the files directory, so this step needs that
        // host to be reachable. The 64-pixel widths asserted below come from this file.
        try (InputStream in = new URL("http://cdn.sdk-dev.example:1505/files/avatar.png").openStream()) {
            Files.write(image.toPath(), in.readAllBytes());
        }
        sdk.share(DallaliaSharePlatform.PLATFORM_FACEBOOK, params("type", "image", "image", image.getPath()), game);
        // An image share with no "form" entry opens the dialog in Mode.AUTOMATIC.
        assertEquals(64, ((SharePhotoContent) ShareDialog.lastShown()).getPhotos().get(0).getBitmap().getWidth());
        assertEquals(ShareDialog.Mode.AUTOMATIC, ShareDialog.lastMode());
        // The cache-directory path of the video becomes a URI under the app's file provider, and
        // form "web" selects Mode.WEB.
        sdk.share(DallaliaSharePlatform.PLATFORM_FACEBOOK, params("type", "video", "video", new File(activity.getCacheDir(), "clip.mp4").getPath(),
                "image", image.getPath(), "title", "Big win", "content", "Watch", "form", "web"), game);
        ShareVideoContent video = (ShareVideoContent) ShareDialog.lastShown();
        assertEquals(Uri.parse("content://com.dallalia.mobile.domino.asgp.fileProvider/cache/clip.mp4"), video.getVideo().getLocalUrl());
        assertEquals("Big win", video.getContentTitle());
        assertEquals("Watch", video.getContentDescription());
        assertEquals(64, video.getPreviewPhoto().getBitmap().getWidth());
        assertEquals(ShareDialog.Mode.WEB, ShareDialog.lastMode());
        // The successes arrive later, so the test waits for eight calls: the four errors followed
        // by four completions.
        TestUtil.waitFor(() -> game.calls.size() == 8);
        assertEquals(Arrays.asList("complete 1", "complete 1", "complete 1", "complete 1"), game.calls.subList(4, 8));
    }
}
