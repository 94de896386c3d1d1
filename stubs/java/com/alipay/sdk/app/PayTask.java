// Stand-in for the Alipay SDK pay call (billing): answers unpaid, resultStatus "6001" (the user
// cancelled), unless a test's own call to setPaidForTest(true) makes it answer paid: resultStatus
// "9000" and a result JSON whose alipay_trade_app_pay_response echoes out_trade_no and
// total_amount from the order's biz_content.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    /** Tests only: nothing in the app calls this. */
    public static void setPaidForTest(boolean paid) {
        PayTask.paid = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * The activity and showPayLoading are ignored and no payment screen opens: the answer returns
     * at once, whereas Alipay's payV2 blocks until the user leaves its payment screen.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
            return result;
        }
        JSONObject response = new JSONObject();
        try {
            JSONObject biz = new JSONObject();
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("biz_content=")) {
                    biz = new JSONObject(URLDecoder.decode(pair.substring(12), "UTF-8"));
                }
            }
            response.put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", biz.optString("out_trade_no")).put("total_amount", biz.optString("total_amount"));
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (Exception e) {
            throw new IllegalArgumentException("bad order info: " + orderInfo, e);
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        return result;
    }
}
