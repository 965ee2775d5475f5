/*
 * Checks and extracts mainland-style mobile numbers: exactly 11 digits, a leading 1 and a second
 * digit of 3, 5 or 8.
 */
package com.aldalia.songli.personal;

import android.text.TextUtils;

public class MobileUnits
{

	/**
	 * 判断手机号是否合法
	 */
	public static boolean isMobileNO(String mobiles)
	{
		String telRegex = "[1][358]\\d{9}";
		
		return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
	}

	/**
	 * 提取输入的号码
	 */
	public static String getMobile(String str)
	{

		// The input must not be null. Anything shorter than 11 characters gives null.
		if (str.length() < 11)
			str = null;
		else
		{
			if (str.charAt(0) == '+')
			{
				// A leading '+' drops the first three characters, so a 14-character number with a
				// two-digit prefix becomes 11 characters before it is validated.
				str = str.substring(3);
				if (str.length() < 11)
				{
					str = null;
					return str;
				}
			}

			// The result is the input itself when it passes, and null when it does not.
			if (str.charAt(0) != '1')
				str = null;
			else if (!isMobileNO(str))
				str = null;
		}
		return str;

	}

}
