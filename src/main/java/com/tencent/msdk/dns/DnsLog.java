package com.tencent.msdk.dns;

import android.util.Log;

// the resolver's log; debug is the switch that init sets from IS_DEBUG
final class DnsLog {
    static final String TAG = "MSDKDnsResolver";
    static volatile boolean debug = false;

    static void d(String msg) {
        if(debug) {
            Log.d(TAG, msg);
        }
    }

    static void i(String msg) {
        if(debug) {
            Log.i(TAG, msg);
        }
    }

    static void e(String msg) {
        Log.e(TAG, msg);
    }
}
