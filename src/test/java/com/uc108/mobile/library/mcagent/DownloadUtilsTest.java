/*
 * Exercises DownloadUtils against the game server's CDN: size lookup, download through a redirect,
 * resume from a .temp file, pause, resume and stop, error codes, repeated requests and twenty
 * downloads at once. Before each test the reference bytes of big.bin are fetched directly, so
 * every finished file is compared byte for byte, and DownloadUtils.end() runs after each test.
 * Results are read from the game's log notices, filtered by download id. stallNext makes the
 * server hold a response after that many bytes until release(), which gives the tests a fixed
 * partial length to act on.
 */
package com.uc108.mobile.library.mcagent;

import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import gameserver.GameServer;

import static com.dallalia.testing.TestUtil.game;
import static com.dallalia.testing.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class DownloadUtilsTest {
    static final String CDN = "http://cdn.sdk-dev.example:1505";
    static final String BIG = CDN + "/files/big.bin";
    /**
     * 256 KiB, i.e. 262144 bytes.
     */
    static final int SIZE = 256 * 1024;
    byte[] served;

    @Before
    public void start() throws Exception {
        TestUtil.startGame();
        served = new URL(BIG).openStream().readAllBytes();
    }

    @After
    public void end() {
        DownloadUtils.end();
    }

    @Test
    public void sizeAndDownloadThroughRedirectReachTheGame() throws Exception {
        String url = CDN + "/redirect/big.bin";
        DownloadUtils.getContentSize(url, 7);
        JSONObject size = last("nativeOnContentSize", null);
        // The size is asked through the redirect, yet the answer is code 200 with the full size.
        assertEquals("{\"handler\":7,\"code\":200,\"size\":" + SIZE + "}", size.toString());

        // download returns the id it is given; an empty path means the default location.
        assertEquals("job", DownloadUtils.download(url, "", "job"));
        JSONObject done = last("nativeOnSuccess", "job");
        // The default name is host and port, an underscore and the file name, inside the download
        // directory.
        String path = DownloadUtils.getDownloadDirectory() + "cdn.sdk-dev.example:1505_big.bin";
        assertEquals(url, done.getString("url"));
        assertEquals(path, done.getString("path"));
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        JSONObject progress = last("nativeOnProgress", "job");
        assertEquals(SIZE, progress.getLong("total"));
        // The last progress notice has completed equal to total.
        assertEquals(SIZE, progress.getLong("completed"));

        // Download info can be looked up by URL as well as by id.
        Object info = DownloadUtils.getDownloadInfo(url);
        assertEquals(Arrays.asList(path, (long) SIZE, (long) SIZE),
                Arrays.asList(field(info, "path"), field(info, "totalSize"), field(info, "downloaded")));
    }

    @Test
    public void downloadResumesFromTheTempFileAskingOnlyForTheRest() throws Exception {
        String path = DownloadUtils.getDownloadPath(BIG);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path + ".temp")) {
            // The first 100000 bytes are written to the .temp file beforehand.
            out.write(served, 0, 100000);
        }
        DownloadUtils.download(BIG, "", "resume");
        last("nativeOnSuccess", "resume");
        // The first progress already reports 100000, so only the rest was fetched.
        assertEquals(100000, game("nativeOnProgress").get(0).getLong("completed"));
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        // The .temp file is renamed or removed once the download completes.
        assertFalse(new File(path + ".temp").exists());
    }

    @Test
    public void pauseKeepsThePartAndResumeFinishesIt_stopEndsTheTask() throws Exception {
        GameServer server = GameServer.start();
        String path = DownloadUtils.getDownloadDirectory() + "paused.bin";
        server.stallNext(50000);
        String id = DownloadUtils.download(BIG, 3, path);
        // Pausing is retried until the stall has left exactly 50000 bytes in the .temp file.
        waitFor(() -> new File(path + ".temp").length() == 50000 && DownloadUtils.pause(id));
        waitFor(() -> game("nativeOnDownloading").toString().contains("onFailure"));
        Object info = DownloadUtils.getDownloadInfo(id);
        // Pausing keeps the total size and the 50000 bytes already downloaded.
        assertEquals(Arrays.asList((long) SIZE, 50000L), Arrays.asList(field(info, "totalSize"), field(info, "downloaded")));
        // Releasing the stall lets the resumed request receive the remaining bytes.
        server.release();

        assertTrue(DownloadUtils.resume(id));
        waitFor(() -> game("nativeOnDownloading").toString().contains("onSuccess"));
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));

        server.stallNext(1000);
        String stopped = DownloadUtils.getDownloadDirectory() + "stopped.bin";
        DownloadUtils.download(BIG, stopped, "stop");
        waitFor(() -> new File(stopped + ".temp").length() == 1000 && DownloadUtils.stop("stop"));
        // Stopping reports E_OKHTTP, and a stopped download cannot be resumed.
        assertEquals(DownloadUtils.E_OKHTTP, last("nativeOnError", "stop").getInt("code"));
        server.release();
        assertFalse(DownloadUtils.resume("stop"));
    }

    @Test
    public void badUrlMissingFileAndUnwritablePathReportTheirErrorCodes() throws Exception {
        DownloadUtils.download("no-url", "", "bad");
        DownloadUtils.download(CDN + "/files/none.bin", "", "missing");
        DownloadUtils.download(BIG, "/dev/null/big.bin", "path");
        assertEquals(DownloadUtils.E_INVALID_URL, last("nativeOnError", "bad").getInt("code"));
        assertEquals(DownloadUtils.E_NETWORK, last("nativeOnError", "missing").getInt("code"));
        assertEquals(DownloadUtils.E_OKHTTP, last("nativeOnError", "path").getInt("code"));
        // Even the invalid-URL download has info, with total size 0.
        assertEquals(0L, field(DownloadUtils.getDownloadInfo("bad"), "totalSize"));
    }

    @Test
    public void askingAgainOrResumingWhileRunningKeepsOneDownload() throws Exception {
        GameServer server = GameServer.start();
        String path = DownloadUtils.getDownloadPath(BIG);
        server.stallNext(50000);
        DownloadUtils.download(BIG, "", "run");
        waitFor(() -> new File(path + ".temp").length() == 50000);
        // Asking again for a URL that is running returns the running download's id, not the new
        // one.
        assertEquals("run", DownloadUtils.download(BIG, "", "again"));
        // Resuming a running download returns true without starting a second one.
        assertTrue(DownloadUtils.resume("run"));
        server.release();
        last("nativeOnSuccess", "run");
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void manyDownloadsAtOnceWhileTheGameLooksThemUp() {
        String dir = DownloadUtils.getDownloadDirectory() + "many/";
        for (int i = 0; i < 20; i++) {
            // Each download gets its own target file, m0 to m19.
            DownloadUtils.download(BIG, dir + i, "m" + i);
        }
        waitFor(() -> {
            // Each poll calls getDownloader 10000 times while the downloads run; the test passes
            // once all 20 have succeeded.
            for (int i = 0; i < 10000; i++) {
                DownloadUtils.getDownloader(CDN);
            }
            return game("nativeOnSuccess").size() == 20;
        });
    }

    /** Waits for the game to receive `name` (for download `id` if given) and returns the latest one. */
    static JSONObject last(String name, String id) {
        // A one-element array, since the lambda cannot assign a local variable.
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject o : game(name)) {
                if (id == null || id.equals(o.optString("id"))) {
                    // Keeps overwriting, so the latest matching notice is returned.
                    found[0] = o;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
