package com.lantevel.kuaixiu.bean;

import java.io.Serializable;

/**
 * The customer's assessment carried inside a WeixinOrder; no screen reads its fields.
 */
public class WeixinOrderAssess implements Serializable {

    public WeixinOrderAssess() {
    }
}
