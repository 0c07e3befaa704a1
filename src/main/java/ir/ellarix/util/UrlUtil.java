/*
 * Joins the message service's base address with fixed endpoint names.
 */
package ir.ellarix.util;

/**
 * Addresses of the message service. The base comes from the system property
 * "ellarix.message.url" and must end with a slash.
 */
public class UrlUtil {

	/**
	 * Used only when the system property is unset.
	 */
	private static final String DEFAULT_MESSAGE_URL = "https://messages.ellarix.example/message/";

	private static String getBaseUrl() {
		// Read on every call, so a property set later changes all the addresses that follow.
		return System.getProperty("ellarix.message.url", DEFAULT_MESSAGE_URL);
	}

	/** Messages: GET lists a category's page, POST sends a new message. */
	public static String getContentUrl() {
		return getBaseUrl() + "content";
	}

	/** Activity: GET gives a page's like, dislike and share counts, POST sends the activity logs. */
	public static String getActivityUrl() {
		return getBaseUrl() + "activity";
	}

	/** Changes: GET lists the deleted ids and the changed messages. */
	public static String getChangedUrl() {
		return getBaseUrl() + "changed";
	}
}
