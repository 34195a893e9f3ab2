package com.mivavio.fishinmobile.utils;

import com.mivavio.fishinmobile.BuildConfig;

/**
 * The running app's version, sent with every request. LoginActivity replaces the build values
 * with the installed package's.
 */
public class Constants {
	public static int APPLICATION_VERSION_CODE = BuildConfig.VERSION_CODE;
	public static String APPLICATION_VERSION_NAME = BuildConfig.VERSION_NAME;
}
