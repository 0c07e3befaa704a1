/*
 * Two kinds of post, LINK and TWEET, sent with vote and comment requests.
 */
package ir.jalnolin.app.api.enums;

public enum PostType {
	LINK, TWEET
}
