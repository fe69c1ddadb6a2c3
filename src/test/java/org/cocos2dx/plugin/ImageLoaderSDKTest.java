/*
 * Tests that ImageLoaderSDK downloads an image to its disk cache and reports a failed download.
 * Both loads run together and report through ImageLoaderWrapper.onImageLoaderLoadOnlineResult,
 * matched to their session by result.
 */
package org.cocos2dx.plugin;

import android.graphics.BitmapFactory;

import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class ImageLoaderSDKTest {

    private static final String CDN = "http://cdn.sdk-dev.example:1505/files/";

    @Test
    public void onlineImageIsKeptOnDiskAndAMissingOneFails() throws Exception {
        ImageLoaderSDK loader = new ImageLoaderSDK(TestUtil.startGame());
        loader.loadOnlineImage(CDN + "avatar.png", "head");
        loader.loadOnlineImage(CDN + "missing.png", "gone");
        // The results arrive on another thread, so the test waits until both are in.
        TestUtil.waitFor(() -> TestUtil.game("ImageLoaderWrapper.onImageLoaderLoadOnlineResult").size() == 2);

        JSONObject ok = result("head");
        assertEquals(0, ok.getInt("status"));
        // Status 0 means success; the file is under image_cache and decodes as the 64 pixel wide
        // test image.
        assertTrue(ok.getString("path"), ok.getString("path").contains("/image_cache/"));
        assertEquals(64, BitmapFactory.decodeFile(ok.getString("path")).getWidth());
        // A missing image gives status 1 and an empty path.
        assertEquals(1, result("gone").getInt("status"));
        assertEquals("", result("gone").getString("path"));
    }

    /**
     * Finds the result for a session and fails with the session's name if there is none.
     */
    private static JSONObject result(String session) throws Exception {
        for (JSONObject r : TestUtil.game("ImageLoaderWrapper.onImageLoaderLoadOnlineResult")) {
            if (r.getString("session").equals(session)) {
                return r;
            }
        }
        throw new AssertionError(session);
    }
}
