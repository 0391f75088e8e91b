/*
 * Sends form-encoded parameters and reads the answer as JSON, keeping the network work off the
 * main thread. postJson owns the worker thread and the hand-back to the main looper. post makes
 * the blocking request and returns the body as text.
 */
package com.obnetia.framework.utils.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequestUtil {
    /**
     * Milliseconds, set separately on connect and on read.
     */
    private static final int TIME_OUT = 10000;

    /**
     * Posts the form parameters to the url on a background thread and hands the answer to callBack on the
     * main thread. A connection error, or an answer that is not JSON, is handed on as a failure answer.
     */
    public static void postJson(String url, Map<String, String> params, IHttpRequestJsonCallBack callBack) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer;
            try {
                answer = new JSONObject(post(url, params));
            } catch (IOException | JSONException e) {
                // The failure answer has code -1 and the exception text as msg, so
                // DcHttp.handleResponse toasts that text and then calls onFail.
                Map<String, Object> failure = new HashMap<>();
                failure.put("code", -1);
                failure.put("msg", "request failed: " + e);
                answer = new JSONObject(failure);
            }
            // Copied into a final local because the lambda below can capture only effectively
            // final variables, and answer is assigned in two branches.
            JSONObject result = answer;
            mainHandler.post(() -> callBack.callBack(result));
        }).start();
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value becomes an empty value rather than the text null.
            String value = param.getValue() == null ? "" : param.getValue();
            // For example, price "6.0" and productName "60 gems" become
            // price=6.0&productName=60+gems, in the map's iteration order.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder body = new StringBuilder();
        // An error status makes getInputStream throw an IOException, which postJson turns into the
        // failure answer. readLine drops line breaks, which the JSON parse does not need.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
        }
        return body.toString();
    }
}
