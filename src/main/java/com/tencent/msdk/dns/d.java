package com.tencent.msdk.dns;

import android.util.Log;

// the resolver's log; a is the debug switch that init sets from IS_DEBUG
final class d {
    static final String TAG = "MSDKDnsResolver";
    static volatile boolean a = false;

    static void a(String msg) {
        if(a) {
            Log.d(TAG, msg);
        }
    }

    static void b(String msg) {
        if(a) {
            Log.i(TAG, msg);
        }
    }

    static void d(String msg) {
        Log.e(TAG, msg);
    }
}
