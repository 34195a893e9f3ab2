package com.mivavio.fishinmobile.utils;

import java.util.regex.Pattern;

/**
 * Checks that a string looks like an email address: local part, "@", and a domain with at least
 * one dot.
 */
public class EmailPatternMatcher {
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"[a-zA-Z0-9+._%\\-]{1,256}" +
			"@" +
			"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
			"(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
}
