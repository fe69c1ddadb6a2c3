package com.dallalia.testing;

import android.os.Looper;

import com.dallalia.mobile.runtime.AloneActivity;
import com.dallalia.mobile.runtime.StartApp;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public final class TestUtil {

    private TestUtil() {
    }

    /** Starts the app as Android does (StartApp) and returns the game activity, resumed. */
    public static AloneActivity startGame() {
        // StartApp's printed output is thrown away.
        return StartApp.run(StartApp.launchIntent(), new PrintStream(OutputStream.nullOutputStream())).get();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // Gives up after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Each pass first runs the tasks queued on the main looper, since callbacks posted
                // there can change the condition.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                // The short sleep lets other threads deliver before the next check.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // fail() throws AssertionError, an Error, so a timeout passes through unwrapped.
            // Exceptions from the condition, or an interrupt, become failures.
            throw new AssertionError(e);
        }
    }

    /** What the game received: the JSON payloads logged under tag "Game" for the given name. */
    public static List<JSONObject> game(String name) {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
            // The message is the name, one space, then the JSON. "nativeOnPingResult {...}" yields
            // the object after the space.
            if (item.msg.startsWith(name + " ")) {
                try {
                    out.add(new JSONObject(item.msg.substring(name.length() + 1)));
                } catch (Exception e) {
                    // An unparsable payload fails the test, with the log line as the message.
                    throw new AssertionError(item.msg, e);
                }
            }
        }
        return out;
    }
}
