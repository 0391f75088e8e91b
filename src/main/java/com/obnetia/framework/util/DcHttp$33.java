package com.obnetia.framework.util;

import com.obnetia.framework.utils.http.IHttpRequestJsonCallBack;

import org.json.JSONObject;

final class DcHttp$33 implements IHttpRequestJsonCallBack {
    final DcHttp.HttpCallback paramJson;

    DcHttp$33(DcHttp.HttpCallback paramJson2) {
        this.paramJson = paramJson2;
    }

    @Override
    public void callBack(JSONObject jsObj) {
        DcHttp.paramJson(this.paramJson, jsObj);
    }
}
