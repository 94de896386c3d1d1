/*
 * Static entry point that builds a ChargeAlipayService with the kit-wide debug flag and starts its
 * pay flow when the pay type is Alipay.
 */
package com.norsalin.campuslife.alipay;

import com.renvivex.application.activity.CBSActivity;
import com.norsalin.campuslife.alipay.entity.PayType;

/**
 * ChargeService 支付服务入口
 */
public class ChargePayKit {
    // 传给 HttpClient 的调试开关
    private static boolean debug = false;

    /**
     * Only services created by later pay calls see the new value, since it is copied into each new
     * service.
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * 支付操作
     *
     * @param activity   当前界面
     * @param payType    支付类型
     * @param paymoney   支付金额
     * @param qrcode     二维码内容
     * @param payHandler 支付结果处理器
     */
    public static void pay(CBSActivity activity, int payType, float paymoney, String qrcode, PayHandler payHandler) {
        // Any other payType returns at once, without creating a service or calling payHandler.
        if (payType == PayType.Alipay) {
            // 支付宝
            ChargeAlipayService service = new ChargeAlipayService(activity, paymoney, qrcode, payHandler);
            service.setDebug(debug);
            service.pay();
        }

    }
}
