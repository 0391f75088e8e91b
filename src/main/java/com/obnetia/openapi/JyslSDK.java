/*
 * Keeps one lazily made instance holding the game's activity and result callback. init must run
 * before the pay flow, which reads both and would otherwise get null.
 */
package com.obnetia.openapi;

import android.app.Activity;

public class JyslSDK {
    private static JyslSDK instance;
    private Activity activity;
    private ResultCallback resultCallback;

    /**
     * Synchronized so two threads can't each create an instance.
     */
    public static synchronized JyslSDK getInstance() {
        if (instance == null) {
            instance = new JyslSDK();
        }
        return instance;
    }

    public void init(Activity activity, ResultCallback resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
    }

    public Activity getActivity() {
        return activity;
    }

    public ResultCallback getResultCallback() {
        return resultCallback;
    }
}
