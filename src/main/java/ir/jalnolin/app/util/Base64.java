/*
 * Wraps android.util.Base64 with NO_WRAP, so encode returns a single line with no newlines, and
 * decode takes the same form.
 */
package ir.jalnolin.app.util;

/**
 * Standard Base64 on one line (no wrapping), over android.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] input) {
		return android.util.Base64.encodeToString(input, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] input) {
		return android.util.Base64.decode(input, android.util.Base64.NO_WRAP);
	}
}
