/*
 * Checks MCAgent's DNS cache, held by HttpDnsHelper. Cached addresses are answered to the game
 * through PluginWrapper.valueCallback, and getIpList returns codes. A refresh from the system
 * resolver runs in the background, and the cache persists across a simulated restart. Each refresh
 * is observed through HttpDnsHelper's "setDnsInfo" log lines, matched exactly by host and address.
 * restart() clears the helper's static init flag and in-memory JSON, so the next call reloads from
 * preferences.
 */
package com.uc108.mobile.library.mcagent;

import com.dallalia.sdk.core.HttpDnsHelper;
import com.dallalia.testing.GameTestRunner;
import com.dallalia.testing.TestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static com.dallalia.testing.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;

/** Host names from stubs/hosts (127.0.0.1) and addresses the test adds itself. */
@RunWith(GameTestRunner.class)
public class DnsCacheTest {

    @Test
    public void cachedAddressGoesToTheGameAndOutlivesARestart() throws Exception {
        TestUtil.startGame();
        String host = "cdn.sdk-dev.example";
        MCAgent.addDnsCache(host, "10.20.30.40");

        // 0 means the host is known; its address goes to the game under handler 5.
        assertEquals(0, MCAgent.getIpList(host, 5));
        assertValues("10.20.30.40", 5);
        waitFor(() -> resolved(host) == 1); // the lookup refreshes the cache from the system's resolver
        assertEquals("127.0.0.1", MCAgent.getHostIp(host)); // synchronized: waits for the refresh's write
        restart();
        assertEquals("127.0.0.1", MCAgent.getHostIp(host));

        MCAgent.removeDnsCache(host);
        restart();
        // After removal and a restart nothing is stored, so the answer is the empty string.
        assertEquals("", MCAgent.getHostIp(host));
    }

    @Test
    public void ipListAnswersSixUntilTheHostIsResolvedThenZero() throws Exception {
        TestUtil.startGame();
        String host = "promotionapi.sdk-dev.example";
        assertEquals(6, MCAgent.getIpList(host, 1)); // unknown: kept to be resolved
        assertEquals(host, MCAgent.getHostIp(host));
        assertEquals(6, MCAgent.getIpList(host, 2)); // resolving starts
        waitFor(() -> resolved(host) == 1);

        // Once resolved the host answers 0, and that lookup starts a second refresh.
        assertEquals(0, MCAgent.getIpList(host, 3));
        waitFor(() -> resolved(host) == 2);
        assertValues("127.0.0.1", 3);
    }

    @Test
    public void knownAddressOutlivesAFailedLookup() throws Exception {
        TestUtil.startGame();
        String host = "nohost.sdk-dev.example"; // not in stubs/hosts: the refresh's lookup fails
        MCAgent.addDnsCache(host, "10.20.30.40");
        assertEquals(0, MCAgent.getIpList(host, 5));
        waitFor(() -> ShadowLog.getLogsForTag("HttpDnsHelper").stream()
                .filter(item -> item.msg.equals("setDnsInfo: host " + host + ", ip 10.20.30.40")).count() == 2);
        restart();
        // Even after a restart, the added address is still what the host resolves to.
        assertEquals("10.20.30.40", MCAgent.getHostIp(host));
    }

    private static void assertValues(String ip, long handler) throws Exception {
        List<JSONObject> values = TestUtil.game("PluginWrapper.valueCallback");
        // Exactly one value callback must have reached the game in the test.
        assertEquals(1, values.size());
        assertEquals(ip, values.get(0).getString("value"));
        assertEquals(handler, values.get(0).getLong("handler"));
    }

    private static int resolved(String host) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpDnsHelper")) {
            n += item.msg.equals("setDnsInfo: host " + host + ", ip 127.0.0.1") ? 1 : 0;
        }
        return n;
    }

    /** What a new process does: HttpDnsHelper starts empty and reads the prefs (DnsInfo/InfoString) at its init. */
    private static void restart() throws Exception {
        for (String name : new String[]{"bInited", "dnsInfo"}) {
            Field f = HttpDnsHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            // Both fields are static, hence set on null; bInited gets false, dnsInfo an empty
            // JSONObject.
            f.set(null, name.equals("bInited") ? (Object) false : new JSONObject());
        }
    }
}
