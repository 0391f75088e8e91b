// Stand-in for the beacon report SDK's UserAction, which no registry here serves:
// it writes each event's name and params to the log instead of reporting them.
package com.tencent.beacon.event;

import android.util.Log;

import java.util.Map;

public final class UserAction {
    public static final String TAG = "UserAction";

    public static boolean onUserAction(String name, boolean success, long elapse, long size,
                                       Map<String, String> params, boolean realTime) {
        Log.i(TAG, name + " " + params);
        return true;
    }
}
