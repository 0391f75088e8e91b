/*
 * Places a purchase order with the SDK server and reports a failed one. makeOrder shows the
 * progress indicator, builds the form from DcSdkConfig's login fields and the pay parameters, and
 * posts it. MakeOrderCallback then receives the answer on the main thread. On success the data
 * goes to the caller's SuccessCallback. On failure an event goes to the server, the game's
 * ResultCallback gets code 11 with the order fields, and the caller gets the raw answer.
 * onComplete removes the indicator after either branch, so JyslSDK must be initialised before
 * makeOrder.
 */
package com.obnetia.framework.util;

import android.content.Context;

import com.obnetia.framework.DcSdkConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DcHttpUtil {

    public interface SuccessCallback {
        void onSuccess(JSONObject json);

        void onFaile(String msg);
    }

    static final class MakeOrderCallback implements DcHttp.HttpCallback {
        final DcHttpUtil.SuccessCallback callback;
        final Context context;
        final DcPayParam payParam;

        MakeOrderCallback(DcHttpUtil.SuccessCallback callback, DcPayParam payParam, Context context) {
            this.callback = callback;
            this.payParam = payParam;
            this.context = context;
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (this.callback != null) {
                this.callback.onSuccess(json);
            }
        }

        /**
         * An accepted answer whose data is an array reaches neither SuccessCallback method; only
         * the toast and the indicator removal happen.
         */
        @Override
        public void onSuccess(JSONArray json) {
        }

        /**
         * Runs for every answer that lacks code 0 with object or array data, including connection
         * errors that HttpRequestUtil turns into code -1. The result repeats cpBill under
         * cpOrderNo and cpBill. amount is the float as text and price its integer part, so 6 gives
         * "6.0" and 6. A JSONException is only printed, and the partly filled object is still
         * sent.
         */
        @Override
        public void onFail(JSONObject json) {
            DcHttpUtil.sendEvent("pay_make_order_error", "event", "", "");
            JSONObject js = new JSONObject();
            try {
                js.put("uid", DcSdkConfig.sUid);
                js.put("account", DcSdkConfig.sAccount);
                js.put("cpOrderNo", this.payParam.getCpBill());
                js.put("orderNo", this.payParam.getOrderID());
                js.put("amount", this.payParam.getPrice() + "");
                js.put("extension", this.payParam.getExtension());
                js.put("cpBill", this.payParam.getCpBill());
                js.put("productId", this.payParam.getProductId());
                js.put("productName", this.payParam.getProductName());
                js.put("price", (int) this.payParam.getPrice());
                js.put("payType", this.payParam.getPayType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JyslSDK.getInstance().getResultCallback().onResult(11, js);
            if (this.callback != null) {
                this.callback.onFaile(json.toString());
            }
        }

        @Override
        public void onMessage(String str) {
            // Gets each non-empty msg from the server, including the failure text built by
            // HttpRequestUtil.
            ToastUtil.showToast(this.context, str);
        }

        @Override
        public void onComplete() {
            ProgressBarUtil.hideProgressBar(JyslSDK.getInstance().getActivity());
        }
    }

    /**
     * A null argument is sent as an empty value, because post writes a null value as an empty
     * string.
     */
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

    /**
     * Must be called on the main thread, because it adds the indicator to the view tree;
     * onComplete hides it once any answer arrives. A null callback is allowed, since
     * MakeOrderCallback checks for it.
     */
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
        DcHttp.makeOrder(params, new MakeOrderCallback(callback, payParam, context));
    }
}
