package com.lantevel.kuaixiu.bean;

import java.util.List;

/**
 * One page of orders as the list endpoints send it in "pagebean": {"list":[WeixinOrder,...]}.
 */
public class PageBean {

    private List<WeixinOrder> list;

    public List<WeixinOrder> getList() {
        return list;
    }

    public void setList(List<WeixinOrder> list) {
        this.list = list;
    }
}
