package com.lantevel.kuaixiu.bean;

import java.io.Serializable;

/**
 * Payment of an order: paytype 0 is cash, isPayed 0 means not paid yet.
 */
public class WeixinPayInfo implements Serializable {

    private int paytype;
    private int isPayed;

    public WeixinPayInfo() {
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public int getIsPayed() {
        return isPayed;
    }

    public void setIsPayed(int isPayed) {
        this.isPayed = isPayed;
    }
}
