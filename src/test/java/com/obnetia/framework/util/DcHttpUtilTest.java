/*
 * Drives makeOrder against a local SDK server under Robolectric, covering the accepted, refused
 * and unreachable cases and handleResponse's dispatch. setUp points DcSdkConfig at the server,
 * fills the login fields, and inits JyslSDK with a real activity. Its result callback appends code
 * and then data to results, which the tests read. Answers come back through the main looper, which
 * Robolectric runs only when idled, so waitFor drives it.
 */
package com.obnetia.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.obnetia.framework.DcSdkConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class DcHttpUtilTest {
    private final List<Object> results = new ArrayList<>();
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        DcSdkConfig.sServerUrl = server.url();
        DcSdkConfig.sUid = "u1";
        DcSdkConfig.sAccount = "player";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JyslSDK.getInstance().init(activity, (code, data) -> {
            results.add(code);
            results.add(data);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 1000 times, 10 ms apart, which is about ten seconds. It idles the main looper
     * each time so posted callbacks run, and fails the test if the condition still doesn't hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Orders with fixed fields and the given price, and returns whatever reached the
     * SuccessCallback: the data object on success, or the answer text on failure.
     */
    private Object order(float price) throws InterruptedException {
        DcPayParam payParam = new DcPayParam();
        payParam.setCpBill("cp-7");
        payParam.setProductId("gems60");
        payParam.setProductName("60 gems");
        payParam.setPrice(price);
        payParam.setPayType("card");
        Object[] answer = new Object[1];
        DcHttpUtil.makeOrder(activity, payParam, new DcHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answer[0] = json;
            }

            @Override
            public void onFaile(String msg) {
                answer[0] = msg;
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The bare activity has no layout, so while the request runs the spinner is the content
        // frame's only child.
        assertEquals(1, content.getChildCount());
        waitFor(() -> answer[0] != null);
        // onComplete has removed the spinner by the time the callback's answer is seen.
        assertEquals(0, content.getChildCount());
        return answer[0];
    }

    @Test
    public void acceptedOrderGoesToTheSuccessCallback() throws Exception {
        // results stays empty because only failures call the game's callback.
        JSONObject data = (JSONObject) order(6);
        assertEquals("DC00000001", data.getString("orderNo"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void refusedOrderReportsToTheGameAndTheServer() throws Exception {
        // The server refuses a price of 0 with code 1 and a msg, which the toast shows.
        String answer = (String) order(0);
        assertTrue(answer, answer.contains("\"code\":1"));
        assertEquals("the order's price must be above 0", ShadowToast.getTextOfLatestToast());
        assertEquals(11, results.get(0));
        JSONObject result = (JSONObject) results.get(1);
        // The expected line follows onFail: cp-7 appears under both cpOrderNo and cpBill, amount
        // is the float as text, 0.0, and price is its integer part, 0.
        assertEquals("u1 player cp-7 cp-7 0.0 0 gems60 60 gems card", String.join(" ", result.getString("uid"),
                result.getString("account"), result.getString("cpOrderNo"), result.getString("cpBill"),
                result.getString("amount"), result.getString("price"), result.getString("productId"),
                result.getString("productName"), result.getString("payType")));
        // The error event is posted on its own thread and may reach the server after the failure
        // callback, so the test waits for it.
        waitFor(() -> !server.events.isEmpty());
        assertEquals("pay_make_order_error", server.events.get(0).get("event"));
    }

    @Test
    public void orderWhileTheServerIsDownFailsWithTheRequestMessage() throws Exception {
        // With the server stopped, the connection fails, so the answer is HttpRequestUtil's code
        // -1 answer, whose msg starts with the exception.
        server.stop();
        String answer = (String) order(6);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("request failed: java.net.ConnectException"));
        assertTrue(answer.contains("\"code\":-1"));
        assertEquals(11, results.get(0));
    }

    @Test
    public void handleResponseDispatchesByCodeAndData() throws Exception {
        List<String> calls = new ArrayList<>();
        // A proxy records each call as the method name plus the first argument's class, so the
        // four dispatches can be compared as one list.
        DcHttp.HttpCallback callback = (DcHttp.HttpCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DcHttp.HttpCallback.class}, (proxy, method, args) ->
                        calls.add(method.getName() + (args == null ? "" : " " + args[0].getClass().getSimpleName())));
        // org.json's parser accepts these unquoted keys and values. {code:0} has no data and so
        // fails; {code:1,...} shows its msg before failing.
        for (String answer : new String[] {"{code:0,data:{}}", "{code:0,data:[]}", "{code:0}", "{code:1,msg:m,data:{}}"}) {
            DcHttp.handleResponse(callback, new JSONObject(answer));
        }
        assertEquals("[onSuccess JSONObject, onComplete, onSuccess JSONArray, onComplete, onFail JSONObject, onComplete, "
                + "onMessage String, onFail JSONObject, onComplete]", calls.toString());
    }
}
