/*
 * Keeps a host-to-IP table in a static JSONObject seeded with fixed entries, overlaid by a table
 * saved in SharedPreferences, and saved again after every change. getInstance seeds it on first
 * call. getIpListByHost reads the table and, for a known host, starts a background thread that
 * resolves the name with InetAddress and stores the result. An entry whose value equals its own
 * host name yields an empty list. Reads and writes share the singleton's lock.
 */
package com.dallalia.sdk.core;

import android.util.Log;

import com.dallalia.sdk.utils.SharedPreferencesHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

// this class is used to control domain<->ip
public class HttpDnsHelper {
    private static HttpDnsHelper only = new HttpDnsHelper();
    private static org.json.JSONObject dnsInfo = new org.json.JSONObject();
    /**
     * Seeding happens once per process, guarded by getInstance's class lock.
     */
    private static boolean bInited = false;
    private static final String TAG = "HttpDnsHelper";

    private HttpDnsHelper() {

    }

    public static synchronized HttpDnsHelper getInstance() {
        if (!bInited) {
            bInited = true;
            // Seeds the table before any caller can read it; init is reached only through here.
            init();
        }
        return only;
    }

    private static void init() {
        try {
            // Fixed entries are put before loadDnsInfo runs, so saved entries for the same hosts
            // override them.
            dnsInfo.put("usersdk.platform.example", "203.0.113.10");
            dnsInfo.put("r5001.platform.example", "203.0.113.11");
            dnsInfo.put("r5002.platform.example", "203.0.113.12");
            dnsInfo.put("r5008.platform.example", "203.0.113.13");
            dnsInfo.put("r5009.platform.example", "203.0.113.14");
            dnsInfo.put("r5010.platform.example", "203.0.113.15");
            dnsInfo.put("r5011.platform.example", "203.0.113.16");
            dnsInfo.put("r5012.platform.example", "203.0.113.17");
            dnsInfo.put("r5013.platform.example", "203.0.113.18");
            dnsInfo.put("r5014.platform.example", "203.0.113.19");
            dnsInfo.put("r5017.platform.example", "203.0.113.20");
            dnsInfo.put("r5018.platform.example", "203.0.113.21");
            dnsInfo.put("r5019.platform.example", "203.0.113.22");
            dnsInfo.put("hall.gamehall.example", "203.0.113.23");
            dnsInfo.put("r5017.gameserver.example", "203.0.113.20");

            loadDnsInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadDnsInfo() {
        try {
            // The saved value is the whole table serialized by setDnsInfo; when nothing is saved,
            // loading is skipped.
            String infoString = SharedPreferencesHelper.getInstance().getSharedString("DnsInfo","InfoString","");
            if (!infoString.isEmpty()) {
                org.json.JSONObject info = new org.json.JSONObject(infoString);
                Iterator<String> iterator = info.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A parse failure stops the merge but keeps entries already merged.
                    String value = info.getString(key);
                    dnsInfo.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty ip removes the host; either way the whole table is serialized and saved, and
     * ip becomes the text null only for the log line.
     */
    private synchronized void setDnsInfo(String host, String ip) {
        try {
            if(ip==null || ip.isEmpty()) {
                dnsInfo.remove(host);
                ip = "null";
            } else {
                dnsInfo.put(host, ip);
            }

            Log.i(TAG, String.format("setDnsInfo: host %s, ip %s", host, ip));

            String infoString = dnsInfo.toString();
            SharedPreferencesHelper.getInstance().setSharedString("DnsInfo","InfoString",infoString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A host mapped to an address returns a one-element list and starts a refresh. A host mapped
     * to itself returns an empty list but still starts a refresh. An unknown host gets a
     * host-to-itself entry and an empty list, with no refresh.
     */
    public List<String> getIpListByHost(String host) {
        try {
            String ip = getIpByHost(host);
            if (!ip.isEmpty()) {
                refreshDnsInfo(host);
                if(!ip.equals(host)) {
                    return Arrays.asList(ip);
                }
            } else {
                // The stored entry makes the next call for this host take the refresh path.
                addDnsCache(host, host);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }


    /**
     * getIpByHost returns an empty string, not null, for an unknown host.
     */
    public synchronized String getIpByHost(String host) {
        try {
            String ip = dnsInfo.optString(host);
            if (!ip.isEmpty()) {
                Log.i(TAG, String.format("getIpByHost: host %s, ip %s", host, ip));

                return ip;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Each call starts a new thread. The host is first mapped to itself, so getIpListByHost
     * returns empty for it during the lookup. On success the resolved address is stored. On
     * failure the previously known value is restored, and if there was none the entry is removed.
     */
    public void refreshDnsInfo(final String host) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String knownIp = getIpByHost(host);
                try {
                    resetDnsCache(host);
                    // getByName blocks on a system lookup, which is why this runs off the caller's
                    // thread.
                    InetAddress inetAddress = InetAddress.getByName(host);
                    String ip = inetAddress.getHostAddress();
                    if (ip!=null && !ip.isEmpty()) {
                        setDnsInfo(host, ip);
                    }
                } catch (Exception e) {
                    setDnsInfo(host, knownIp); // the lookup failed: keep the address known before
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Mapping a host to its own name makes getIpListByHost return an empty list for it.
     */
    public void resetDnsCache(String host) {
        setDnsInfo(host, host);
    }


    public void addDnsCache(String host, String ip) {
        setDnsInfo(host, ip);
    }


    /**
     * The empty ip makes setDnsInfo delete the entry.
     */
    public void removeDnsCache(String host) {
        setDnsInfo(host, "");
    }

}
