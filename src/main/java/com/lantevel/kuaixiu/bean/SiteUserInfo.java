/*
 * Serializable account record for one user: login and contact data, binding to a site,
 * verification flags, ratings and counts. The Table and Id annotations from the project's db utils
 * name the userinfo table and mark _id under column _id. Apart from plain getters and setters,
 * getTruename falls back to the phone number. skills is the only field the full constructor leaves
 * out.
 */
package com.lantevel.kuaixiu.bean;

import com.lantevel.kuaixiu.db.utils.annotation.Id;
import com.lantevel.kuaixiu.db.utils.annotation.Table;
import com.lantevel.kuaixiu.utils.common.StrUtils;

import java.io.Serializable;
import java.util.Date;

@Table(name="userinfo")
public class SiteUserInfo implements Serializable {
	/**
	 * A fixed id keeps already serialized instances readable after the class is recompiled, as
	 * long as field changes stay compatible.
	 */
	private static final long serialVersionUID = -7043305209762568701L;
	
	/**
	 * _id is the annotated key; the int id below is a separate value, and this class does not tie
	 * the two together.
	 */
	@Id(column="_id")
	private String _id;
	private int id;
	private String truename;// 用于显示
	private String nickname;
	private String phone;
	private String tel;
	
	private String headicon;
	private String email;// 邮箱
	private String usersn;//身份证编号
	private int status;
	private String pwd;// 用户密码
	private String loginname;//登录名
	private Date regdatetime;//注册时间
	/**
	 * The boxed Integer and Float fields from here down can be null when unset; comparing one as
	 * an int, e.g. getIsBinded() == 1, throws NullPointerException on null.
	 */
	private Integer bindSiteId;// 绑定的网点id
	private Integer isBinded;// 是否绑定了网点
	private String skills;//技能
	private Integer isphoneautoed;//手机是否经过系统验证
	private Integer isemailautoed;//邮件是否经过系统验证
	private String rolename;//角色  管理员
	private Integer isCreater;//是否为创建者
	private String phonecode;//短信验证码
	private String pwdreapeat;//重复密码
	private Integer isRemember;//是否记住密码
	private Float avageGrade;//平均维修分
	private Float avageEtiquette;//平均服务分
	private Integer completeOrderNums;//完成订单数量
	private Integer sex;//性别 0未知 1男 2女
	
	public SiteUserInfo() {
		super();
	}
	/**
	 * Sets every field except skills, which only setSkills can fill; many neighbouring parameters
	 * share a type, so the argument order must match exactly.
	 */
	public SiteUserInfo(String _id, int id, String truename, String nickname,
			String phone, String tel, String headicon, String email,
			String usersn, int status, String pwd, String loginname,
			Date regdatetime, Integer bindSiteId, Integer isBinded,
			Integer isphoneautoed, Integer isemailautoed, String rolename,
			Integer isCreater, String phonecode, String pwdreapeat,
			Integer isRemember, Float avageGrade, Float avageEtiquette,
			Integer completeOrderNums, Integer sex) {
		super();
		this._id = _id;
		this.id = id;
		this.truename = truename;
		this.nickname = nickname;
		this.phone = phone;
		this.tel = tel;
		this.headicon = headicon;
		this.email = email;
		this.usersn = usersn;
		this.status = status;
		this.pwd = pwd;
		this.loginname = loginname;
		this.regdatetime = regdatetime;
		this.bindSiteId = bindSiteId;
		this.isBinded = isBinded;
		this.isphoneautoed = isphoneautoed;
		this.isemailautoed = isemailautoed;
		this.rolename = rolename;
		this.isCreater = isCreater;
		this.phonecode = phonecode;
		this.pwdreapeat = pwdreapeat;
		this.isRemember = isRemember;
		this.avageGrade = avageGrade;
		this.avageEtiquette = avageEtiquette;
		this.completeOrderNums = completeOrderNums;
		this.sex = sex;
	}
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTruename() {
		// When StrUtils.isStrNull reports truename as empty, returns phone instead, e.g. truename
		// null and phone "p" give "p"; the stored truename is not changed.
		return StrUtils.isStrNull(truename)?phone:truename ;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getHeadicon() {
		return headicon;
	}
	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getUsersn() {
		return usersn;
	}
	public void setUsersn(String usersn) {
		this.usersn = usersn;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
	/**
	 * Returns the stored Date itself, so the caller's edits to it change this record.
	 */
	public Date getRegdatetime() {
		return regdatetime;
	}
	public void setRegdatetime(Date regdatetime) {
		this.regdatetime = regdatetime;
	}
	public Integer getBindSiteId() {
		return bindSiteId;
	}
	public void setBindSiteId(Integer bindSiteId) {
		this.bindSiteId = bindSiteId;
	}
	public Integer getIsBinded() {
		return isBinded;
	}
	public void setIsBinded(Integer isBinded) {
		this.isBinded = isBinded;
	}
	public Integer getIsphoneautoed() {
		return isphoneautoed;
	}
	public void setIsphoneautoed(Integer isphoneautoed) {
		this.isphoneautoed = isphoneautoed;
	}
	public Integer getIsemailautoed() {
		return isemailautoed;
	}
	public void setIsemailautoed(Integer isemailautoed) {
		this.isemailautoed = isemailautoed;
	}
	public String getRolename() {
		return rolename;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	public Integer getIsCreater() {
		return isCreater;
	}
	public void setIsCreater(Integer isCreater) {
		this.isCreater = isCreater;
	}
	public String getPhonecode() {
		// phonecode and pwdreapeat are plain strings held with the account; nothing in this class
		// compares pwdreapeat with pwd.
		return phonecode;
	}
	public void setPhonecode(String phonecode) {
		this.phonecode = phonecode;
	}
	public String getPwdreapeat() {
		return pwdreapeat;
	}
	public void setPwdreapeat(String pwdreapeat) {
		this.pwdreapeat = pwdreapeat;
	}
	public Integer getIsRemember() {
		return isRemember;
	}
	public void setIsRemember(Integer isRemember) {
		this.isRemember = isRemember;
	}
	public Float getAvageGrade() {
		return avageGrade;
	}
	public void setAvageGrade(Float avageGrade) {
		this.avageGrade = avageGrade;
	}
	public Float getAvageEtiquette() {
		return avageEtiquette;
	}
	public void setAvageEtiquette(Float avageEtiquette) {
		this.avageEtiquette = avageEtiquette;
	}
	public Integer getCompleteOrderNums() {
		return completeOrderNums;
	}
	public void setCompleteOrderNums(Integer completeOrderNums) {
		this.completeOrderNums = completeOrderNums;
	}
	public Integer getSex() {
		return sex;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public String getSkills() {
		return skills;
	}
	/**
	 * The full constructor skips skills, so this setter is the only way to give it a value.
	 */
	public void setSkills(String skills) {
		this.skills = skills;
	}

	
}
