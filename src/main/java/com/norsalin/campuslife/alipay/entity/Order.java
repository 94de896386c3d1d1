/*
 * Holds one order as mutable fields whose setters all return this, so several fields can be set in
 * one chained expression. Status, status description and goods type are plain ints. OrderStatus
 * holds the codes 1 to 4 for the status field, but nothing here checks a value against them. The
 * three time fields are ints, and this code fixes no unit for them.
 */
package com.norsalin.campuslife.alipay.entity;

public class Order {
    /**
     * Zero until set, like every int field here; 0 matches no OrderStatus code.
     */
    private int id;
    // 订单状态
    private int orderstatus;
    // 状态描述
    private int statusdesc;
    // 商品分类
    private int goodstype;
    /**
     * Null until set.
     */
    private String trade_no;
    private int goodsid;
    private String title;
    private String detail;
    /**
     * Held as a float, so a fee such as 0.1 is stored only approximately; nothing here rounds it.
     */
    private float totalfee;
    private int timestamp;
    private int timeexpire;
    private int finishtime;

    public int getId() {
        return id;
    }

    /**
     * Returns Order, so a subclass such as AlipayOrder loses its own type for any call after this
     * one in a chain.
     */
    public Order setId(int id) {
        this.id = id;
        return this;
    }

    public int getOrderstatus() {
        return orderstatus;
    }

    public Order setOrderstatus(int orderstatus) {
        this.orderstatus = orderstatus;
        return this;
    }

    public int getStatusdesc() {
        return statusdesc;
    }

    public Order setStatusdesc(int statusdesc) {
        this.statusdesc = statusdesc;
        return this;
    }

    public int getGoodstype() {
        return goodstype;
    }

    public Order setGoodstype(int goodstype) {
        this.goodstype = goodstype;
        return this;
    }

    public int getGoodsid() {
        return goodsid;
    }

    public Order setGoodsid(int goodsid) {
        this.goodsid = goodsid;
        return this;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public Order setTrade_no(String trade_no) {
        this.trade_no = trade_no;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Order setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDetail() {
        return detail;
    }

    public Order setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public float getTotalfee() {
        return totalfee;
    }

    public Order setTotalfee(float totalfee) {
        this.totalfee = totalfee;
        return this;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public Order setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getTimeexpire() {
        return timeexpire;
    }

    public Order setTimeexpire(int timeexpire) {
        this.timeexpire = timeexpire;
        return this;
    }

    public int getFinishtime() {
        return finishtime;
    }

    public Order setFinishtime(int finishtime) {
        this.finishtime = finishtime;
        return this;
    }
}
