/*
 * Holds fixed string constants, each naming an operation by the exact text given in its value,
 * such as "GetAppVersionInfo" or "UpdateUser". Every field is a public static final String, so
 * other code reads the names directly without creating an instance.
 */
package com.lantevel.kuaixiu.utils.common.net;

/**
 * The values must match the server's operation names character for character, including case:
 * "getsms" and "companyinfo" are lower case while the others are mixed case. UNBINDCOMPANY and
 * ExitCompanyMethod share the value "ExitCompany", so either one names the same operation.
 */
public class HttpRequestMethod {

	/**
	 * 解绑方法
	 */
	public static final String   UNBINDCOMPANY  = "ExitCompany";
	/**
	 * 更改用户或者密码的方法
	 */
	public static final String   CHANGEPASSWORD = "UpdatePassWord";
	/**
	 * 通过Email修改密码方法
	 */
	public static final String   FINDPASSWORDBYEMAIL = "MailPaw";
	/**
	 * 通过手机修改密码方法
	 */
	public static final String   FINDPASSWORDBYPHONE = "UpdatePassWordByPhone";
	/**
	 * 获取短信的的方法
	 */
	public static final String   GETSMS    			= "getsms";
	/**
	 * 获取跟新包的请求的方法
	 */
	public static final String   GETAPPVERSIONINFO    			= "GetAppVersionInfo";
	/**
	 * 发送手机绑定请求的方法
	 */
	public static final String   RegisterMethodCODE    = "FreeRegistrationBinding";
	
	/**
	 * 获取公司权限列表的方法 
	 * GetPermissionsVersionId
	 */
	public static final String   GETPERMISSIONSVERSIONID    = "GetPermissionsVersionId";
  /**
   * 查询公司的方法 
   * SearchCompany
   */
	public static final String	SearchCompanyMethod = "SearchCompany";
	/**
	 * 检查公司些用户的状态 
	 * CheckCompanyStatus
	 */
	public static final String CHECKCOMPANYSTATUS   = "CheckCompanyStatus";
	
	/**
	 * 公司反馈的方法 
	 * FeedBack
	 */
	public static final String FeedBackMethod= "FeedBack";
	
	/**
	 * 更新用户信息的方法
	 * UpdateUser
	 */
	public static final String UpdateUserMethod= "UpdateUser";
	/**
	 * 获取星标联系人的方法 
	 * GetStarContacts
	 */
	public static final String GetStarContactsMethod= "GetStarContacts";
	/**
	 * 更新星标联系人的方法 
	 * UpdateStarContacts
	 */
	public static final String UpdateStarContactsMethod= "UpdateStarContacts";
	/**
	 *  获取联系人的方法 
	 * Contacts
	 */
	public static final String ContactsMethod= "Contacts";
	/**
	 * 新增常用联系人的方法 
	 * ContactAdd
	 */
	public static final String ContactAddMethod= "ContactAdd";
	/**
	 * 更新一个新的联系人的方法 
	 * ContactUpdate
	 */
	public static final String ContactUpdateMethod= "ContactUpdate";
	/**
	 * 公司信息方法 
	 * companyinfo
	 */
	public static final String CompanyInfoMethod= "companyinfo";
	/**
	 * 下载数据的方法 
	 * DownLoadData
	 */
	public static final String DownLoadDataMethod= "DownLoadData";
	/**
	 * 绑定电话的方法 
	 * BindingPhone
	 */
	public static final String BindPhoneMethod= "BindingPhone";
	/**
	 * 绑定名称的方法 
	 * BindingName
	 */
	public static final String BindNAME= "BindingName";
	
	/**
	 * 绑定邮箱的方法 
	 * BindingMail
	 */
	public static final String BindEmailMethod= "BindingMail";
	/**
	 * 退出公司的方法 
	 * ExitCompany
	 */
	public static final String ExitCompanyMethod= "ExitCompany";
	/**
	 * 更新基础数据量的方法
	 * UpdateCount
	 */
	public static final String UpdateCountMethod= "UpdateCount";
}
