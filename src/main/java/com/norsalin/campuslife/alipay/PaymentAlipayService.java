/*
 * Runs an Alipay payment in two round trips to the manage server's PayService endpoint. pay()
 * posts a DES-encrypted "readypay" order built from the cached user id, username and acid plus the
 * amount. This object handles the reply itself: OnSuccess parses the order info into an
 * AlipayResult and starts AliPayAsyncTask. The task runs the Alipay SDK in the background and then
 * posts the SDK's result map back as a "dopayreturn" order. The reply to that second request alone
 * decides payHandler.onSuccess; errors from either request reach payHandler.onFailure or
 * onException.
 */
package com.norsalin.campuslife.alipay;

import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.norsalin.campuslife.alipay.entity.AlipayResult;
import com.norsalin.campuslife.alipay.entity.PayType;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.UserIDCache;
import com.norsalin.campuslife.cache.UsernameCache;
import com.norsalin.campuslife.common.DES;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用途：支付宝支付服务
 */
public class PaymentAlipayService extends MyResponseHandler {
    /**
     * Also used by AliPayAsyncTask for the SDK result map and the return order.
     */
    private Gson gson = new Gson();
    /**
     * The same client carries the readypay and the dopayreturn requests, so the debug flag covers
     * both.
     */
    protected HttpClient httpClient = new HttpClient();
    protected CBSActivity activity = null;
    protected float paymoney = 0.0f;
    protected PayHandler payHandler = null;

    public PaymentAlipayService(CBSActivity activity, float paymoney, PayHandler payHandler) {
        this.activity = activity;
        this.paymoney = paymoney;
        this.payHandler = payHandler;
    }

    public void setDebug(boolean isDebug) {
        this.httpClient.setDebug(isDebug);
    }

    /**
     * An exception while reading the cache, encrypting or sending is only printed, and payHandler
     * gets no callback.
     */
    public void pay() {
        try {
            // All three values come from the global runtime cache at call time and are cast to
            // String. A value of another type throws, and that exception is only printed.
            String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);
            String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
            String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);

            JsonObject json = new JsonObject();
            json.addProperty("ordertype", "readypay");
            json.addProperty("origin", "cloud");
            json.addProperty("userid", userid);
            json.addProperty("username", username);
            json.addProperty("acid", acid);

            // Sent as a JSON number, so an amount of 30.0f appears as 30.0.
            json.addProperty("paymoney", paymoney);
            json.addProperty("paytype", PayType.Alipay);

            // The encrypted JSON order is the only form field, named "order".
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("order", DES.encryptDES(gson.toJson(json)))
                    .build();
            Request request = new Request(Global.ManageServerUrl + "/PayService")
                    .post(requestBody)
                    .setResponseHandler(this);
            this.httpClient.send(request);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void OnSuccess(JSONObject json) {
        AliPayAsyncTask task = new AliPayAsyncTask();

        // The reply must map onto AlipayResult; the task reads the order info from the first item
        // of its result1 list.
        AlipayResult order = gson.fromJson(json.toString(), AlipayResult.class);
        task.execute(order);
    }

    @Override
    public void OnFailure(int errorCode, String errorMsg, JSONObject json) {
        this.payHandler.onFailure(errorCode, errorMsg);
    }

    @Override
    public void onException(Request request, Exception err) {

        this.payHandler.onException(err);
    }

    /**
     * Keeps the blocking PayTask.payV2 call off the main thread; onPostExecute runs back on the
     * main thread and sends the result request.
     */
    private class AliPayAsyncTask extends AsyncTask<AlipayResult, Object, AliPayAsyncTask.AsyncResult> {
        class AsyncResult {
            public AlipayResult order;
            private Map<String, String> result;
        }

        @Override
        protected AsyncResult doInBackground(AlipayResult... orders) {
            PayTask alipay = new PayTask(activity);
            AlipayResult order = orders[0];
            // Waits for the Alipay flow to finish. The reply's result1 list needs at least one
            // entry, because only its first entry is used.
            Map<String, String> result = alipay.payV2(order.getData().getResult1().get(0).getOrderinfo(), true);

            AsyncResult res = new AsyncResult();
            res.order = order;
            res.result = result;
            return res;
        }

        @Override
        protected void onPostExecute(AsyncResult entity) {
            try {
                // Whatever status the SDK map carries is passed on unchecked. A null map is the
                // only case turned into a failure, code 999 with a fixed message.
                if (entity.result != null) {
                    String userid = (String) Global.getRuntimeCache().getValue(UserIDCache.class);

                    JsonObject json = new JsonObject();
                    json.addProperty("ordertype", "dopayreturn");
                    json.addProperty("userid", userid);
                    // The map becomes a JSON string before it is added, so the server receives it
                    // as text nested inside the order.
                    json.addProperty("returncontent", gson.toJson(entity.result));

                    RequestBody requestBody = new FormEncodingBuilder()
                            .add("order", DES.encryptDES(gson.toJson(json)))
                            .build();
                    Request request = new Request(Global.ManageServerUrl + "/PayService")
                            .setResponseHandler(new MyResponseHandler() {
                                @Override
                                protected void OnSuccess(JSONObject json) throws JSONException {
                                    // Signals that the server accepted the posted SDK result, not
                                    // just that the SDK returned.
                                    payHandler.onSuccess();
                                }

                                @Override
                                protected void OnFailure(int errorCode, String errorMsg, JSONObject json) throws JSONException {
                                    payHandler.onFailure(errorCode, errorMsg);
                                }

                                @Override
                                public void onException(Request request, Exception err) {
                                    payHandler.onException(err);
                                }

                            })
                            .post(requestBody);
                    httpClient.send(request);
                } else {
                    payHandler.onFailure(999, "未知错误, 请稍后再试");
                }
            } catch (Exception err) {
                // An exception here is printed and payHandler receives no call.
                err.printStackTrace();
            }
        }

    }

}
