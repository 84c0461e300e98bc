// Stand-in for the management server's localized string look-up.
package com.ibm.usmi.console.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BaseLocalizedStringFetcher {

	// The key's text from the named bundle, formatted with args when given; the default when missing
	public static String getString(ClassLoader loader, String key, String bundleName, Locale locale,
			Object[] args, String defaultText) {
		try {
			String text = ResourceBundle.getBundle(bundleName, locale, loader).getString(key);
			return args == null ? text : MessageFormat.format(text, args);
		} catch (MissingResourceException e) {
			return defaultText;
		}
	}
}
