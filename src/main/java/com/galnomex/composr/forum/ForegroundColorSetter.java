/*
 * Judges whether a "#rrggbb" color is light from its summed channels.
 */
package com.galnomex.composr.forum;

public class ForegroundColorSetter
{
	public static boolean isLightColor(String color)
	{
		if (color == null)
		{
			return false;
		}
		else if (!color.contains("#"))
		{
			return false;
		}
		else if (color.length() != 7)
		{
			return false;
		}
		int r = Integer.valueOf(color.substring(1, 3), 16);
		int g = Integer.valueOf(color.substring(3, 5), 16);
		int b = Integer.valueOf(color.substring(5, 7), 16);
		//approximation for get color brightness
		if ((r + g + b) > 382)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
