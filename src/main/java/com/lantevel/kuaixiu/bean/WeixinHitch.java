/*
 * Plain, non-Serializable holder for one hitch entry: a numeric id, a device id, and the hitchid
 * and hitchname strings.
 */
package com.lantevel.kuaixiu.bean;

public class WeixinHitch {
	
    private int id;
    /**
     * int here, whereas WeixinDeviceDic stores dic_deviceid as a String, so matching the two needs
     * a conversion.
     */
    private int dic_deviceid;
    private String hitchid;
    private String hitchname;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDic_deviceid() {
		return dic_deviceid;
	}
	public void setDic_deviceid(int dic_deviceid) {
		this.dic_deviceid = dic_deviceid;
	}
	public String getHitchid() {
		return hitchid;
	}
	public void setHitchid(String hitchid) {
		this.hitchid = hitchid;
	}
	public String getHitchname() {
		return hitchname;
	}
	public void setHitchname(String hitchname) {
		this.hitchname = hitchname;
	}   
	    
	/**
	 * Leaves id and dic_deviceid at 0 and both strings null.
	 */
	public WeixinHitch(){
		
	}
	
	public WeixinHitch(int id, int dic_deviceid, String hitchid, String hitchname) {
		super();
		this.id = id;
		this.dic_deviceid = dic_deviceid;
		this.hitchid = hitchid;
		this.hitchname = hitchname;
	}
	 
	
	    
}
