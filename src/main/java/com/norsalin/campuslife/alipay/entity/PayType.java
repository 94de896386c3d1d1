/*
 * Int codes 1 to 3 that name the payment channel; they are plain constants, not an enum.
 */
package com.norsalin.campuslife.alipay.entity;

public final class PayType {
    public static final int Alipay = 1;
    public static final int Weixin = 2;
    public static final int QQ = 3;
}
