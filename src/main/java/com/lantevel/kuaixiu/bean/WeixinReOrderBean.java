/*
 * Plain serializable holder for an id, an order id, a number, two time strings and an int flag,
 * all set by constructors or setters with no checks or logic of its own.
 */
package com.lantevel.kuaixiu.bean;

import java.io.Serializable;

/**
 * Must stay Serializable because WeixinOrder, itself serializable, holds one in a non-transient
 * field.
 */
public class WeixinReOrderBean implements Serializable {

    private int id;
    private String orderid;
    private int num;
    /**
     * Times are kept as plain strings; no format is parsed or checked here.
     */
    private String preordertime;
    private String ordertime;
    private int iscomfirm;

    public WeixinReOrderBean() {
    }

    /**
     * Leaves both time strings null and iscomfirm at 0.
     */
    public WeixinReOrderBean(int id, String orderid, int num) {
        this.id = id;
        this.orderid = orderid;
        this.num = num;
    }

    public WeixinReOrderBean(int id, String orderid, int num, String preordertime, String ordertime, int iscomfirm) {
        this.id = id;
        this.orderid = orderid;
        this.num = num;
        this.preordertime = preordertime;
        this.ordertime = ordertime;
        this.iscomfirm = iscomfirm;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPreordertime() {
        return preordertime;
    }

    public void setPreordertime(String preordertime) {
        this.preordertime = preordertime;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public int getIscomfirm() {
        return iscomfirm;
    }

    public void setIscomfirm(int iscomfirm) {
        this.iscomfirm = iscomfirm;
    }

}
