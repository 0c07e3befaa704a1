/*
 * Holds the server settings as constants: the app, client and push sender keys, the device id sent
 * with every post, and each API address. Every address is BASE_URL followed by "api/v3/" and an
 * endpoint name, e.g. the default base plus "api/v3/linkList". Client appends its query strings to
 * these.
 */
package ir.jalnolin.app.api;

import android.content.Context;

import ir.ellarix.util.AppUtil;

public class Urls {
	public static final String APP_KEY="YOUR_APP_KEY";
	public static final String CLIENT_KEY="YOUR_CLIENT_KEY";
	public static final String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
	public static final String DEVICE_ID="3";

	/**
	 * Read once, when the class is first loaded: the "jalnolin.base.url" system property replaces
	 * the default base. Setting it any later has no effect. An override must end in "/", since
	 * names are joined without a separator.
	 */
	public static final String BASE_URL=System.getProperty("jalnolin.base.url", "https://www.social-app.example/");
	public static final String API_VERSION="api/v3/";
	public static final String API_URL=BASE_URL+API_VERSION;
	public static final String GCM_REGISTER_ADDRESS ="http://push.example/api/register";
	/**
	 * The address ends in "&" so more name=value pairs can follow directly.
	 */
	public static final String GCM_UNREGISTER_ADDRESS ="http://push.example/api/delete_registration?_method=DELETE&";
	public static final String MEDIA_UPLOAD_ADDRESS="/mobileapp.php?user=";
	
	public static final String LINK_LIST=API_URL+"linkList";
	public static final String LINK_VIEW=API_URL+"linkView";
	public static final String LINK_COMMENT_LIST=API_URL+"linkListComment";
	public static final String LINK_INSERT_VOTE=API_URL+"linkVote";
	public static final String TWITE_INSERT_VOTE=API_URL+"twittVote";
	public static final String LINK_INSERT=API_URL+"insert";
	public static final String TWITE_INSERT=API_URL+"insertTwitt";
	public static final String EVENT_LIST=API_URL+"events";
	public static final String EVENT_LIST_CLEAR=API_URL+"markEvent";
	public static final String SUBJECT_LIST=API_URL+"subjectList";
	public static final String GROUP_LIST=API_URL+"groupList";
	public static final String GROUP_JOIN=API_URL+"groupJoin";
	public static final String GROUP_LEAVE=API_URL+"groupLeave";
	public static final String LINK_INSERT_COMMENT=API_URL+"insertLinkComment";
	public static final String TWITE_LIST=API_URL+"twittList";
	public static final String TWITE_COMMENT_LIST=API_URL+"twittListComment";
	public static final String TWITE_INSERT_COMMENT=API_URL+"insertTwittComment";
	public static final String LINK_INSERT_COMMENT_VOTE=API_URL+"linkCommentVote";
	public static final String TWITE_INSERT_COMMENT_VOTE=API_URL+"twittCommentVote";
	public static final String PROFILE=API_URL+"profileData";
	public static final String PROFILE_CHANGE_TEXT=API_URL+"updateUserText";
	public static final String PROFILE_USER=API_URL+"profile";
	public static final String PROFILE_LOGIN=API_URL+"authNativeApp";
	public static final String LOGIN=API_URL+"authApp";
	/**
	 * The trailing slash means Client's query lands after "upload/".
	 */
	public static final String UPLOAD_MEDIA=API_URL+"upload/";
	public static final String STREAM=API_URL+"curentStream";
	public static final String FRIEND_FOLLOW=API_URL+"userFollow";
	public static final String FRIEND_UNFOLLOW=API_URL+"userUnFollow";


	/**
	 * Gives "JALNOLIN APP " followed by the version name and version number from AppUtil,
	 * separated by a space.
	 */
	public static String getUserAgent(Context con){
		return "JALNOLIN APP "+ AppUtil.getAppVersionName(con)+" "+ AppUtil.getAppVersion(con);
	}
}
