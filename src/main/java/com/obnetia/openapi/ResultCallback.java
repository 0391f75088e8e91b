package com.obnetia.openapi;

import org.json.JSONObject;

// the game's callback for the SDK's results
public interface ResultCallback {
    void onResult(int code, JSONObject data);
}
