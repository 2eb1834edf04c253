/*
 * Serializable record of one price change on an order: the isneedcg flag, engineer id, preprice
 * and cgprice amounts, cpdesc text, processing states, user id and creation time. It only holds
 * values, with a plain getter and setter for each field.
 */
package com.lantevel.kuaixiu.bean;

import java.io.Serializable;
import java.util.Date;

public class EngineerChangPriceItem implements Serializable {
	private int id;
	private String orderId;
	private int isneedcg;// 是否需要配件工费 0否 1是
	private int engineerId;// 技师工号
	/**
	 * Both prices are boxed Float, so an unset price is null and unboxing it to float throws
	 * NullPointerException, unlike the int fields that default to 0.
	 */
	private Float preprice;// 预估维修费
	private Float cgprice;// 变更维修费用
	private String cpdesc;// 维修描述
	private int processstate;// 处理状态 0未处理 1已处理
	private String userid;// 维修员或技师工号
	private Date createTime;// 创建时间
	private int deal;// 是否处理 0未处理 1已处理
	public EngineerChangPriceItem() {
		super();
	}
	/**
	 * Fills every field except id, which stays 0 until setId is called.
	 */
	public EngineerChangPriceItem(String orderId, int isneedcg,
			int engineerId, Float preprice, Float cgprice, String cpdesc,
			int processstate, String userid, Date createTime, int deal) {
		super();
		this.orderId = orderId;
		this.isneedcg = isneedcg;
		this.engineerId = engineerId;
		this.preprice = preprice;
		this.cgprice = cgprice;
		this.cpdesc = cpdesc;
		this.processstate = processstate;
		this.userid = userid;
		this.createTime = createTime;
		this.deal = deal;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsneedcg() {
		return isneedcg;
	}
	public void setIsneedcg(int isneedcg) {
		this.isneedcg = isneedcg;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getEngineerId() {
		return engineerId;
	}
	public void setEngineerId(int engineerId) {
		this.engineerId = engineerId;
	}
	public Float getPreprice() {
		return preprice;
	}
	public void setPreprice(Float preprice) {
		this.preprice = preprice;
	}
	public Float getCgprice() {
		return cgprice;
	}
	public void setCgprice(Float cgprice) {
		this.cgprice = cgprice;
	}
	public String getCpdesc() {
		return cpdesc;
	}
	public void setCpdesc(String cpdesc) {
		this.cpdesc = cpdesc;
	}
	public int getProcessstate() {
		return processstate;
	}
	public void setProcessstate(int processstate) {
		this.processstate = processstate;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * Returns the stored Date itself, so changing it on the caller's side changes this record.
	 */
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public int getDeal() {
		return deal;
	}
	public void setDeal(int deal) {
		this.deal = deal;
	}

	
}
