/*
 * Static string helpers: masking of 11-character numbers, regex checks for phone, email,
 * digit-only and alphanumeric input, parsing of a packed phone field into an indexed map, random
 * digit codes and per-character padding. Each regex check writes the shared static reg before
 * matching and throws NullPointerException on null input.
 */
package com.lantevel.kuaixiu.utils.common;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class StrUtils {
	private static String reg;

	/**
	 * 隐藏手机号中间四位
	 */
	public static String encryptionPhoneNumber(String phoneNumber) {
		String temp = null;
		// Only 11-character input is masked; anything else, null included, returns null. Example:
		// "13812345678" gives "138****5678".
		if (phoneNumber!=null&&phoneNumber.length() == 11) {
			String top = phoneNumber.substring(0, 3);
			String medium = "****";
			String below = phoneNumber.substring(7, phoneNumber.length());

			temp = top + medium + below;
		}
		return temp;
	}

	/**
	 * 隐藏固定电话第四至六位
	 */
	public static String encryptionTelNumber(String telNumber) {
		String temp = null;
		// Hides indices 3 to 5, so "01012345678" gives "010***45678".
		if (telNumber!=null&&telNumber.length() == 11) {
			String top = telNumber.substring(0, 3);
			String medium = "***";
			String below = telNumber.substring(6, telNumber.length());

			temp = top + medium + below;
		}
		return temp;
	}

	public static boolean isStrNull(String str) {
		// The literal text "null" counts as empty too.
		if (str == null || "".equals(str) || str.equals("null")) {
			return true;
		}

		return false;
	}

	/**
	 * 判断是否为固定电话或手机号码
	 */
	public static boolean isTelephoneNumber(String number) {
		reg = "^(1[3|4|5|8][0-9]\\d{8})|((0(10|2[1-9]|[3-9]\\d{2}))?[1-9]\\d{6,7})|(\\d{8})$";
		return number.matches(reg);
	}

	/**
	 * 判断是否为合法的邮箱
	 */
	public static boolean isEmail(String email) {
		reg = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
		return email.matches(reg);
	}
	
	/**
	 * 判断是否为纯数字
	 */
	public static boolean isNumber(String value) {
		reg = "^[0-9]+$";
		return value.matches(reg);
	}
	
	/**
	 * 判断是否只含英文字母或数字
	 */
	public static boolean isEnglishCharacter(String value) {
		reg = "^[A-Za-z0-9]+$";
		return value.matches(reg);
	}
	
	/**
	 * 分割保存的电话字段
	 * 
	 * @param _phoneField
	 *            以";"分隔的电话字段
	 * @return 返回包含电话号码、优先级和access的Map
	 */
	public static Map<String, Object> PhoneSplit(String _phoneField) {
		String number = null;
		int priority = 0;
		String access = null;

		Map<String, Object> map = new HashMap<String, Object>();
		// Each ";"-separated record must split on "_" into at least three parts with an integer
		// second part, else this throws; the first and last characters of the third part are
		// dropped. Example: "110_1_(all)" gives number0="110", priority0=1, access0="all".
		String[] arrPhones = _phoneField.split(";");
		for (int i = 0; i < arrPhones.length; i++) {
			String[] phoneField = arrPhones[i].split("_");

			number = phoneField[0];
			priority = Integer.parseInt(phoneField[1]);
			access = phoneField[2].substring(1, phoneField[2].length() - 1);

			map.put("number" + i, number);
			map.put("priority" + i, priority);
			map.put("access" + i, access);
		}

		return map;
	}

	/**
	 * 产生随机数字串
	 * 
	 * @param randomLength
	 *            随机码的长度
	 * @return String 类型的随机码
	 */
	public static String getRandomCode(int randomLength) {
		String token = ""; // 接收随机码

		SecureRandom random = new SecureRandom();
		for (int i = 0; i < randomLength; i++) {
			// Each position is an independent digit from 0 to 9, so a length of zero or less
			// returns an empty string.
			int chara = random.nextInt(10);
			token += chara;
		}
		return token;
	}

	/**
	 * 在每个字符后追加指定字符串
	 * 
	 * @param str
	 *            原字符串
	 * @param addStr
	 *            追加的字符串
	 * @return String
	 */
	public static String addStr(String str, String addStr) {
		StringBuffer buffer = new StringBuffer();
		// Splitting on the empty pattern yields single characters, and addStr is appended after
		// each one, including the last.
		String[] strs = str.split("");
		for (int i = 0; i < strs.length; i++) {
			buffer.append(strs[i]);
			buffer.append(addStr);
		}

		return buffer.toString();
	}

}
