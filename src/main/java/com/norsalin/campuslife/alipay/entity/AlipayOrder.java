/*
 * An Order that adds one param string, set through a chainable setter.
 */
package com.norsalin.campuslife.alipay.entity;

public class AlipayOrder extends Order {
    private String param;

    public String getParam() {
        return param;
    }

    /**
     * Returns AlipayOrder, but Order's setters return Order, so call this one first in a chained
     * expression.
     */
    public AlipayOrder setParam(String param) {
        this.param = param;
        return this;
    }
}
