/*
 * Posts forms to the SDK server's /order and /event paths and turns each JSON answer into calls on
 * an HttpCallback. ResponseCallBack adapts the HTTP layer's single callback to handleResponse.
 * Both run on the main thread, because postJson delivers there.
 */
package com.obnetia.framework.util;

import com.obnetia.framework.DcSdkConfig;
import com.obnetia.framework.utils.http.HttpRequestUtil;
import com.obnetia.framework.utils.http.IHttpRequestJsonCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

// the SDK server's requests; an answer is {"code": 0 on success, "msg": text to show, "data": object or array}
public class DcHttp {

    public interface HttpCallback {
        void onSuccess(JSONObject json);

        void onSuccess(JSONArray json);

        void onFail(JSONObject json);

        void onMessage(String str);

        void onComplete();
    }

    static final class ResponseCallBack implements IHttpRequestJsonCallBack {
        final DcHttp.HttpCallback callback;

        ResponseCallBack(DcHttp.HttpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void callBack(JSONObject jsObj) {
            DcHttp.handleResponse(this.callback, jsObj);
        }
    }

    /**
     * Calls onMessage first when msg is non-empty, then one of onSuccess or onFail, then always
     * onComplete. A missing code counts as -1 and fails. Code 0 with no data, or with data that is
     * neither object nor array, also goes to onFail with the whole answer. For example,
     * {code:1,msg:m,data:{}} gives onMessage, onFail, onComplete.
     */
    static void handleResponse(HttpCallback callback, JSONObject json) {
        String msg = json.optString("msg");
        if (msg.length() != 0) {
            callback.onMessage(msg);
        }
        Object data = json.opt("data");
        boolean success = json.optInt("code", -1) == 0;
        if (success && data instanceof JSONObject) {
            callback.onSuccess((JSONObject) data);
        } else if (success && data instanceof JSONArray) {
            callback.onSuccess((JSONArray) data);
        } else {
            callback.onFail(json);
        }
        callback.onComplete();
    }

    static void makeOrder(Map<String, String> params, HttpCallback callback) {
        HttpRequestUtil.postJson(DcSdkConfig.sServerUrl + "/order", params, new ResponseCallBack(callback));
    }

    static void sendEvent(Map<String, String> params, HttpCallback callback) {
        HttpRequestUtil.postJson(DcSdkConfig.sServerUrl + "/event", params, new ResponseCallBack(callback));
    }
}
