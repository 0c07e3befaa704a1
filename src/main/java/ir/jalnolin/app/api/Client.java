/*
 * Wraps every call the app makes to the social server: each public method builds a query string,
 * and for writes a form map, then hands the URL to the shared AQuery instance from
 * GlobalApplication along with the caller's AjaxCallback, so results arrive asynchronously in that
 * callback. Addresses come from Urls and all pass through addParamsToUrl. The signed-in user's key
 * comes either from the caller or from UserProfile.getKey, and reads add it only when it is
 * non-null. No state is kept between calls.
 */
package ir.jalnolin.app.api;

import android.content.Context;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import ir.jalnolin.app.GlobalApplication;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.model.Group;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.api.model.Profile;
import ir.jalnolin.app.api.model.UploadComment;
import ir.jalnolin.app.api.model.UploadLink;
import ir.jalnolin.app.api.model.UploadTweet;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.util.pref.SettingPref;
import ir.ellarix.util.Logg;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class Client {
	
	public static void downloadLinksList(Context con,PostFilter postFilter,AjaxCallback<JSONArray> ajaxCallBack){
		// PostFilter supplies the whole query, so paging and filtering rules live there rather
		// than here.
		RequestParams params=postFilter.getLinkparams(con);
		Logg.i("download links list: "+Urls.LINK_LIST+"?"+params.toString());
		String url=Urls.LINK_LIST;
		url=addParamsToUrl(params,url);
		// -1 is passed as the cache expiry, the same value getUserProfileDetail uses when
		// SettingPref asks for a cleared profile cache.
		GlobalApplication.getAQuery().ajax(url, JSONArray.class,-1, ajaxCallBack);
	}
	
	public static void downloadLink(Context con,int postId,AjaxCallback<JSONObject> ajaxCallback){
		RequestParams params=new RequestParams();
		params.put("id",postId+"");
		params.put("show_audio","!");
		// A random number, possibly negative, gives each call a different URL; the same pattern
		// recurs in the methods below.
		params.put("rand",new Random().nextInt()+"");
		String key=UserProfile.getKey(con);
		if(key!=null)
			params.put("key",key);
		String url=Urls.LINK_VIEW;
		url=addParamsToUrl(params,url);
		
		// 60000 is the cache expiry argument in milliseconds, not a network timeout.
		GlobalApplication.getAQuery().ajax(url, JSONObject.class,60000, ajaxCallback);
	}
	
	public static void downloadComments(Context con,PostType type,int postId,AjaxCallback<JSONArray> jsonListCallback){
		RequestParams params=new RequestParams();
		params.put("id",postId+"");
		params.put("rand",new Random().nextInt()+"");
		String key=UserProfile.getKey(con);
		if(key!=null)
			params.put("key",key);
		String url="";
		// LINK and TWEET pick their own comment lists.
		switch (type) {
		case LINK:
			url=Urls.LINK_COMMENT_LIST;
			break;
		case TWEET:
			url=Urls.TWITE_COMMENT_LIST;
			break;
		default:
			break;
		}
		
		url=addParamsToUrl(params,url);
		GlobalApplication.getAQuery().ajax(url, JSONArray.class, jsonListCallback);
	}

	/**
	 * The key and id travel in the query while the comment fields go as a POST form, because
	 * AQuery posts whenever a params map is given. Note that the query id is the parent id, not
	 * the post id. Any type other than LINK goes to the tweet endpoint with a "[twitt_id]" field.
	 * Every form name is the model's prefix plus a bracketed field, e.g. prefix + "[text]".
	 */
	public static void postCommnet(Context con,UploadComment uploadComment,String key,AjaxCallback<JSONObject> ajaxCallback){
		Map<String,String> postParams=new HashMap<String,String>();
		RequestParams getParams=new RequestParams();
		String url;
		getParams.put("key",key);
		getParams.put("id",uploadComment.getParentId()+"");
		if(uploadComment.getPostType()==PostType.LINK){
			url=Urls.LINK_INSERT_COMMENT;
			postParams.put(uploadComment.getPostKeyPrefix()+"[link_id]",uploadComment.getPostId()+"");
		}
		else{
			url=Urls.TWITE_INSERT_COMMENT;
			postParams.put(uploadComment.getPostKeyPrefix()+"[twitt_id]",uploadComment.getPostId()+"");
		}
		postParams.put(uploadComment.getPostKeyPrefix()+"[text]",uploadComment.getText());
		postParams.put(uploadComment.getPostKeyPrefix()+"[device]",Urls.DEVICE_ID);
		postParams.put(uploadComment.getPostKeyPrefix()+"[parent_id]",uploadComment.getParentId());
		postParams.put(uploadComment.getPostKeyPrefix()+"[thread]",uploadComment.getThread());
		
		url=addParamsToUrl(getParams, url);
		GlobalApplication.getAQuery().ajax(url,postParams,
				JSONObject.class,
				ajaxCallback);
	}


	public static void downloadTweet(Context con,int id, AjaxCallback<JSONArray> ajaxCallback) {
		RequestParams params=new RequestParams();
		params.put("id", id+"");
		params.put("rand",new Random().nextInt()+"");
		String key=UserProfile.getKey(con);
		if(key!=null)
			params.put("key",key);
		Logg.i("download tweet : "+Urls.TWITE_LIST);
		String url=Urls.TWITE_LIST;
		url=addParamsToUrl(params,url);
		
		GlobalApplication.getAQuery().ajax(url, JSONArray.class, ajaxCallback);
		
	}

	public static void downloadTweetesList(Context con,PostFilter postFilter, String userName,AjaxCallback<JSONArray> ajaxCallback) {
		// The userName argument plays no part in the request; the filter alone shapes it.
		RequestParams params=postFilter.getTweetParams(con);
		Logg.i("download twitte list: "+Urls.TWITE_LIST+"?"+params.toString());
		String url=Urls.TWITE_LIST;
		url=addParamsToUrl(params,url);
		
		GlobalApplication.getAQuery().ajax(url, JSONArray.class, ajaxCallback);
	}


	public static void getProfileDetail(String userName,AjaxCallback<JSONObject> ajaxCallback) {
		RequestParams params=new RequestParams();
		// The app-wide key is sent here, not the user's key, so this lookup does not depend on a
		// sign-in.
		params.put("key", Urls.APP_KEY);
		params.put("user",userName);
		params.put("rand",new Random().nextInt()+"");
		String url=Urls.PROFILE_USER;
		url=addParamsToUrl(params, url);
		GlobalApplication.getAQuery().ajax(url, JSONObject.class, ajaxCallback);
	}
	
	public static void downloadHotTopicList(AjaxCallback<JSONArray> ajaxCallback) {
		GlobalApplication.getAQuery().ajax(Urls.SUBJECT_LIST, JSONArray.class, ajaxCallback);
	}

	public static void uploadMedia(Context con,File file, ProgressBar progress,AjaxCallback<JSONObject> ajaxCallback) {
 		FileEntity entity=new FileEntity(file,"*/*");
		String url,fileName;
		RequestParams params=new RequestParams();

		// addParamsToUrl encodes the name
		fileName=file.getName();
		params.put("qqfile",fileName);
		params.put("key",UserProfile.getKey(con));
		url=Urls.UPLOAD_MEDIA;
		url=addParamsToUrl(params, url);

		// Putting the entity under Constants.POST_ENTITY makes AQuery send it as the body instead
		// of form fields, and progress(progress) lets the bar follow the upload.
		GlobalApplication.getAQuery().progress(progress).ajax(url, Collections.<String, Object>singletonMap(Constants.POST_ENTITY, entity), JSONObject.class, ajaxCallback);
	}

	public static void downloadGroupList(Context con, int groupPage, boolean isTopGroup,AjaxCallback<String> jsonObjectCallback) {
		RequestParams params=new RequestParams();
		params.put("group_page",groupPage+"");
		// The flag switches between the top-groups list and the user's own groups, and the reply
		// comes back as a raw String.
		params.put("type",isTopGroup?"top_group":"my_group");
		params.put("rand",new Random().nextInt()+"");
		String key=UserProfile.getKey(con);
		if(key!=null){
			params.put("key",key);
			params.put("rand",new Random().nextInt()+"");
		}
		String url=Urls.GROUP_LIST;
		url=addParamsToUrl(params,url);
		
		GlobalApplication.getAQuery().ajax(url,String.class,jsonObjectCallback);
	}

	public static void changeGroupStatus(int groupId, String key, Group.MemberStatus memberStatus,AjaxCallback<JSONObject> callback) {
		RequestParams params=new RequestParams();
		params.put("id",groupId+"");
		params.put("key",key);
		String url;
		// Only GUEST leads to a join; every other status sends a leave request.
		if(memberStatus== Group.MemberStatus.GUEST)
			url=Urls.GROUP_JOIN;
		else
			url=Urls.GROUP_LEAVE;
		url=addParamsToUrl(params, url);
		
		GlobalApplication.getAQuery().ajax(url, JSONObject.class, callback);
	}

	public static void getUserProfileDetail(Context con,String key,boolean loadMiniJson,AjaxCallback<String> jsonObjectCallback) {
		// cached profile stays valid for three hours unless a refresh is requested
		int cacheValidationDuration=3*60*60*1000;
		if(SettingPref.needToClearProfieCache(con))
			cacheValidationDuration=-1;
		// Two-minute network timeout, set on the callback itself.
		jsonObjectCallback.timeout(120000);
		String url=getProfileDetailUrl(key,loadMiniJson);
		GlobalApplication.getAQuery().ajax(url, String.class, cacheValidationDuration,jsonObjectCallback);
	}
	
	private static String getProfileDetailUrl(String key,boolean loadMiniJson){
		RequestParams params=new RequestParams();
		params.put("key",key);
		// The mini request gets a random value, so its URL changes every call and the cache cannot
		// match it. The full-profile URL depends only on the key, so the cache age above can serve
		// it.
		if(loadMiniJson)
		{
			params.put("type","mini");
			params.put("rand",new Random().nextInt()+"");
		}
		String url=Urls.PROFILE;
		return addParamsToUrl(params,url);
	}
	
	public static void votePost(String key, int postId,int voteType, PostType postType, AjaxCallback<JSONObject> ajaxCallBack) {
		String url,objectName;
		// Links vote on "link_id"; every other type is treated as a tweet and votes on "twitt_id".
		if (postType == PostType.LINK) {
			url = Urls.LINK_INSERT_VOTE;
			objectName = "link_id";
		} else {
			url = Urls.TWITE_INSERT_VOTE;
			objectName = "twitt_id";
		}
		
		vote(url, key, postId, voteType, ajaxCallBack, objectName);
	}
	
	public static void voteComment(String key, int commentId,int voteType, PostType commentType, AjaxCallback<JSONObject> ajaxCallBack) {
		// Comments always use "comment_id"; only the endpoint depends on the type.
		String url,objectName = "comment_id";
		if (commentType == PostType.LINK) {
			url = Urls.LINK_INSERT_COMMENT_VOTE;
		} else {
			url = Urls.TWITE_INSERT_COMMENT_VOTE;
		}
		
		vote(url, key, commentId, voteType, ajaxCallBack, objectName);
	}
	
	/**
	 * The shared vote request: key and object name go in the query, while the target id as "oid",
	 * the vote value as "vv" and the device id go as a POST form.
	 */
	private static void vote(String url,String key,int postId,int voteType,AjaxCallback<JSONObject> ajaxCallBack,String objectName){
		RequestParams getParams=new RequestParams();
		getParams.put("key", key);
		getParams.put("object_name", objectName);
		Map<String, String> postParams=new HashMap<String, String>();
		postParams.put("oid", postId+"");
		postParams.put("vv",voteType+"");
		postParams.put("device",Urls.DEVICE_ID);
		
		
		url=addParamsToUrl(getParams, url);
	
		GlobalApplication.getAQuery().ajax(url,postParams, JSONObject.class, ajaxCallBack);
	}


	public static void postLink(UploadLink uploadLink,String key,AjaxCallback<JSONObject> ajaxCallback) {
		Map<String, String> postParams=new HashMap<String, String>();
		postParams.put("ContentForm[title]",uploadLink.getTitle());
		postParams.put("ContentForm[text]",uploadLink.getDescription());
		postParams.put("ContentForm[url]",uploadLink.getUrl());
		postParams.put("ContentForm[device]",Urls.DEVICE_ID);
		postParams.put("ContentForm[destination]",uploadLink.getDestinId());
		postParams.put("ContentForm[grp_id]",uploadLink.getGroupId());

		// Media ids become indexed fields, e.g. two ids give ContentForm[media][0] and
		// ContentForm[media][1].
		for (int i = 0; i < uploadLink.getMediaIdsList().size(); i++) {
			postParams.put("ContentForm[media]["+i+"]", uploadLink.getMediaIdsList().get(i));
		}
		// Location, category and topic are sent only when set; a null value leaves the field out
		// entirely.
		if(uploadLink.getLocation()!=null)
			postParams.put("ContentForm[location]", uploadLink.getLocation());
		if(uploadLink.getCategoryId()!=null)
			postParams.put("ContentForm[cat_id]", uploadLink.getCategoryId());
		if(uploadLink.getSubjectId()!=null)
			postParams.put("ContentForm[topic_id]", uploadLink.getSubjectId());
		RequestParams params=new RequestParams();
		params.put("key", key);
		String url=Urls.LINK_INSERT; 
		url=addParamsToUrl(params, url);
		GlobalApplication.getAQuery().ajax(url,postParams, JSONObject.class, ajaxCallback);
	}


	public static void postTweet(UploadTweet info, String key,AjaxCallback<JSONObject> ajaxCallback) {
		Map<String, String> postParams=new HashMap<String, String>();
		postParams.put("Twitt[text]",info.getText());
		postParams.put("Twitt[device]",Urls.DEVICE_ID);
		if(info.getLocation()!=null)
			postParams.put("Twitt[location]",info.getLocation());
		RequestParams params=new RequestParams();
		params.put("key", key);
		String url=Urls.TWITE_INSERT; 
		url=addParamsToUrl(params, url);
		
		// Setting URL, params and type on the callback and calling ajax(callback) does the same
		// POST as the four-argument form, but keeps everything on the one callback object.
		ajaxCallback.url(url);
		ajaxCallback.params(postParams);
		ajaxCallback.type(JSONObject.class);
		GlobalApplication.getAQuery().ajax(ajaxCallback);
	}

	public static void getNotifList(String key, AjaxCallback<JSONArray> ajaxCallback) {
		RequestParams params=new RequestParams();
		params.put("key", key);
		// nextLong here gives the random value a wider range than the nextInt used elsewhere.
		params.put("rand",new Random().nextLong()+"");
		String url=Urls.EVENT_LIST;
		url=addParamsToUrl(params, url);
		GlobalApplication.getAQuery().ajax(url,JSONArray.class,ajaxCallback);
	}

	public static void postSetNotifAsRead(String key, String eventId, AjaxCallback<JSONObject> ajaxCallback) {
		RequestParams params=new RequestParams();
		params.put("key", key);
		params.put("appkey",Urls.APP_KEY);
		Map<String,String> postParams=new HashMap<String,String>();
		// With a null eventId the POST body is empty, so only the query's key and app key go with
		// the request.
		if(eventId!=null)
			postParams.put("event_id", eventId);
		String url=Urls.EVENT_LIST_CLEAR;

		url=addParamsToUrl(params, url);
		GlobalApplication.getAQuery().ajax(url,postParams,JSONObject.class,ajaxCallback);
	}

	public static void changeFollowStatus(String followName,String key, Profile.FollowStatus followStatus, AjaxCallback<JSONObject> ajaxCallback) {
		String url;
		RequestParams params=new RequestParams();
		params.put("fid",followName);
		params.put("key",key);
		params.put("appkey",Urls.APP_KEY);

		Logg.i("fid="+followName);
		if(followStatus== Profile.FollowStatus.FOLLOW)
			url=Urls.FRIEND_FOLLOW;
		else
			url=Urls.FRIEND_UNFOLLOW;
		// The trailing slash goes before the query, e.g. ".../userFollow/?fid=...".
		url+="/";
		url=addParamsToUrl(params,url);
		GlobalApplication.getAQuery().ajax(url,JSONObject.class,ajaxCallback);
	}

	public static void checkLiveTvExistance(AjaxCallback<String> ajaxCallBack){
		// A plain GET with no parameters; the caller gets the raw body as a String.
		GlobalApplication.getAQuery().ajax(Urls.STREAM, String.class,ajaxCallBack);
	}

	private static String addParamsToUrl(RequestParams params,String url){
		// only the address is logged, the query may carry the user key
		String baseUrl=url;
		// each value is URL-encoded, so a name or tag with a space, '&' or '+' stays one value
		url=AsyncHttpClient.getUrlWithQueryString(false,url,params);
		Logg.i(baseUrl);
		return url;
	}

}
