package com.obnetia.framework.util;

import android.content.Context;

import com.obnetia.framework.DcSdkConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DcHttpUtil$13 implements DcHttp.HttpCallback {
    final DcHttpUtil.SuccessCallback callback;
    final Context context;
    final DcPayParam payParam;

    DcHttpUtil$13(DcHttpUtil.SuccessCallback callback2, DcPayParam dcPayParam, Context context2) {
        this.callback = callback2;
        this.payParam = dcPayParam;
        this.context = context2;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (this.callback != null) {
            this.callback.onSuccess(json);
        }
    }

    @Override
    public void onSuccess(JSONArray json) {
    }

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
        ToastUtil.showToast(this.context, str);
    }

    @Override
    public void onComplete() {
        ProgressBarUtil.hideProgressBar(JyslSDK.getInstance().getActivity());
    }
}
