/*
 * Converts numeric strings for display, and null or the text "null" yields "0".
 */
package com.mivavio.fishinmobile.utils;

import java.text.DecimalFormat;

public class Rounding {

	public static String removeStringDecimalPart(String str) {
		if (str != null && !str.equals("null")) {
			if (str.indexOf(".") != -1) {
				// Truncates rather than rounds: "12.9" gives "12" and "-3.7" gives "-3".
				str = str.substring(0, str.indexOf("."));
			}
		} else
			return "0";
		return str;
	}
	
	
	public static String roundToDecimalPlaces(String value, int n) {

		if (value != null && !value.equals("null")) {
			
			// n '#' digits after the point, e.g. n=2 gives "#.##", so 3.14159 prints "3.14" and
			// 2.5 prints "2.5" without a trailing zero.
			DecimalFormat format = n == 0 ? new DecimalFormat("#") : new DecimalFormat("#."+new String(new char[n]).replace("\0", "#"));
		
			Double dbl = 0.00;
			try {
				dbl = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				// Text that cannot be parsed is formatted as 0.
				dbl = 0.00;
			}
			String returnVal = format.format(dbl);
			return returnVal;
		} else {
			return "0";
		}
	}

}
