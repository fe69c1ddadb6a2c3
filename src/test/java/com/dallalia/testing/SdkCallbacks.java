package com.dallalia.testing;

import com.dallalia.sdk.plugin.callback.DallaliaSDKListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The game's DallaliaSDKListener: keeps every callback the SDK makes, in order. */
public class SdkCallbacks implements DallaliaSDKListener {

    public static class Call {
        public final int code;
        public final String message;
        public final Hashtable<String, String> extras;

        Call(int code, String message, Hashtable<String, String> extras) {
            this.code = code;
            this.message = message;
            this.extras = extras;
        }

        @Override
        public String toString() {
            return code + " " + message + " " + extras;
        }
    }

    /**
     * Callbacks can arrive from other threads, so every access goes through methods synchronized
     * on this object.
     */
    public final List<Call> calls = new ArrayList<>();

    @Override
    public synchronized void onCallback(int code, String message, Hashtable<String, String> extras) {
        calls.add(new Call(code, message, extras));
    }

    /** Runs the main looper until a callback with this code arrives, and returns it. */
    public Call await(int code) {
        // find is called again because waitFor only reports that the condition held.
        TestUtil.waitFor(() -> find(code) != null);
        return find(code);
    }

    /** Forgets the callbacks so far, runs the game's call and awaits the callback with this code. */
    public Call after(Runnable gameCall, int code) {
        // Cleared before the call, so an earlier callback with the same code can't end the wait.
        synchronized (this) {
            calls.clear();
        }
        gameCall.run();
        return await(code);
    }

    /**
     * Returns the earliest callback with this code, or null when there is none.
     */
    public synchronized Call find(int code) {
        for (Call c : calls) {
            if (c.code == code) {
                return c;
            }
        }
        return null;
    }

    public synchronized List<Integer> codes() {
        List<Integer> out = new ArrayList<>();
        for (Call c : calls) {
            out.add(c.code);
        }
        return out;
    }
}
