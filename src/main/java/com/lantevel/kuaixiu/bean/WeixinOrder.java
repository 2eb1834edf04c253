/*
 * Bundles everything known about one order so it can be passed around or serialized as a single
 * object: the repair record, service info, assessment, engineer process items, price-change items,
 * pay info, a sender id and an optional re-order record. The constructors fill the repair, info
 * and list fields, and the other fields are filled through setters. getType does not read a stored
 * value first. It derives the type from the repair record's order id and uses the type field only
 * as a fallback.
 */
package com.lantevel.kuaixiu.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class WeixinOrder implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to
     * this class.
     */
    private static final long serialVersionUID = 885530487019776954L;
    private WeixinOrderRepair orderRepair;
    private WeixinServiceInfo info;
    private WeixinOrderAssess assess;
    private List<EnginnerProcessItem> processItems;
    private List<EngineerChangPriceItem> changPriceItems;
    // 0：默认类型；订单号以"wx"开头为1，以"po"开头为2
    private int type = 0;
    private Integer sendUserid;
    private WeixinPayInfo payInfo;

    private WeixinReOrderBean reOrderBean;

    public WeixinOrder() {
    }

    /**
     * Leaves assess, payInfo, sendUserid and reOrderBean null and type at 0; the five-argument
     * form below only adds reOrderBean.
     */
    public WeixinOrder(WeixinOrderRepair orderRepair, WeixinServiceInfo info,
                       List<EnginnerProcessItem> processItems,
                       List<EngineerChangPriceItem> changPriceItems) {
        super();
        this.orderRepair = orderRepair;
        this.info = info;
        this.processItems = processItems;
        this.changPriceItems = changPriceItems;
    }

    public WeixinOrder(WeixinOrderRepair orderRepair, WeixinServiceInfo info,
                       List<EnginnerProcessItem> processItems,
                       List<EngineerChangPriceItem> changPriceItems, WeixinReOrderBean reOrderBean) {
        super();
        this.orderRepair = orderRepair;
        this.info = info;
        this.processItems = processItems;
        this.changPriceItems = changPriceItems;
        this.reOrderBean = reOrderBean;
    }

    public WeixinOrderRepair getOrderRepair() {
        return orderRepair;
    }

    public void setOrderRepair(WeixinOrderRepair orderRepair) {
        this.orderRepair = orderRepair;
    }

    public WeixinServiceInfo getInfo() {
        return info;
    }

    public void setInfo(WeixinServiceInfo info) {
        this.info = info;
    }

    public WeixinOrderAssess getAssess() {
        return assess;
    }

    public void setAssess(WeixinOrderAssess assess) {
        this.assess = assess;
    }

    public List<EnginnerProcessItem> getProcessItems() {
        return processItems;
    }

    public void setProcessItems(List<EnginnerProcessItem> processItems) {
        this.processItems = processItems;
    }

    public List<EngineerChangPriceItem> getChangPriceItems() {
        return changPriceItems;
    }

    public void setChangPriceItems(
            List<EngineerChangPriceItem> changPriceItems) {
        this.changPriceItems = changPriceItems;
    }

    /**
     * Computed from orderRepair's order id on every call, so orderRepair and its id must be
     * non-null before this is called. Lowercasing makes the prefix test case-insensitive, and "po"
     * is tested first: "PO123" gives 2, "Wx9" gives 1, and "ab" falls back to the type field,
     * which starts at 0.
     */
    public int getType() {
        // 根据订单号前缀判断类型，否则返回默认值
        return orderRepair.getOrderId()
                .toLowerCase(Locale.SIMPLIFIED_CHINESE).startsWith("po") ? 2 : orderRepair.getOrderId().toLowerCase(Locale.SIMPLIFIED_CHINESE).startsWith("wx") ? 1 : type;
    }

    public Integer getSendUserid() {
        return sendUserid;
    }

    public void setSendUserid(Integer sendUserid) {
        this.sendUserid = sendUserid;
    }

    public WeixinPayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(WeixinPayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public WeixinReOrderBean getReOrderBean() {
        return reOrderBean;
    }

    public void setReOrderBean(WeixinReOrderBean reOrderBean) {
        this.reOrderBean = reOrderBean;
    }
}
