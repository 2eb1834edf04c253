/*
 * Holds one repair order as a mutable bean. It carries contact, device, price, schedule, engineer,
 * warranty and location data, filled either through one of the long positional constructors or
 * through setters. Several getters compute their result instead of returning the field: they
 * replace empty text with a display default, pick the first non-empty picture, build a one-line
 * address, or map the numeric state to a status label. Emptiness is judged by StrUtils.isStrNull
 * throughout, so those getters follow whatever that helper treats as empty. No method checks
 * fields against each other, so state, processstate and engineerprocessstate are stored
 * independently.
 */
package com.lantevel.kuaixiu.bean;

import com.lantevel.kuaixiu.utils.common.StrUtils;

import java.io.Serializable;
import java.util.Date;

public class WeixinOrderRepair implements Serializable {

	private String contactDetail;
	private String headicon;
	private String orderId;
	private String userid;
	/**
	 * Drives getOrderState; only codes 0 to 6, 9, 14 and 15 have their own label there.
	 */
	private int state;
	private String contactname;
	private String contactaddress;
	private String contacttel;
	private String contactphone;
	private String contactcode;
	private String devicename;
	private String des;
	private String remark;
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private int pickuptype;
	/**
	 * Kept as text, unlike the Date schedule fields beside it; getOrdertime turns an empty value
	 * into "".
	 */
	private String ordertime;
	private Date orderbegintime;
	private Date orderendtime;
	private Date begintime;
	private Date endtime;
	private String serviceid;
	/**
	 * Wrapper type, so this can be null; unboxing it into a float would throw
	 * NullPointerException.
	 */
	private Float pre_userprice;
	private Float pre_serviceprice;
	/**
	 * Stored as Integer although most constructors take int and autobox it; it is null only after
	 * the no-arg constructor, the Integer overload with null, or setOrdertype(null).
	 */
	private Integer ordertype;
	private Float endprice;
	private int paytype;
	private Date createtime;
	/**
	 * engineerid and processstate are wrappers that stay null unless an engineer overload or a
	 * setter fills them, while engineerprocessstate is an int that defaults to 0.
	 */
	private Integer engineerid;
	private Integer processstate;
	private int engineerprocessstate;
	private String deviceSN;
	private String repairServerName;
	/**
	 * A non-empty province is what makes getContactDetail build the structured address from these
	 * four fields.
	 */
	private String province;
	private String city;
	private String district;
	private String detailaddress;
	private Date warranty_begin;// 保修开始时间
	private Date warranty_end;// 保修到期时间
	/**
	 * Only the constructors that also take contactid and deviceid fill latitude and longitude; the
	 * engineer overloads leave both null.
	 */
	private Float latitude;
	private Float longitude;

	/**
	 * Picks one of three address texts. The structured one joins province, city, district and
	 * detailaddress with single spaces. For example, "P", "C", "D", "X" gives "P C D X". Only
	 * province is tested, so the other three are appended as they are.
	 */
	public String getContactDetail() {
		StringBuffer bf = new StringBuffer();
		if (!StrUtils.isStrNull(getProvince())) {
			bf.append(getProvince());
			bf.append(" ");
			bf.append(getCity());
			bf.append(" ");
			bf.append(getDistrict());
			bf.append(" ");
			bf.append(getDetailaddress());
		} else if (!StrUtils.isStrNull(getContactaddress())) {
			bf.append(getContactaddress());
		} else {
			// Last-resort label (an unknown repair report), used when neither address source
			// passes the emptiness check.
			bf.append("未知报修");
		}
		return bf.toString();
	}

	/**
	 * Returns the first of pic1, pic2 and pic3 that is not empty, or null if none is; pic4 is
	 * never consulted. For example, pic1 empty and pic2 "a.jpg" gives "a.jpg". The getters already
	 * turn empty values into "", and each result is checked again here.
	 */
	public String getHeadicon() {
		return !StrUtils.isStrNull(getPic1()) ? getPic1() : (!StrUtils
				.isStrNull(getPic2()) ? getPic2() : !StrUtils
				.isStrNull(getPic3()) ? getPic3() : null);
	}

	/** 纬度 */
	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	/** 经度 */
	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	/** Display text for the state code; unknown codes fall back to the stored orderState. */
	public String getOrderState() {
		String s;
		// Codes 0 and 1 both map to the awaiting-acceptance label; 7, 8, 10 to 13, negatives and
		// anything above 15 reach the default branch.
		switch (getState()) {
		case 0:
			s = "待接单";
			break;
		case 1:
			s = "待接单";
			break;
		case 2:
			s = "订单维修中";
			break;
		case 3:
			s = "订单未付款";
			break;
		case 4:
			s = "订单未评价";
			break;
		case 5:
			s = "订单已完结";
			break;
		case 6:
			s = "订单保修中";
			break;
		case 9:
			s = "设备处于维修中.";
			break;
		case 14:
			s = "保修单等待付款";
			break;
		case 15:
			s = "保修单等待评价";
			break;
		default:
			// orderState is set only by setOrderState, so on a bean where it was never called, a
			// code such as 7 yields null.
			s = orderState;
			break;
		}
		return s;
	}

	/**
	 * Widest overload. It assigns every field named by its parameters; id, engineerid,
	 * processstate, engineerprocessstate and orderState keep their defaults (0 or null).
	 * pickuptype comes after orderendtime here, but the engineer overloads take it straight after
	 * pic4. A caller switching overloads must reorder arguments, and because neighbouring
	 * parameters share types, a swap still compiles.
	 */
	public WeixinOrderRepair(String orderId, String userid, int state,
			String contactname, String contactaddress, String contacttel,
			String contactphone, String contactcode, String devicename,
			String des, String remark, String pic1, String pic2, String pic3,
			String pic4, String ordertime, Date orderbegintime,
			Date orderendtime, int pickuptype, Date begintime, Date endtime,
			String serviceid, Float pre_userprice, Float pre_serviceprice,
			int ordertype, Float endprice, int paytype, Date createtime,
			Date warranty_begin, Date warranty_end, Float latitude,
			Float longitude, Integer contactid, Integer deviceid,
			String province, String city, String district,
			String detailaddress, String voice_loc, String deviceSN,
			String repairServerName) {
		super();
		this.orderId = orderId;
		this.userid = userid;
		this.state = state;
		this.contactname = contactname;
		this.contactaddress = contactaddress;
		this.contacttel = contacttel;
		this.contactphone = contactphone;
		this.contactcode = contactcode;
		this.devicename = devicename;
		this.des = des;
		this.remark = remark;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.pic4 = pic4;
		this.ordertime = ordertime;
		this.pickuptype = pickuptype;
		this.begintime = begintime;
		this.endtime = endtime;
		this.serviceid = serviceid;
		this.pre_userprice = pre_userprice;
		this.pre_serviceprice = pre_serviceprice;
		this.ordertype = ordertype;
		this.orderbegintime = orderbegintime;
		this.orderendtime = orderendtime;
		this.endprice = endprice;
		this.paytype = paytype;
		this.createtime = createtime;
		this.warranty_begin = warranty_begin;
		this.warranty_end = warranty_end;
		this.latitude = latitude;
		this.longitude = longitude;
		this.contactid = contactid;
		this.deviceid = deviceid;
		this.province = province;
		this.city = city;
		this.district = district;
		this.detailaddress = detailaddress;
		this.voice_loc = voice_loc;
		this.deviceSN = deviceSN;
		this.repairServerName = repairServerName;

	}

	/**
	 * Same as the widest overload minus deviceSN and repairServerName, which stay null. ordertype
	 * is declared Integer here, so this is the only overload that accepts a null ordertype; the
	 * differing parameter counts keep the overloads apart.
	 */
	public WeixinOrderRepair(String orderId, String userid, int state,
			String contactname, String contactaddress, String contacttel,
			String contactphone, String contactcode, String devicename,
			String des, String remark, String pic1, String pic2, String pic3,
			String pic4, String ordertime, Date orderbegintime,
			Date orderendtime, int pickuptype, Date begintime, Date endtime,
			String serviceid, Float pre_userprice, Float pre_serviceprice,
			Integer ordertype, Float endprice, int paytype, Date createtime,
			Date warranty_begin, Date warranty_end, Float latitude,
			Float longitude, Integer contactid, Integer deviceid,
			String province, String city, String district,
			String detailaddress, String voice_loc) {
		super();
		this.orderId = orderId;
		this.userid = userid;
		this.state = state;
		this.contactname = contactname;
		this.contactaddress = contactaddress;
		this.contacttel = contacttel;
		this.contactphone = contactphone;
		this.contactcode = contactcode;
		this.devicename = devicename;
		this.des = des;
		this.remark = remark;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.pic4 = pic4;
		this.ordertime = ordertime;
		this.pickuptype = pickuptype;
		this.begintime = begintime;
		this.endtime = endtime;
		this.serviceid = serviceid;
		this.pre_userprice = pre_userprice;
		this.pre_serviceprice = pre_serviceprice;
		this.ordertype = ordertype;
		this.orderbegintime = orderbegintime;
		this.orderendtime = orderendtime;
		this.endprice = endprice;
		this.paytype = paytype;
		this.createtime = createtime;
		this.warranty_begin = warranty_begin;
		this.warranty_end = warranty_end;
		this.latitude = latitude;
		this.longitude = longitude;
		this.contactid = contactid;
		this.deviceid = deviceid;
		this.province = province;
		this.city = city;
		this.district = district;
		this.detailaddress = detailaddress;
		this.voice_loc = voice_loc;
	}

	/**
	 * deviceSN and repairServerName come before the four address strings here, whereas the widest
	 * overload takes the address first and those two last. All six are Strings, so arguments in
	 * the other overload's order compile and land in different fields. voice_loc stays null.
	 */
	public WeixinOrderRepair(String orderId, String userid, int state,
			String contactname, String contactaddress, String contacttel,
			String contactphone, String contactcode, String devicename,
			String des, String remark, String pic1, String pic2, String pic3,
			String pic4, String ordertime, Date orderbegintime,
			Date orderendtime, int pickuptype, Date begintime, Date endtime,
			String serviceid, Float pre_userprice, Float pre_serviceprice,
			int ordertype, Float endprice, int paytype, Date createtime,
			Date warranty_begin, Date warranty_end, Float latitude,
			Float longitude, Integer contactid, Integer deviceid,
			String deviceSN, String repairServerName, String province,
			String city, String district, String detailaddress) {
		super();
		this.orderId = orderId;
		this.userid = userid;
		this.state = state;
		this.contactname = contactname;
		this.contactaddress = contactaddress;
		this.contacttel = contacttel;
		this.contactphone = contactphone;
		this.contactcode = contactcode;
		this.devicename = devicename;
		this.des = des;
		this.remark = remark;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.pic4 = pic4;
		this.ordertime = ordertime;
		this.pickuptype = pickuptype;
		this.begintime = begintime;
		this.endtime = endtime;
		this.serviceid = serviceid;
		this.pre_userprice = pre_userprice;
		this.pre_serviceprice = pre_serviceprice;
		this.ordertype = ordertype;
		this.orderbegintime = orderbegintime;
		this.orderendtime = orderendtime;
		this.endprice = endprice;
		this.paytype = paytype;
		this.createtime = createtime;
		this.warranty_begin = warranty_begin;
		this.warranty_end = warranty_end;
		this.latitude = latitude;
		this.longitude = longitude;
		this.contactid = contactid;
		this.deviceid = deviceid;
		this.deviceSN = deviceSN;
		this.repairServerName = repairServerName;
		this.province = province;
		this.city = city;
		this.district = district;
		this.detailaddress = detailaddress;
	}

	/**
	 * Takes no address or voice_loc, so province stays null. getContactDetail then relies on
	 * contactaddress for its text.
	 */
	public WeixinOrderRepair(String orderId, String userid, int state,
			String contactname, String contactaddress, String contacttel,
			String contactphone, String contactcode, String devicename,
			String des, String remark, String pic1, String pic2, String pic3,
			String pic4, String ordertime, Date orderbegintime,
			Date orderendtime, int pickuptype, Date begintime, Date endtime,
			String serviceid, Float pre_userprice, Float pre_serviceprice,
			int ordertype, Float endprice, int paytype, Date createtime,
			Date warranty_begin, Date warranty_end, Float latitude,
			Float longitude, Integer contactid, Integer deviceid,
			String deviceSN, String repairServerName) {
		super();
		this.orderId = orderId;
		this.userid = userid;
		this.state = state;
		this.contactname = contactname;
		this.contactaddress = contactaddress;
		this.contacttel = contacttel;
		this.contactphone = contactphone;
		this.contactcode = contactcode;
		this.devicename = devicename;
		this.des = des;
		this.remark = remark;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.pic4 = pic4;
		this.ordertime = ordertime;
		this.pickuptype = pickuptype;
		this.begintime = begintime;
		this.endtime = endtime;
		this.serviceid = serviceid;
		this.pre_userprice = pre_userprice;
		this.pre_serviceprice = pre_serviceprice;
		this.ordertype = ordertype;
		this.orderbegintime = orderbegintime;
		this.orderendtime = orderendtime;
		this.endprice = endprice;
		this.paytype = paytype;
		this.createtime = createtime;
		this.warranty_begin = warranty_begin;
		this.warranty_end = warranty_end;
		this.latitude = latitude;
		this.longitude = longitude;
		this.contactid = contactid;
		this.deviceid = deviceid;
		this.deviceSN = deviceSN;
		this.repairServerName = repairServerName;
	}

	/**
	 * Stops at contactid and deviceid; deviceSN, repairServerName, the four address fields and
	 * voice_loc stay null, and the engineer fields keep their defaults.
	 */
	public WeixinOrderRepair(String orderId, String userid, int state,
			String contactname, String contactaddress, String contacttel,
			String contactphone, String contactcode, String devicename,
			String des, String remark, String pic1, String pic2, String pic3,
			String pic4, String ordertime, Date orderbegintime,
			Date orderendtime, int pickuptype, Date begintime, Date endtime,
			String serviceid, Float pre_userprice, Float pre_serviceprice,
			int ordertype, Float endprice, int paytype, Date createtime,
			Date warranty_begin, Date warranty_end, Float latitude,
			Float longitude, Integer contactid, Integer deviceid) {
		super();
		this.orderId = orderId;
		this.userid = userid;
		this.state = state;
		this.contactname = contactname;
		this.contactaddress = contactaddress;
		this.contacttel = contacttel;
		this.contactphone = contactphone;
		this.contactcode = contactcode;
		this.devicename = devicename;
		this.des = des;
		this.remark = remark;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.pic4 = pic4;
		this.ordertime = ordertime;
		this.pickuptype = pickuptype;
		this.begintime = begintime;
		this.endtime = endtime;
		this.serviceid = serviceid;
		this.pre_userprice = pre_userprice;
		this.pre_serviceprice = pre_serviceprice;
		this.ordertype = ordertype;
		this.orderbegintime = orderbegintime;
		this.orderendtime = orderendtime;
		this.endprice = endprice;
		this.paytype = paytype;
		this.createtime = createtime;
		this.warranty_begin = warranty_begin;
		this.warranty_end = warranty_end;
		this.latitude = latitude;
		this.longitude = longitude;
		this.contactid = contactid;
		this.deviceid = deviceid;
	}

	/**
	 * Engineer-side overload: pickuptype sits right after pic4, and ordertime follows it. It fills
	 * engineerid, processstate and engineerprocessstate plus the address. Warranty dates,
	 * latitude, longitude, contactid, deviceid and voice_loc stay null.
	 */
	public WeixinOrderRepair(String orderId, String userid, int state,
			String contactname, String contactaddress, String contacttel,
			String contactphone, String contactcode, String devicename,
			String des, String remark, String pic1, String pic2, String pic3,
			String pic4, int pickuptype, String ordertime, Date orderbegintime,
			Date orderendtime, Date begintime, Date endtime, String serviceid,
			Float pre_userprice, Float pre_serviceprice, int ordertype,
			Float endprice, int paytype, Date createtime, Integer engineerid,
			Integer processstate, int engineerprocessstate, String deviceSN,
			String repairServerName, String province, String city,
			String district, String detailaddress) {
		super();
		this.orderId = orderId;
		this.userid = userid;
		this.state = state;
		this.contactname = contactname;
		this.contactaddress = contactaddress;
		this.contacttel = contacttel;
		this.contactphone = contactphone;
		this.contactcode = contactcode;
		this.devicename = devicename;
		this.des = des;
		this.remark = remark;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.pic4 = pic4;
		this.pickuptype = pickuptype;
		this.ordertime = ordertime;
		this.orderbegintime = orderbegintime;
		this.orderendtime = orderendtime;
		this.begintime = begintime;
		this.endtime = endtime;
		this.serviceid = serviceid;
		this.pre_userprice = pre_userprice;
		this.pre_serviceprice = pre_serviceprice;
		this.ordertype = ordertype;
		this.endprice = endprice;
		this.paytype = paytype;
		this.createtime = createtime;
		this.engineerid = engineerid;
		this.processstate = processstate;
		this.engineerprocessstate = engineerprocessstate;
		this.deviceSN = deviceSN;
		this.repairServerName = repairServerName;
		this.province = province;
		this.city = city;
		this.district = district;
		this.detailaddress = detailaddress;
	}

	/**
	 * Same argument order as the overload above, without the four address strings, which stay
	 * null.
	 */
	public WeixinOrderRepair(String orderId, String userid, int state,
			String contactname, String contactaddress, String contacttel,
			String contactphone, String contactcode, String devicename,
			String des, String remark, String pic1, String pic2, String pic3,
			String pic4, int pickuptype, String ordertime, Date orderbegintime,
			Date orderendtime, Date begintime, Date endtime, String serviceid,
			Float pre_userprice, Float pre_serviceprice, int ordertype,
			Float endprice, int paytype, Date createtime, Integer engineerid,
			Integer processstate, int engineerprocessstate, String deviceSN,
			String repairServerName) {
		super();
		this.orderId = orderId;
		this.userid = userid;
		this.state = state;
		this.contactname = contactname;
		this.contactaddress = contactaddress;
		this.contacttel = contacttel;
		this.contactphone = contactphone;
		this.contactcode = contactcode;
		this.devicename = devicename;
		this.des = des;
		this.remark = remark;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.pic4 = pic4;
		this.pickuptype = pickuptype;
		this.ordertime = ordertime;
		this.orderbegintime = orderbegintime;
		this.orderendtime = orderendtime;
		this.begintime = begintime;
		this.endtime = endtime;
		this.serviceid = serviceid;
		this.pre_userprice = pre_userprice;
		this.pre_serviceprice = pre_serviceprice;
		this.ordertype = ordertype;
		this.endprice = endprice;
		this.paytype = paytype;
		this.createtime = createtime;
		this.engineerid = engineerid;
		this.processstate = processstate;
		this.engineerprocessstate = engineerprocessstate;
		this.deviceSN = deviceSN;
		this.repairServerName = repairServerName;
	}

	/**
	 * Same as the overload above, also without deviceSN and repairServerName; only the core order,
	 * price and engineer fields are set.
	 */
	public WeixinOrderRepair(String orderId, String userid, int state,
			String contactname, String contactaddress, String contacttel,
			String contactphone, String contactcode, String devicename,
			String des, String remark, String pic1, String pic2, String pic3,
			String pic4, int pickuptype, String ordertime, Date orderbegintime,
			Date orderendtime, Date begintime, Date endtime, String serviceid,
			Float pre_userprice, Float pre_serviceprice, int ordertype,
			Float endprice, int paytype, Date createtime, Integer engineerid,
			Integer processstate, int engineerprocessstate) {
		super();
		this.orderId = orderId;
		this.userid = userid;
		this.state = state;
		this.contactname = contactname;
		this.contactaddress = contactaddress;
		this.contacttel = contacttel;
		this.contactphone = contactphone;
		this.contactcode = contactcode;
		this.devicename = devicename;
		this.des = des;
		this.remark = remark;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.pic3 = pic3;
		this.pic4 = pic4;
		this.pickuptype = pickuptype;
		this.ordertime = ordertime;
		this.orderbegintime = orderbegintime;
		this.orderendtime = orderendtime;
		this.begintime = begintime;
		this.endtime = endtime;
		this.serviceid = serviceid;
		this.pre_userprice = pre_userprice;
		this.pre_serviceprice = pre_serviceprice;
		this.ordertype = ordertype;
		this.endprice = endprice;
		this.paytype = paytype;
		this.createtime = createtime;
		this.engineerid = engineerid;
		this.processstate = processstate;
		this.engineerprocessstate = engineerprocessstate;
	}

	/**
	 * Leaves every object field null and every int at 0, so getState() is 0 and getOrderState
	 * returns the awaiting-acceptance label until setState is called.
	 */
	public WeixinOrderRepair() {
	}

	public int getId() {
		// No constructor assigns id, so it reads 0 until setId is called.
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getContactname() {
		// Never returns null: a value judged empty comes back as "", while the setter stores
		// whatever it is given.
		return !StrUtils.isStrNull(contactname) ? contactname : "";
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getContactaddress() {
		// Substitutes the quick-repair label for an empty address; getContactDetail's second
		// branch sees this label, not the raw field.
		return !StrUtils.isStrNull(contactaddress) ? contactaddress : "快速报修";
	}

	public void setContactaddress(String contactaddress) {
		this.contactaddress = contactaddress;
	}

	public String getContacttel() {
		return contacttel;
	}

	public void setContacttel(String contacttel) {
		this.contacttel = contacttel;
	}

	public String getContactphone() {
		return contactphone;
	}

	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	public String getContactcode() {
		return contactcode;
	}

	public void setContactcode(String contactcode) {
		this.contactcode = contactcode;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getDes() {
		// Uses the same quick-repair label as getContactaddress when the description is empty.
		return !StrUtils.isStrNull(des) ? des : "快速报修";
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPic1() {
		// getPic1, getPic2 and getPic3 return "" for an empty value, which getHeadicon relies on
		// when it checks them in order.
		return !StrUtils.isStrNull(pic1) ? pic1 : "";
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return !StrUtils.isStrNull(pic2) ? pic2 : "";
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return !StrUtils.isStrNull(pic3) ? pic3 : "";
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getPic4() {
		// Unlike the other three picture getters, this returns the raw field, which may be null.
		return pic4;
	}

	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}

	public int getPickuptype() {
		return pickuptype;
	}

	public void setPickuptype(int pickuptype) {
		this.pickuptype = pickuptype;
	}

	public String getOrdertime() {
		// Returns "" instead of an empty or null time text, matching the other display getters.
		return !StrUtils.isStrNull(ordertime) ? ordertime : "";
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public Date getOrderbegintime() {
		return orderbegintime;
	}

	public void setOrderbegintime(Date orderbegintime) {
		this.orderbegintime = orderbegintime;
	}

	public Date getOrderendtime() {
		return orderendtime;
	}

	public void setOrderendtime(Date orderendtime) {
		this.orderendtime = orderendtime;
	}

	public Date getBegintime() {
		return begintime;
	}

	public void setBegintime(Date begintime) {
		this.begintime = begintime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	public String getServiceid() {
		return serviceid;
	}

	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}

	public Integer getOrdertype() {
		// May return null, so unboxing the result into an int needs a null check first.
		return ordertype;
	}

	public void setOrdertype(Integer ordertype) {
		this.ordertype = ordertype;
	}

	public Float getPre_userprice() {
		return pre_userprice;
	}

	public void setPre_userprice(Float pre_userprice) {
		this.pre_userprice = pre_userprice;
	}

	public Float getPre_serviceprice() {
		return pre_serviceprice;
	}

	public void setPre_serviceprice(Float pre_serviceprice) {
		this.pre_serviceprice = pre_serviceprice;
	}

	public Float getEndprice() {
		return endprice;
	}

	public void setEndprice(Float endprice) {
		this.endprice = endprice;
	}

	public void setOrderState(String orderState) {
		// The only way to supply the text that getOrderState returns for state codes without their
		// own label.
		this.orderState = orderState;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getWarranty_begin() {
		return warranty_begin;
	}

	public void setWarranty_begin(Date warranty_begin) {
		this.warranty_begin = warranty_begin;
	}

	public Date getWarranty_end() {
		return warranty_end;
	}

	public void setWarranty_end(Date warranty_end) {
		this.warranty_end = warranty_end;
	}

	public Integer getEngineerid() {
		return engineerid;
	}

	public void setEngineerid(Integer engineerid) {
		this.engineerid = engineerid;
	}

	public Integer getProcessstate() {
		return processstate;
	}

	public void setProcessstate(Integer processstate) {
		this.processstate = processstate;
	}

	public int getEngineerprocessstate() {
		// Reads 0 when the bean came from a constructor that does not take this value.
		return engineerprocessstate;
	}

	public void setEngineerprocessstate(int engineerprocessstate) {
		this.engineerprocessstate = engineerprocessstate;
	}

	/**
	 * Fallback label for getOrderState; no getter returns it directly.
	 */
	private String orderState;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	private int id;
	private Integer contactid;
	private Integer deviceid;
	/**
	 * Filled only by the two widest constructors or by setVoice_loc; every other path leaves it
	 * null.
	 */
	private String voice_loc;

	public Integer getContactid() {
		return contactid;
	}

	public void setContactid(Integer contactid) {
		this.contactid = contactid;
	}

	public Integer getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(Integer deviceid) {
		this.deviceid = deviceid;
	}

	public String getProvince() {
		// Returns the raw value; getContactDetail treats an empty province as the signal to skip
		// the structured address.
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDetailaddress() {
		return detailaddress;
	}

	public void setDetailaddress(String detailaddress) {
		this.detailaddress = detailaddress;
	}

	public String getVoice_loc() {
		return voice_loc;
	}

	public void setVoice_loc(String voice_loc) {
		this.voice_loc = voice_loc;
	}

	public String getDeviceSN() {
		// Left null by the constructors that take neither deviceSN nor repairServerName; set
		// together with repairServerName everywhere else.
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public String getRepairServerName() {
		return repairServerName;
	}

	public void setRepairServerName(String repairServerName) {
		this.repairServerName = repairServerName;
	}
}
