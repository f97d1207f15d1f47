package dk.sybemex.s52.presentation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The user visible texts of this package, read from messages.properties beside it. A missing key
 * is shown as !key!.
 */
public class Messages {
	private static final String BUNDLE_NAME = "dk.sybemex.s52.presentation.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
