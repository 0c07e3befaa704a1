/*
 * Turns web URLs, hashtags and @mentions in a TextView into links; hashtags use the LINK or TWEET
 * scheme depending on the post type, and mentions always use PROFILE.
 */
package ir.jalnolin.app.util;

import android.text.util.Linkify;
import android.widget.TextView;

import ir.jalnolin.app.api.enums.PostType;

import java.util.regex.Pattern;

public class TagUtil {
	
	public static final String TAG_ATSIGN = "(\\s+|^)(@)\\S+";
	public static final String PROFILE = "ir.jalnolin.app.profile://username/";
	public static final String TAG_SHARP = "(\\s+|^)(#)\\S+";
	public static final String LINK = "ir.jalnolin.app.tag://link/";
	public static final String TWEET = "ir.jalnolin.app.tag://tweet/";

	public static void linkifyTextView(TextView tv, PostType postType){
		Linkify.addLinks(tv, Linkify.WEB_URLS);
		if(postType == PostType.LINK)
			Linkify.addLinks(tv, Pattern.compile(TAG_SHARP, Pattern.MULTILINE), LINK);
		else if(postType == PostType.TWEET)
			Linkify.addLinks(tv, Pattern.compile(TAG_SHARP, Pattern.MULTILINE), TWEET);
		// Any other post type gets only URL and mention links; each link target is the scheme
		// string followed by the matched text.
		Linkify.addLinks(tv, Pattern.compile(TAG_ATSIGN, Pattern.MULTILINE), PROFILE);
	}

}
