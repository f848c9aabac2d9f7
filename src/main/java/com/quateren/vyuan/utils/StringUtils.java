/*
 * Independent string helpers with no shared state. They cover Base64 encoding, an emptiness test
 * that also treats "null" as empty, and a display length in which multibyte characters count as
 * two. They also drop an array's first item, look up resource strings, cap unread counts at "99+",
 * format numbers to two decimals, and turn key or motion action codes into readable names for
 * logging.
 */
package com.quateren.vyuan.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quateren.vyuan.app.MyApp;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class StringUtils {
	public static String base64Encode(String src) {
		// getBytes() uses the platform default charset, and Base64.DEFAULT adds line terminators
		// to the output.
		return Base64.encodeToString(src.getBytes(), Base64.DEFAULT);
	}

	public static boolean isEmpty(String string) {
		// " " and "NULL" both count as empty, but " null " does not, because the "null" test is
		// not trimmed.
		return string == null || "".equals(string.trim())
				|| "null".equalsIgnoreCase(string);
	}

	/**
	 * 
	 * 函数名称 : getChineseLength
	 * 功能描述 : 多字节字符按两个字符计算，单字节字符按一个字符计算，然后返回总共的字符数
	 * 
	 * @param c
	 *            ： 需要确认长度的原始字符串
	 * @param charset
	 *            ： 字符编码的类型
	 * @return 计算过的字符串总长度，出错时为0
	 */
	public static int getChineseLength(String c, String charset) {
		// The method walks the encoded bytes, using each lead byte's high nibble to decide how far
		// to step and whether to count 1 or 2. For "a中" in UTF-8, 0x61 adds 1 and the sequence E4
		// B8 AD steps 3 bytes and adds 2, giving 3.
		int result = 0;
		byte[] byteValue;

		try {
			int len = 0, count = 0;
			byteValue = c.getBytes(charset);
			// byteValue[0] is read before the length check, so an empty or null string throws
			// inside the try and the method returns 0.
			do {
				// high nibble of the current byte
				short highNibble = (short) (byteValue[len] & 0xF0);

				if (highNibble >= 0xB0) {
					if (highNibble < 0xC0) {
						len += 2; // Follow byte rule, move forward 2 bytes.
						count += 2;
					}
					// 0xC0 and 0xD0 start a 2-byte sequence
					else if ((highNibble == 0xC0) || (highNibble == 0xD0)) {
						len += 2;
						count += 2;
					}
					// Starting byte detection rule with 1110xxx.
					else if (highNibble == 0xE0) {
						len += 3; // Move forward 3 bytes
						count += 2;
					}
					// Starting byte detection rule with 11110xx.
					else if (highNibble == 0xF0) {
						// For 0xF0 lead bytes, the low nibble picks a step of 4, 5 or 6 bytes;
						// each case counts 2.
						short lowNibble = (short) (byteValue[len] & 0x0F);
						if (lowNibble == 0) {
							len += 4; // Move forward 4 bytes
							count += 2;
						} else if (lowNibble > 0 && lowNibble < 12) {
							len += 5; // Move forward 5 bytes
							count += 2;
						} else if (lowNibble > 11) {
							len += 6; // Move forward 6 bytes
							count += 2;
						}
					}
				} else {
					len += 1; // Other rule, move forward 1 bytes
					count += 1;
				}
			} while (len <= (byteValue.length - 1));
			result = count;
		} catch (UnsupportedEncodingException e1) {
		} catch (Exception e) {
		}
		return result;
	}

	public static int getChineseLength(String c) {
		return getChineseLength(c, "UTF-8");
	}

	public static String[] removeFirstItem(String[] str) {
		// A null or empty input gives an empty array. Otherwise {"a","b","c"} becomes {"b","c"}.
		if (str == null || str.length == 0)
			return new String[0];
		String[] newArr = new String[str.length - 1];
		System.arraycopy(str, 1, newArr, 0, newArr.length);
		return newArr;
	}

	public static String getString(int key) {
		return MyApp.appContext.getString(key);
	}

	public static String getNonNullString(String value) {
		// Only null and "" are mapped to ""; unlike isEmpty, "null" and whitespace pass through.
		if (TextUtils.isEmpty(value)) {
			return "";
		} else {
			return value;
		}
	}

	public static String getKeyEventAction(int actionCode) {
		String result = "actionCode = " + actionCode;
		switch (actionCode) {
		case KeyEvent.ACTION_DOWN:
			result = "ACTION_DOWN";
			break;
		case KeyEvent.ACTION_UP:
			result = "ACTION_UP";
			break;
		case KeyEvent.ACTION_MULTIPLE:
			result = "ACTION_MULTIPLE";
			break;
		}
		return result;
	}

	/**
	 * 
	 * 函数介绍 : 如果string的最后一个字符为 换行，则将其去掉.
	 * 
	 * @param str
	 * @return String
	 */
	public static String replaceLastWrap(String str) {
		// Only one trailing '\n' is removed, so "a\n\n" becomes "a\n".
		if (!TextUtils.isEmpty(str) && str.charAt(str.length() - 1) == '\n') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * 
	 * 函数介绍：根据未读数量，判断是否加入＋号。
	 * 
	 * @param count
	 * @return String
	 */
	public static String getUnReadCount(int count) {
		// 100 gives "99+" and 99 gives "99"; negative counts pass through as digits.
		return count > 99 ? "99+" : String.valueOf(count);
	}

	/**
	 * 函数介绍：获取谁看了我的未读数量
	 * 
	 * @param count
	 * @return String
	 */
	public static String getUnReadLookMe(int count) {
		return count > 99 ? "99+" : String.valueOf(count);
	}

	public static String formatDecimalNumber(double d) {

		// The output has exactly two decimals, e.g. 3.456 gives "3.46", using the default locale's
		// separator.
		return new DecimalFormat("0.00").format(d);
	}

	public static String getEventAction(int action) {
		// Unrecognised actions return just the number, while known ones add the name, e.g. 0 gives
		// "ACTION_DOWN:0".
		String result = String.valueOf(action);
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
			result = "ACTION_CANCEL:" + action;
			break;
		case MotionEvent.ACTION_DOWN:
			result = "ACTION_DOWN:" + action;
			break;
		case MotionEvent.ACTION_MOVE:
			result = "ACTION_MOVE:" + action;
			break;
		case MotionEvent.ACTION_UP:
			result = "ACTION_UP:" + action;
			break;
		default:
			break;
		}
		return result;
	}

}
