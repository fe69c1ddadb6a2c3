/*
 * Handles an install-referrer broadcast. It first passes the intent to the statistics singleton,
 * then stores the URL-decoded "referrer" extra through BusinessUtils, and then its "userdata"
 * query parameter when present. Any exception, a missing extra included, is caught and printed, so
 * a failing step skips the rest.
 */
package com.uc108.mobile.library.mcagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dallalia.mobile.statistic.DallaliaStatistic;

import java.net.URLDecoder;

/**
 * 两个作用
 * 1.多渠道依赖
 * 2.承载gp专有function
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReferrerReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DallaliaStatistic.getInstance().onReceive(context, intent);
            String referrer = intent.getStringExtra("referrer");
            Log.d(TAG, "referrer:" + referrer);
            String referrerDecode = URLDecoder.decode(referrer, "utf-8");
            BusinessUtils.setReferrerAlldata(referrerDecode);
            Uri uri = Uri.parse(referrerDecode);
            String userdata = uri.getQueryParameter("userdata");
            // Only a non-empty userdata value is stored.
            if (userdata != null && !userdata.isEmpty()) {
                BusinessUtils.setReferrerUserdata(userdata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
