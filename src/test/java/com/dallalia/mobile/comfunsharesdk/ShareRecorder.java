package com.dallalia.mobile.comfunsharesdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What the game's share and invite listeners hear, one line per call, e.g. "complete 1" or "error -1 app not installed". */
class ShareRecorder implements DallaliaShareListener, DallaliaInviteListener {
    /**
     * Kept in arrival order, because the tests compare whole lists.
     */
    final List<String> calls = new ArrayList<>();

    @Override
    public void onError(int error, String msg) {
        calls.add("error " + error + " " + msg);
    }

    @Override
    public void onComplete(int result, HashMap<String, Object> map) {
        calls.add("complete " + result);
    }

    @Override
    public void onComplete(int result, int number) {
        calls.add("invited " + result + " " + number);
    }

    @Override
    public void onCancel() {
        calls.add("cancel");
    }
}
