/*
 * Serializable device dictionary entry holding string dic_deviceid, dic_devicename and
 * dic_parentid plus a creation Date, with getters, setters and two constructors.
 */
package com.lantevel.kuaixiu.bean;

import java.io.Serializable;
import java.util.Date;

public class WeixinDeviceDic implements Serializable {
	/**
	 * dic_deviceid is a String here, while WeixinHitch keeps its dic_deviceid as an int.
	 */
	private String dic_deviceid;
    private String dic_devicename;
    private String dic_parentid;
    private Date createtime;
    public String getDic_deviceid() {
        return dic_deviceid;
    }
    public void setDic_deviceid(String dic_deviceid) {
        this.dic_deviceid = dic_deviceid;
    }
    public String getDic_devicename() {
        return dic_devicename;
    }
    public void setDic_devicename(String dic_devicename) {
        this.dic_devicename = dic_devicename;
    }
    public String getDic_parentid() {
        return dic_parentid;
    }
    public void setDic_parentid(String dic_parentid) {
        this.dic_parentid = dic_parentid;
    }
    /**
     * Returns the stored Date itself, not a copy, so the caller's edits change this entry.
     */
    public Date getCreatetime() {
        return createtime;
    }
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
	
	/**
	 * Sets all four fields; the no-argument constructor leaves every field null.
	 */
	public WeixinDeviceDic(String dic_deviceid, String dic_devicename,
			String dic_parentid, Date createtime) {
		super();
		this.dic_deviceid = dic_deviceid;
		this.dic_devicename = dic_devicename;
		this.dic_parentid = dic_parentid;
		this.createtime = createtime;
	}
	public WeixinDeviceDic() {
		super();
	}

}
