/*
 * Int codes 1 to 4 for Order's int orderstatus field; no code is 0, the field's unset value.
 */
package com.norsalin.campuslife.alipay.entity;

public final class OrderStatus {
    // 已创建订单
    public static final int Created = 1;
    // 已付款
    public static final int Payed = 2;
    // 已确认完成交易
    public static final int Confirmed = 3;
    // 交易关闭
    public static final int Closed = 4;
}
