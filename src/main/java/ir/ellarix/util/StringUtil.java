/*
 * Formats strings with Latin digits, hashes text with SHA-1 to hex, and swaps ASCII digits for
 * Persian ones.
 */
package ir.ellarix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtil {

	/**
	 * String.format with Latin digits whatever the device's language, as queries need.
	 */
	public static String format(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}

	/**
	 * @return the SHA-1 of the UTF-8 text in lower case hex
	 */
	public static String SHA1(String text) {
		try {
			// SHA-1 gives 20 bytes, so the hex string is always 40 characters.
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format(Locale.ENGLISH, "%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1 and UTF-8, so these are wrapped as unchecked
			// exceptions.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replaces the digits 0-9 with the Persian digits.
	 */
	public static String convertEnNumToFa(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			if (chars[i] >= '0' && chars[i] <= '9')
				chars[i] = (char) ('\u06F0' + chars[i] - '0');
		return new String(chars);
	}
}
