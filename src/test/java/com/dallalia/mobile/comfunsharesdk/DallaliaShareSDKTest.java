/*
 * Checks three success paths in one session. A native image share becomes an ACTION_SEND intent
 * carrying a file-provider URI with read permission. A Facebook link share shows a
 * ShareLinkContent. An invite sends an app request whose message and data come from the params.
 * params is also imported by the dispatch test to build request maps.
 */
package com.dallalia.mobile.comfunsharesdk;

import android.content.Intent;
import android.net.Uri;

import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GameTestRunner.class)
public class DallaliaShareSDKTest {

    @Test
    public void nativeImageShareFacebookLinkAndInviteReachTheirTargets() throws Exception {
        AloneActivity activity = TestUtil.startGame();
        DallaliaShareSDK sdk = DallaliaShareSDK.getInstance();
        sdk.init(activity);
        ShareRecorder game = new ShareRecorder();
        File image = new File(activity.getFilesDir(), "win.png");

        sdk.share(DallaliaSharePlatform.PLATFORM_NATIVE, params("type", "image", "image", image.getPath(), "content", "I won"), game);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals("I won", sent.getStringExtra(Intent.EXTRA_TEXT));
        // A path in the files directory maps to a URI under the provider's files segment.
        assertEquals(Uri.parse("content://com.dallalia.mobile.domino.asgp.fileProvider/files/win.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Masks the flags, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        sdk.share(DallaliaSharePlatform.PLATFORM_FACEBOOK, params("type", "link", "url", "https://play.example/room/42", "title", "Join me"), game);
        // The invite reports "invited 1 1": result 1 and number 1.
        sdk.invite(params("title", "Domino", "content", "Play with me", "data", "room=42"), game);
        // Waits for all three results before reading the dialog and the recorded requests.
        TestUtil.waitFor(() -> game.calls.size() == 3);
        ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShown();
        assertEquals("https://play.example/room/42", link.getContentUrl().toString());
        // The link's title lands in the quote field.
        assertEquals("Join me", link.getQuote());
        assertEquals(Arrays.asList("complete 1", "complete 1", "invited 1 1"), game.calls);
        List<JSONObject> requests = GraphRequest.appRequests();
        // Takes the newest request, so older entries in the list do not matter.
        JSONObject request = requests.get(requests.size() - 1);
        assertEquals("Play with me", request.getString("message"));
        assertEquals("room=42", request.getString("data"));
    }

    /**
     * Pairs consecutive arguments as key and value: params("type", "text", "content", "hi") gives
     * {type=text, content=hi}. An odd count throws on the last key.
     */
    static HashMap<Object, Object> params(String... kv) {
        HashMap<Object, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
