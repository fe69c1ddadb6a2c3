/*
 * Tests UploaderSDK: uploading a file to a URL, the errors it reports, and uploading an image
 * picked with ACTION_GET_CONTENT, also when the activity is recreated before the pick returns.
 * Each upload carries a handler number and reports through UploaderWrapper.onUploadFile; result
 * waits for the one with that handler. A success gives the file's path and a URL that returns the
 * same bytes, checked with fetch against the test server.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.mobile.runtime.StartApp;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class UploaderSDKTest {

    private static final String UPLOAD = "http://cdn.sdk-dev.example:1505/upload";

    @Test
    public void uploadedFileComesBackFromTheReturnedUrl() throws Exception {
        AloneActivity activity = TestUtil.startGame();
        File file = write(activity, "score.txt", "hello server".getBytes());
        // Param1 is the file, Param2 the upload URL and Param3 the handler that tags the result.
        new UploaderSDK(activity).uploadFile(new JSONObject().put("Param1", file.getPath()).put("Param2", UPLOAD).put("Param3", 7));

        JSONObject r = result(7);
        assertEquals("onSuccess", r.getString("event"));
        assertEquals(file.getPath(), r.getJSONObject("msg").getString("path"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(r.getJSONObject("msg").getString("url")));
    }

    @Test
    public void missingFileBadUrlAndServerErrorsFail() throws Exception {
        AloneActivity activity = TestUtil.startGame();
        UploaderSDK uploader = new UploaderSDK(activity);
        String path = write(activity, "a.txt", new byte[] {1, 2}).getPath();
        // Each case is file, URL and the start of the expected failure message; every failure has
        // the error "upload failed".
        String[][] cases = {
            {path + ".gone", UPLOAD, "file not found"},
            {path, "not a url", "bad url"},
            {path, "http://cdn.sdk-dev.example:1505/nowhere", "HTTP 404"},
            {path, "http://nohost.sdk-dev.example:1505/upload", "java.net.UnknownHostException"},
        };
        for (int i = 0; i < cases.length; i++) {
            // All uploads are started before any result is read, so results are matched by
            // handler, not by order.
            uploader.uploadFile(new JSONObject().put("Param1", cases[i][0]).put("Param2", cases[i][1]).put("Param3", i));
        }
        for (int i = 0; i < cases.length; i++) {
            JSONObject r = result(i);
            assertEquals("onFailure", r.getString("event"));
            assertTrue(r.toString(), r.getJSONObject("msg").getString("msg").startsWith(cases[i][2]));
            assertEquals("upload failed", r.getJSONObject("msg").getString("error"));
        }
    }

    @Test
    public void avatarUploadSendsThePickedImageAndCancelFails() throws Exception {
        AloneActivity activity = TestUtil.startGame();
        UploaderSDK uploader = new UploaderSDK(activity);
        byte[] png = fetch("http://cdn.sdk-dev.example:1505/files/avatar.png");
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        // The picked document returns the test image from the content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));

        // Clears activities started earlier, so awaitPick sees only the picker opened by this
        // upload.
        shadowOf(activity).clearNextStartedActivities();
        uploader.avatarUpload(5);
        Intent pick = awaitPick(activity);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject r = result(5);
        assertEquals("onSuccess", r.getString("event"));
        assertArrayEquals(png, fetch(r.getJSONObject("msg").getString("url")));

        uploader.avatarUpload(6);
        // A cancelled pick fails the upload instead of leaving it waiting.
        shadowOf(activity).receiveResult(awaitPick(activity), Activity.RESULT_CANCELED, null);
        assertEquals("onFailure", result(6).getString("event"));
    }

    @Test
    public void avatarPickedAfterTheActivityIsRecreatedIsUploaded() throws Exception {
        ActivityController<AloneActivity> game = StartApp.run(StartApp.launchIntent(), new PrintStream(OutputStream.nullOutputStream()));
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A43");
        shadowOf(game.get().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        new UploaderSDK(game.get()).avatarUpload(8);
        Intent pick = awaitPick(game.get());

        // The result is delivered to the new activity instance, and the pending upload for handler
        // 8 must still go through.
        AloneActivity recreated = game.recreate().get(); // a configuration change it doesn't handle (e.g. dark mode)
        shadowOf(recreated).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new byte[] {1, 2, 3}, fetch(result(8).getJSONObject("msg").getString("url")));
    }

    /**
     * Waits for the next started activity, which must be an image picker, and returns its intent
     * for receiveResult.
     */
    private static Intent awaitPick(AloneActivity activity) {
        Intent[] next = new Intent[1];
        // The array holds the intent because the lambda cannot assign a local variable.
        TestUtil.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_GET_CONTENT, next[0].getAction());
        assertEquals("image/*", next[0].getType());
        return next[0];
    }

    private static File write(AloneActivity activity, String name, byte[] bytes) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Reads the whole response; try-with-resources closes the stream.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Waits until the game has a result for this handler; if there are several, the last one is
     * returned.
     */
    private static JSONObject result(int handler) throws Exception {
        JSONObject[] found = new JSONObject[1];
        TestUtil.waitFor(() -> {
            for (JSONObject r : TestUtil.game("UploaderWrapper.onUploadFile")) {
                if (r.getInt("handler") == handler) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
