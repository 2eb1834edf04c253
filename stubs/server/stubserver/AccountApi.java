package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Stand-in for the app's server (not the real server): the account and site endpoints (log in,
 * phone codes, register, passwords, profile, binding a site by invite code, the site's engineers
 * and share QR), feedback, the update record and the device dictionary. Users travel as the stored
 * SiteUserInfo object.
 */
class AccountApi {

	private static final String ENG = "/kuaixiu/enginner/parse.do?method=";

	static void register(Map<String, StubServer.Handler> routes, Store store) {
		AccountApi api = new AccountApi(store);
		// phone, pwd
		routes.put(ENG + "login", api::login);
		// phone (the server makes the code)
		routes.put(ENG + "getRegisterPhoneCode", api::getRegisterPhoneCode);
		// phone, code
		routes.put(ENG + "checkPhoneCode", api::checkPhoneCode);
		// phone, password, truename, code, skills
		routes.put(ENG + "rigister", api::rigister);
		// phone (a registered one; the server makes the code)
		routes.put(ENG + "getResetPwdPhoneCode", api::getResetPwdPhoneCode);
		// phone, code
		routes.put(ENG + "checkResetPhoneCode", api::checkPhoneCode);
		// phone, password, code
		routes.put(ENG + "resetPwd", api::resetPwd);
		// phone, oldPwd, newPwd
		routes.put(ENG + "changPwd", api::changPwd);
		// phone (the new one; the server makes the code)
		routes.put(ENG + "getChangePhoneCode", api::getChangePhoneCode);
		// phone (the new one), code, userid
		routes.put(ENG + "updatePhoneCode", api::updatePhoneCode);
		// userid
		routes.put(ENG + "getUserInfoByUserid", api::getUserInfoByUserid);
		// multipart: userid and one of name, sex ("1"/"0"), headicon (image file part)
		routes.put(ENG + "updateUserInfo", api::updateUserInfo);
		// companyid
		routes.put(ENG + "getSiteInfoById", api::getSiteInfoById);
		// id (user), phone, inviteCode
		routes.put(ENG + "bindShop", api::bindShop);
		// id (user)
		routes.put(ENG + "unBindShop", api::unBindShop);
		// companyid
		routes.put(ENG + "getEngineersByServiceID", api::getEngineersByServiceID);
		// parentid
		routes.put(ENG + "getDeviceDic", api::getDeviceDic);
		// serverid
		routes.put("/kuaixiu/server/parse.do?method=getServerShareQRCode", api::getServerShareQRCode);
		// userid, os, type, content
		routes.put("/kuaixiu/feedback/parse.do?method=feedback", api::feedback);
		// appName, appVersionCode
		routes.put("/App_Manager/ReuqestApp", api::requestApp);
	}

	private final Store store;
	private final SecureRandom random = new SecureRandom();

	private AccountApi(Store store) {
		this.store = store;
	}

	private static JSONObject user(JSONObject u) {
		return StubServer.reply(200, u);
	}

	private JSONObject login(StubServer.Request r) {
		JSONObject u = r.get("phone") == null ? null : store.userByPhone(r.get("phone"));
		if (u == null || !u.getString("pwd").equals(r.get("pwd"))) {
			return StubServer.reply(100, "手机号或密码错误");
		}
		return user(u);
	}

	/** Makes a six-digit code for the phone, stores it and logs it as the SMS the server would send. */
	private JSONObject saveCode(StubServer.Request r) {
		if (r.get("phone") == null) {
			return StubServer.reply(100, "请输入手机号");
		}
		String code = "";
		for (int i = 0; i < 6; i++) {
			code += random.nextInt(10);
		}
		store.phoneCodes.put(r.get("phone"), code);
		System.out.println("[stub] SMS to " + r.get("phone") + ": code " + code);
		return StubServer.reply(200, "验证码已发送");
	}

	private boolean codeMatches(StubServer.Request r) {
		String stored = r.get("phone") == null ? null : store.phoneCodes.get(r.get("phone"));
		return stored != null && stored.equals(r.get("code"));
	}

	private JSONObject getRegisterPhoneCode(StubServer.Request r) {
		if (r.get("phone") != null && store.userByPhone(r.get("phone")) != null) {
			return StubServer.reply(100, "该手机号已注册");
		}
		return saveCode(r);
	}

	private JSONObject getResetPwdPhoneCode(StubServer.Request r) {
		if (r.get("phone") == null || store.userByPhone(r.get("phone")) == null) {
			return StubServer.reply(100, "该手机号未注册");
		}
		return saveCode(r);
	}

	private JSONObject getChangePhoneCode(StubServer.Request r) {
		if (r.get("phone") != null && store.userByPhone(r.get("phone")) != null) {
			return StubServer.reply(100, "该手机号已被使用");
		}
		return saveCode(r);
	}

	private JSONObject checkPhoneCode(StubServer.Request r) {
		return codeMatches(r) ? StubServer.reply(200, "验证成功") : StubServer.reply(100, "验证码错误");
	}

	private JSONObject rigister(StubServer.Request r) {
		if (!codeMatches(r)) {
			return StubServer.reply(100, "验证码错误");
		}
		if (store.userByPhone(r.get("phone")) != null) {
			return StubServer.reply(100, "该手机号已注册");
		}
		if (r.get("password") == null || r.get("truename") == null) {
			return StubServer.reply(100, "请填写姓名和密码");
		}
		store.phoneCodes.remove(r.get("phone"));
		JSONObject u = new JSONObject(true);
		u.put("id", store.nextUserId());
		u.put("phone", r.get("phone"));
		u.put("truename", r.get("truename"));
		u.put("pwd", r.get("password"));
		u.put("skills", r.get("skills"));
		u.put("headicon", null);
		u.put("sex", 1);
		u.put("bindSiteId", null);
		u.put("avageGrade", 0f);
		u.put("completeOrderNums", 0);
		u.put("regdatetime", System.currentTimeMillis());
		store.users.put(u.getInteger("id"), u);
		return user(u);
	}

	private JSONObject resetPwd(StubServer.Request r) {
		JSONObject u = r.get("phone") == null ? null : store.userByPhone(r.get("phone"));
		if (u == null) {
			return StubServer.reply(100, "该手机号未注册");
		}
		if (!codeMatches(r)) {
			return StubServer.reply(100, "验证码错误");
		}
		if (r.get("password") == null) {
			return StubServer.reply(100, "请输入新密码");
		}
		store.phoneCodes.remove(r.get("phone"));
		u.put("pwd", r.get("password"));
		return user(u);
	}

	private JSONObject changPwd(StubServer.Request r) {
		JSONObject u = r.get("phone") == null ? null : store.userByPhone(r.get("phone"));
		if (u == null || !u.getString("pwd").equals(r.get("oldPwd"))) {
			return StubServer.reply(100, "原密码错误");
		}
		if (r.get("newPwd") == null) {
			return StubServer.reply(100, "请输入新密码");
		}
		u.put("pwd", r.get("newPwd"));
		return StubServer.reply(200, "密码修改成功");
	}

	private JSONObject updatePhoneCode(StubServer.Request r) {
		JSONObject u = r.num("userid") == null ? null : store.user(r.num("userid"));
		if (u == null) {
			return StubServer.reply(100, "用户不存在");
		}
		if (!codeMatches(r)) {
			return StubServer.reply(100, "验证码错误");
		}
		if (store.userByPhone(r.get("phone")) != null) {
			return StubServer.reply(100, "该手机号已被使用");
		}
		store.phoneCodes.remove(r.get("phone"));
		u.put("phone", r.get("phone"));
		return StubServer.reply(200, r.get("phone"));
	}

	private JSONObject getUserInfoByUserid(StubServer.Request r) {
		JSONObject u = r.num("userid") == null ? null : store.user(r.num("userid"));
		return u == null ? StubServer.reply(100, "用户不存在") : user(u);
	}

	private JSONObject updateUserInfo(StubServer.Request r) {
		JSONObject u = r.num("userid") == null ? null : store.user(r.num("userid"));
		if (u == null) {
			return StubServer.reply(100, "用户不存在");
		}
		if (r.get("name") != null) {
			u.put("truename", r.get("name"));
		} else if (r.num("sex") != null) {
			u.put("sex", r.num("sex"));
		} else if (!r.files.isEmpty()) {
			StubServer.Upload f = r.files.get(0);
			u.put("headicon", store.saveFile(f.filename, f.data));
		} else {
			return StubServer.reply(100, "没有要修改的资料");
		}
		return user(u);
	}

	private JSONObject getSiteInfoById(StubServer.Request r) {
		JSONObject s = r.num("companyid") == null ? null : store.site(r.num("companyid"));
		return s == null ? StubServer.reply(100, "网点不存在") : StubServer.reply(200, s);
	}

	private JSONObject bindShop(StubServer.Request r) {
		JSONObject u = r.num("id") == null ? null : store.user(r.num("id"));
		if (u == null) {
			return StubServer.reply(100, "用户不存在");
		}
		JSONObject s = r.get("inviteCode") == null ? null : store.siteByInviteCode(r.get("inviteCode"));
		if (s == null) {
			return StubServer.reply(100, "邀请码无效");
		}
		u.put("bindSiteId", s.getInteger("id"));
		return user(u);
	}

	private JSONObject unBindShop(StubServer.Request r) {
		JSONObject u = r.num("id") == null ? null : store.user(r.num("id"));
		if (u == null) {
			return StubServer.reply(100, "用户不存在");
		}
		u.put("bindSiteId", null);
		return user(u);
	}

	private JSONObject getEngineersByServiceID(StubServer.Request r) {
		Integer siteId = r.num("companyid");
		JSONArray list = new JSONArray();
		for (JSONObject u : store.users.values()) {
			if (siteId != null && siteId.equals(u.getInteger("bindSiteId"))) {
				JSONObject engineer = (JSONObject) u.clone();
				engineer.remove("pwd");
				list.add(engineer);
			}
		}
		if (list.isEmpty()) {
			return StubServer.reply(100, "该网点还没有工程师");
		}
		JSONObject json = StubServer.reply(200, "获取成功");
		json.put("userinfos", list);
		return json;
	}

	private JSONObject getDeviceDic(StubServer.Request r) {
		String parent = r.get("parentid") == null ? "0" : r.get("parentid");
		JSONArray list = new JSONArray();
		for (JSONObject d : store.deviceDic) {
			if (parent.equals(d.getString("dic_parentid"))) {
				list.add(d);
			}
		}
		return StubServer.reply(200, list);
	}

	private JSONObject getServerShareQRCode(StubServer.Request r) {
		JSONObject s = r.num("serverid") == null ? null : store.site(r.num("serverid"));
		if (s == null) {
			return StubServer.reply(100, "网点不存在");
		}
		return StubServer.reply(200, store.qrCode("share-site" + s.getInteger("id") + ".png",
				s.getString("servicename") + " 邀请码:" + s.getString("inviteCode")));
	}

	private JSONObject feedback(StubServer.Request r) {
		if (r.get("content") == null) {
			return StubServer.reply(100, "请输入反馈内容");
		}
		JSONObject f = new JSONObject(true);
		f.put("userid", r.get("userid"));
		f.put("os", r.get("os"));
		f.put("type", r.get("type"));
		f.put("content", r.get("content"));
		f.put("createtime", System.currentTimeMillis());
		store.feedback.add(f);
		return StubServer.reply(200, "感谢您的反馈");
	}

	/** Its own shape: success "200"/"100", msg, Version, VersionName, appDesc, appPath. */
	private JSONObject requestApp(StubServer.Request r) {
		JSONObject json = new JSONObject(true);
		if (!"com.lantevel.kuaixiu".equals(r.get("appName"))) {
			json.put("success", "100");
			json.put("msg", "没有找到该应用");
			return json;
		}
		if (store.update.isEmpty()) {
			json.put("success", "100");
			json.put("msg", "暂无可用的更新");
			return json;
		}
		json.put("success", "200");
		json.put("msg", "获取成功");
		json.putAll(store.update);
		return json;
	}
}
