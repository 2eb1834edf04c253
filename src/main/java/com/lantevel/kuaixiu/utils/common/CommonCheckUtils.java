package com.lantevel.kuaixiu.utils.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Checks of form fields. A failed check marks the field with an error text and returns false.
 * The constructor only keeps the context: it is also called in field initialisers.
 */
public class CommonCheckUtils {
	private static final String MOBILE = "^1[3-9]\\d{9}$";
	private static final String CHINESE = "^[\\u4e00-\\u9fa5]+$";

	private Context mContext;

	public CommonCheckUtils(Context context) {
		mContext = context;
	}

	/** The field's text, trimmed; never null. */
	public static String getEditTextValue(EditText et) {
		return et.getText() == null ? "" : et.getText().toString().trim();
	}

	public static boolean isChineseName(String name) {
		return name != null && name.matches(CHINESE);
	}

	/** True when the field holds a mobile number. */
	public boolean isMobile(EditText et) {
		String phone = getEditTextValue(et);
		if (TextUtils.isEmpty(phone)) {
			et.setError("手机号不能为空");
			return false;
		}
		if (!phone.matches(MOBILE)) {
			et.setError("请输入正确的手机号");
			return false;
		}
		return true;
	}

	/** True when the field is filled; otherwise it shows msg. */
	public boolean isNull(EditText et, String msg) {
		if (TextUtils.isEmpty(getEditTextValue(et))) {
			et.setError(msg);
			return false;
		}
		return true;
	}

	/** True when the password is filled and the repeat matches it. */
	public boolean isPassWordCheck(EditText pwd, EditText repeat) {
		if (!isNull(pwd, "密码不能为空") || !isNull(repeat, "请再次输入密码")) {
			return false;
		}
		if (!getEditTextValue(pwd).equals(getEditTextValue(repeat))) {
			repeat.setError("两次输入的密码不一致");
			return false;
		}
		return true;
	}

	/** True when the field holds a name of Chinese characters. */
	public boolean isChineseEditText(EditText et) {
		if (!isNull(et, "姓名不能为空")) {
			return false;
		}
		if (!isChineseName(getEditTextValue(et))) {
			et.setError("请输入中文姓名");
			return false;
		}
		return true;
	}

	/** True when value is not empty; otherwise the field shows msg. */
	public boolean isStringNull(EditText et, String value, String msg) {
		if (TextUtils.isEmpty(value)) {
			et.setError(msg);
			return false;
		}
		return true;
	}
}
