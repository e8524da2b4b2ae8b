/*
 * Validates user-entered strings against a format rule chosen by `Type`. `valid` sends PERSON_ID
 * to `checkPersonID`, which checks the length, a two-digit region prefix, a leap-year-aware date
 * pattern and, for 18-character IDs, a check character. Every other type is matched against one
 * regex from `getRegular`. No state is kept, and patterns are compiled again on each call.
 */
package com.drateto.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputCheck {

	public static enum Type { // 共用type
		PERSON_ID,
		USER_ID,
		PASSWORD,
		EMAIL,
		USER_NAME,
		MOBILE
	}

	/**
	 * 驗證是否符合規則
	 */
	public boolean valid(Type type, String source) {
		if (Type.PERSON_ID == type) { // 當驗證身分證字號時，再深層驗證
			return checkPersonID(source);
		}
		// PERSON_ID has no case in getRegular, so it must be handled by the branch above before
		// this point.
		String regular = getRegular(type);
		Pattern pattern = Pattern.compile(regular);
		Matcher matcher = pattern.matcher(source);
		// matches() requires the whole source to match, so the EMAIL pattern still rejects
		// trailing text even without a closing $.
		return matcher.matches();
	}

	/**
	 * 依據type獲取Regular Expression
	 */
	private String getRegular(Type type) {
		String regular = null;
		switch (type) {
			case USER_ID:
				// 驗證user_id格式，3~19個字元
				regular = "^[A-Za-z_0-9\\u0391-\\uffe5]{3,19}$";
				break;
			case PASSWORD:
				// 驗證Password格式，須為英數字組合
				regular = "^([a-zA-Z]+\\d+|\\d+[a-zA-Z]+)[a-zA-Z0-9]*$";
				break;
			case EMAIL:
				// 驗證Email格式
				regular = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
				break;
			case USER_NAME:
				// 驗證User_name格式，2~10個字內，不得為特殊字元；rule:2~10 and not to special characters
				regular = "^[a-z\u0391-\uffe5][a-z0-9\u0391-\uffe5]{1,9}$";
				break;
			case MOBILE:
				// 驗證手機格式
				regular = "^\\d{11}$";
				break;
		}
		return regular;
	}

	/**
	 * 身分證號業界規則
	 */
	private boolean checkPersonID(String idcard) {
		int length = idcard.length();
		// Checking the length first keeps substring(0, 2), and the later year substrings, inside
		// the string.
		if (length != 15 && length != 18) { // 15位舊式身分證號 or 18位新式身分證號
			return false;
		}
		// Only the code column is compared; the place names play no part in validation.
		final String[][] area = { { "11", "北京" }, { "12", "天津" },
				{ "13", "河北" }, { "14", "山西" }, { "15", "內蒙古" },
				{ "21", "遼寧" }, { "22", "吉林" }, { "23", "黑龍江" },
				{ "31", "上海" }, { "32", "江蘇" }, { "33", "浙江" },
				{ "34", "安徽" }, { "35", "福建" }, { "36", "江西" },
				{ "37", "山東" }, { "41", "河南" }, { "42", "湖北" },
				{ "43", "湖南" }, { "44", "廣東" }, { "45", "廣西" },
				{ "46", "海南" }, { "50", "重慶" }, { "51", "四川" },
				{ "52", "貴州" }, { "53", "雲南" }, { "54", "西藏" },
				{ "61", "陝西" }, { "62", "甘肅" }, { "63", "青海" },
				{ "64", "寧夏" }, { "65", "新疆" }, { "71", "台灣" },
				{ "81", "香港" }, { "82", "澳門" }, { "91", "國外" } };
		boolean isAreaValid = false;
		String areaCode = idcard.substring(0, 2);
		for (int i = 0; i < area.length; i++) {
			if (area[i][0].equals(areaCode)) {
				isAreaValid = true;
				break;
			}
		}
		if (!isAreaValid) {
			return false;
		}
		String regularExpression;
		int year;
		if (length == 15) { // 驗證15碼身分證格式
			// The two-digit year is read from positions 6 and 7 and placed in the 1900s, so "85"
			// becomes 1985.
			year = Integer.parseInt(idcard.substring(6, 8)) + 1900;
			// Leap years select the pattern that allows February 29. For example, 1900 is
			// divisible by 100 but not by 400, so 0229 is rejected for that year.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) { // 判斷年份為閏年
				// The pattern is a six-digit region starting with 1 to 9, a two-digit year, MMDD,
				// and a three-digit sequence.
				regularExpression = "^[1-9][0-9]{5}[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|3[0-1])|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|[1-2][0-9]))[0-9]{3}$";
			} else {
				regularExpression = "^[1-9][0-9]{5}[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|3[0-1])|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|1[0-9]|2[0-8]))[0-9]{3}$";
			}
			// 驗證15碼身分證格式
			Pattern pattern = Pattern.compile(regularExpression);
			Matcher matcher = pattern.matcher(idcard);
			return matcher.matches();
		} else { // 驗證18碼身分證格式
			year = Integer.parseInt(idcard.substring(6, 10));
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) { // 判斷年份為閏年
				// The 18-character form adds a 19xx or 20xx year and a final check character that
				// is a digit or X/x.
				regularExpression = "^[1-9][0-9]{5}(19|20)[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|3[0-1])|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|[1-2][0-9]))[0-9]{3}[0-9Xx]$";
			} else {
				regularExpression = "^[1-9][0-9]{5}(19|20)[0-9]{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2][0-9]|3[0-1])|(04|06|09|11)(0[1-9]|[1-2][0-9]|30)|02(0[1-9]|1[0-9]|2[0-8]))[0-9]{3}[0-9Xx]$";
			}
			// 驗證18碼身分證格式
			Pattern pattern = Pattern.compile(regularExpression);
			Matcher matcher = pattern.matcher(idcard);
			boolean ans = matcher.matches();
			if (ans) { // 格式正確時再驗證校驗碼
				// 轉換成字元
				char[] idchar = idcard.toCharArray();
				int[] id = new int[idchar.length];
				for (int i = 0; i < idchar.length; i++) {
					// Subtracting 48, the code of '0', turns digit characters into values; index
					// 17, which may be 'X', is never used in S.
					id[i] = idchar[i] - 48;
				}
				// 照公式計算到S
				int S = (id[0] + id[10]) * 7 + (id[1] + id[11]) * 9
						+ (id[2] + id[12]) * 10 + (id[3] + id[13]) * 5
						+ (id[4] + id[14]) * 8 + (id[5] + id[15]) * 4
						+ (id[6] + id[16]) * 2 + id[7] * 1 + id[8] * 6
						+ id[9] * 3;
				// 依照S去求校驗碼Y
				int Y = S % 11;
				// 依照Y的公式去求校驗碼M
				String JYM = "10X98765432"; // 校驗碼
				// Y is in the range 0 to 10 and indexes JYM, so Y=0 gives "1" and Y=2 gives "X";
				// equalsIgnoreCase then also accepts a lowercase x.
				String M = JYM.substring(Y, Y + 1); // 求出M
				// 判斷校驗碼和身分證號碼尾數是否相等
				return M.equalsIgnoreCase(String.valueOf(idchar[17]));
			} else {
				return false;
			}
		}
	}

}
