package com.obnetia.framework.util;

import android.content.Context;

import com.obnetia.framework.DcSdkConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DcHttpUtil {

    public interface SuccessCallback {
        void onSuccess(JSONObject json);

        void onFaile(String msg);
    }

    public static void sendEvent(String event, String type, String value, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", DcSdkConfig.sUid);
        params.put("event", event);
        params.put("type", type);
        params.put("value", value);
        params.put("extra", extra);
        // the event's answer needs no handling
        DcHttp.sendEvent(params, new DcHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {
            }

            @Override
            public void onSuccess(JSONArray json) {
            }

            @Override
            public void onFail(JSONObject json) {
            }

            @Override
            public void onMessage(String str) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public static void makeOrder(Context context, DcPayParam payParam, SuccessCallback callback) {
        ProgressBarUtil.showProgressBar(JyslSDK.getInstance().getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("uid", DcSdkConfig.sUid);
        params.put("account", DcSdkConfig.sAccount);
        params.put("cpBill", payParam.getCpBill());
        params.put("productId", payParam.getProductId());
        params.put("productName", payParam.getProductName());
        params.put("price", String.valueOf(payParam.getPrice()));
        params.put("extension", payParam.getExtension());
        params.put("payType", payParam.getPayType());
        DcHttp.makeOrder(params, new DcHttpUtil$13(callback, payParam, context));
    }
}
