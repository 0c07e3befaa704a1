/*
 * Represents a short text message with like, dislike and share counts, and moves such messages
 * between a remote content service and a local SQLite store. Network calls (send, getFromNet,
 * updateMessagesInfo) send parameters through NetUtil and report back through listener callbacks.
 * parseMessages turns fetched JSON into Message objects, which insert writes into tbl_message and
 * the tbl_message_category link table; load builds one SQL query per list type and page and
 * rebuilds Messages with their categories. User actions (setLikeState, setRead, share) change the
 * object in memory and then go through updateAsync into the shared static queue msgsQueue.
 * updateMessages writes that queue only in batches of 72 or more, or at once after flushUpdates,
 * and the static synchronized methods share the class lock, so the queue and transactions are
 * serialized among them.
 */
package ir.ellarix.messageservicelibrary.model.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.messageservicelibrary.model.DataBaseHandler;
import ir.ellarix.messageservicelibrary.model.listener.MessageSendListener;
import ir.ellarix.messageservicelibrary.model.listener.OnMessageUpdatedListener;
import ir.ellarix.messageservicelibrary.model.listener.OnRecordsetLoad;
import ir.ellarix.messageservicelibrary.model.listener.TopMessageGetListener;
import ir.ellarix.util.CommonUtil;
import ir.ellarix.util.DeviceUtil;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;
import ir.ellarix.util.Setting;
import ir.ellarix.util.StringUtil;
import ir.ellarix.util.UrlUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	public final static int MESSAGE_LENGHT_LIMIT = 350;
	/**
	 * Rows per page for local queries; load skips page * 20 rows, so page 0 is the first page.
	 */
	public final static int LOCAL_PAGE_SIZE = 20;
	/**
	 * Updated messages waiting to be written by updateMessages; it holds references, so the values
	 * written are the ones the objects have at write time, not when they were queued.
	 */
	private static ArrayList<Message> msgsQueue = new ArrayList<>();
	/**
	 * Once flushUpdates sets this, no shown code clears it, so every later updateMessages call
	 * writes straight away.
	 */
	private static boolean isFlushed = false;

	/**
	 * Stored in tbl_message.is_liked by ordinal (NONE 0, LIKED 1, DISLIKED 2, UNDISLIKE 3, UNLIKED
	 * 4), and load maps the number back through values(), so reordering these constants changes
	 * the meaning of stored rows.
	 */
	public enum LikeType{NONE,LIKED,DISLIKED, UNDISLIKE, UNLIKED}


	/**
	 * List kinds a caller can request; the id picks the name sent to the server as the type
	 * parameter, and load uses the constant to choose filter and ordering.
	 */
	public enum MessageType {
		ALL(0),
		HOT(1),
		TRENDS(2),
		NEW(3),
		LIKED(4),
		SEARCH(5);

		private final int mId;

		 MessageType(int id) {
			mId = id;
		}

		/**
		 * Maps the id to the string the server expects; TRENDS becomes "trend". All six ids have a
		 * case, so "unknown" could come only from an id outside 0 to 5.
		 */
		String getName() {
			String name;
			switch (mId) {
				case 0:
					name = "all";
					break;
				case 1:
					name = "hot";
					break;
				case 2:
					name = "trend";
					break;
				case 3:
					name = "new";
					break;
				case 4:
					name = "liked";
					break;
				case 5:
					name = "search";
					break;
				default:
					name = "unknown";
					break;
			}
			return name;
		}
	}

	/**
	 * Only the ordinals are used, as bit masks in mStatus: NEW is 1 and PUSH is 2, so a message
	 * can be new and pushed at once (value 3); NONE, ordinal 0, sets no bit.
	 */
	private enum StateType {
		NONE,
		NEW,
		PUSH,
	}



	private int id;
	private int shareCount;
	private int likeCount;
	private int dislikeCount;
	private long lastUpdate;
	private String text;
	/**
	 * Bit set of StateType flags, stored as it is in tbl_message_category.is_new.
	 */
	int mStatus=0;
	private ArrayList<Category> categories;
	private  LikeType likeType=LikeType.NONE;

	public Message() {
		Logg.i("STUST: Constructor");
		// Every message starts with the NEW bit set and PUSH clear.
		setStateType(1);
	}

	public int getStateType() {
		return mStatus;
	}


	public void setStateType(int state) {
		mStatus = state;
	}

	public boolean isNew() {
		int typeValue= StateType.NEW.ordinal();
		// Tests only the NEW bit; for example mStatus 3 is new, mStatus 2 is not.
		return (mStatus & typeValue) == typeValue;
	}

	public void setNew(boolean state) {
		int typeValue= StateType.NEW.ordinal();
		// Sets or clears only the NEW bit, leaving PUSH as it was.
		if (state)
			this.mStatus |= typeValue;
		else
			this.mStatus &= ~typeValue;
	}


	public boolean isPushed(){
		// Same bit test as isNew, but on the PUSH bit, value 2.
		int typeValue= StateType.PUSH.ordinal();
		return (mStatus & typeValue) == typeValue;
	}

	public void setPushed(boolean state) {
		int typeValue= StateType.PUSH.ordinal();
		if (state)
			this.mStatus |= typeValue;
		else
			this.mStatus &= ~typeValue;
	}


	/**
	 * Posts the user's text with device identifiers to the content URL; the listener is called
	 * without a null check, so callers must pass one.
	 */
	public static synchronized void send(final Context context, String text, final MessageSendListener listener) {
		String url = UrlUtil.getContentUrl();

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("serial", DeviceUtil.getImei(context)));
		params.add(new BasicNameValuePair("device_id", Setting.getDeviceId(context)));
		params.add(new BasicNameValuePair("application_id", Setting.getMessageServicePackageId()));
		params.add(new BasicNameValuePair("text", text));

		NetUtil.POST(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				listener.onError(error);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsResponce = new JSONObject(content);
					// Success needs both status true and message "ok"; anything else is reported
					// as an error.
					if (jsResponce.getBoolean("status")) {
						if (jsResponce.getString("message").equals("ok"))
							listener.onSuccess();
						else
							listener.onError(new Exception(jsResponce.getString("message")));
					} else {
						listener.onError(new Exception("server status not success"));
					}
				} catch (Exception e) {
					Logg.printStackTrace(e);
					listener.onError(e);
				}
			}
		});

	}

	/**
	 * Fetches one page of a list type for a category from the server; on success the listener gets
	 * the parsed messages, which are not stored locally here, and the server's last_page as the
	 * page total.
	 */
	public static synchronized void getFromNet(final Context context, int categoryId, MessageType type, final int page, final TopMessageGetListener listener) {

		String url = UrlUtil.getContentUrl();


		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("application_id", Setting.getMessageServicePackageId()));
		params.add(new BasicNameValuePair("category_id", String.valueOf(categoryId)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("type", type.getName()));


		NetUtil.GET(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logg.i(content);
				listener.onError(error);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				try {
					JSONObject jsonResponce = new JSONObject(content);

					JSONArray jsonMessages = jsonResponce.getJSONArray("content");

					// Entries without categories are dropped by parseMessages, so the list can be
					// shorter than the JSON array.
					ArrayList<Message> messages = parseMessages(jsonMessages);
					int totalPage = jsonResponce.getInt("last_page");
					listener.onSuccess(messages, totalPage);
				} catch (Exception e) {
					Logg.printStackTrace(e);
					listener.onError(e);
				}
			}
		});

	}

	/**
	 * Runs load on a new thread and hands the result to loadListener on the main looper; the
	 * second onLoad argument is true when nothing was found or the database could not be opened.
	 */
	public static void loadAsync(final Context context, final Category category, final int page,final MessageType type,
								 final String searchKey, final OnRecordsetLoad loadListener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ArrayList<Message> result=load(context,category,page,type,searchKey);
					// deliver the result on the main thread
					Handler handler = new Handler(context.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (loadListener != null) {
								loadListener.onLoad(result,result==null);
							}
						}
					});
				} catch (IOException e) {
					// The listener is told as for an empty result, on the main thread.
					Logg.printStackTrace(e);
					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (loadListener != null)
								loadListener.onLoad(null, true);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds and runs one SELECT for a local page and returns null, not an empty list, when no row
	 * matches. Non-SEARCH queries join tbl_message_category to tbl_message and read cat's id, so
	 * cat must be non-null; SEARCH reads tbl_message alone and ignores cat.
	 */
	public static synchronized ArrayList<Message> load(Context context, Category cat, int page,MessageType type,String searchKey) throws IOException {

		String wholeCondition = "WHERE 1=1 ";
		String categoryCondition ="";
		String pageCondition ="";
		String searchCondition ="";
		String typeCondition="";
		String orderBy="";

		if(searchKey != null){
			String textFieldName="tbl_message.text";
			// escape quotes so the key stays inside the SQL literal
			String escapedKey = searchKey.replace("'", "''");
			// Matches the key as a separate word, with a space on both sides, only after it, or
			// only before it; the three are one condition beside the category and type filters.
			searchCondition="AND ("+textFieldName+" LIKE"+" '% "+escapedKey+" %' OR "
					+textFieldName+" LIKE "+"'"+escapedKey+" %' OR "+
					textFieldName+" LIKE '% "+escapedKey+"') ";
		}

		if(type!=MessageType.SEARCH)
			categoryCondition = StringUtil.format( "AND %s.%s = %s ","tbl_message_category",
					"category_id",
					String.valueOf(cat.getId()));

		// Example: page 2 gives LIMIT 20 OFFSET 40, which is rows 41 to 60 of the ordered result.
		String localPagination = StringUtil.format("LIMIT %s OFFSET %s", String.valueOf(Message.LOCAL_PAGE_SIZE),
				String.valueOf(page * Message.LOCAL_PAGE_SIZE));

		//order by
		switch (type) {
			case ALL:
				orderBy = StringUtil.format(	"ORDER BY %s.%s DESC",
						"tbl_message_category",
						"attach_time");
				break;
			case HOT:
				orderBy = "ORDER BY score DESC";
				break;
			case TRENDS: {
				// Keeps rows whose id is within 500 of the newest one; with a newest id of 1200
				// the filter is _id > 700. An empty or unopened database gives 0, so the bound
				// becomes -500.
				long trendPeriod = getLatestInsertedID(context)-500;
				typeCondition = StringUtil.format(	"AND %s > %s ","_id",
						String.valueOf(trendPeriod));
				orderBy = "ORDER BY score DESC";
			}
			break;
			case NEW:
				orderBy = StringUtil.format(	"ORDER BY %s.%s DESC",
						"tbl_message_category",
						"attach_time");
				// Bit test on the stored state: matches rows whose NEW bit is set, whether or not
				// PUSH is also set.
				typeCondition = StringUtil.format(	"AND %s.%s & 1 =1"
						,"tbl_message_category","is_new");
				break;
			case LIKED:

				orderBy = StringUtil.format(	"ORDER BY %s.%s DESC",
						"tbl_message_category",
						"attach_time");
				// 1 is the ordinal of LikeType.LIKED, as written to is_liked by updateMessages.
				typeCondition = StringUtil.format("AND %s = 1 ", "is_liked");
				break;
			case SEARCH:
				orderBy = StringUtil.format(	"ORDER BY %s.%s DESC",
						"tbl_message","_id");
				break;
		}
		wholeCondition += categoryCondition + searchCondition+typeCondition+pageCondition;

		String queryString;
		if(type==MessageType.SEARCH){
			queryString =
					StringUtil.format(
							"SELECT * FROM %s %s %s %s ",
							"tbl_message",wholeCondition,orderBy,localPagination);
		}else {
			// score is the sum of like and share counts, used by the HOT and TRENDS orderings.
			queryString =
					StringUtil.format(
							"SELECT %s.*,%s.*,(%s.%s + %s.%s) as score FROM %s JOIN %s ON %s.%s = %s.%s %s %s %s ",
							"tbl_message", "tbl_message_category",
							"tbl_message", "cnt_like",
							"tbl_message", "cnt_share",
							"tbl_message_category", "tbl_message",
							"tbl_message_category", "message_id",
							"tbl_message", "id",
							wholeCondition,orderBy, localPagination);
		}
		SQLiteDatabase db = DataBaseHandler.openDataBase(context);

		Logg.i(queryString);
		Cursor c = db.rawQuery(queryString, null);

		ArrayList<Message> messages = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				Message tmpMessage = new Message();
				tmpMessage.setId(c.getInt(c.getColumnIndex("id")));
				tmpMessage.setText(c.getString(c.getColumnIndex("text")));
				tmpMessage.setShareCount(c.getInt(c.getColumnIndex("cnt_share")));
				tmpMessage.setLikeCount(c.getInt(c.getColumnIndex("cnt_like")));
				tmpMessage.setDislikeCount(c.getInt(c.getColumnIndex("cnt_dislike")));
				tmpMessage.setLastUpdate(c.getLong(c.getColumnIndex("update_time")));
				// Indexes LikeType by the stored ordinal; a stored value outside 0 to 4 would
				// throw.
				tmpMessage.setLikeType(LikeType.values()[c.getInt(c.getColumnIndex("is_liked"))]);

				// Category.load supplies the message's known categories; the category of this row
				// is appended after them below.
				ArrayList<Category> tmpCategories  =  Category.load(context,tmpMessage);

				Category tmpCat = new Category();
				// Category columns and is_new exist only in the joined query, so SEARCH rows skip
				// them and are marked not new.
				if(type!=MessageType.SEARCH) {

					tmpMessage.setStateType(c.getInt(c.getColumnIndex("is_new")));

					tmpCat.setId(c.getInt(c.getColumnIndex("category_id")));
					tmpCat.setPage(c.getInt(c.getColumnIndex("page")));
				}else {
					tmpMessage.setNew(false);
				}
				tmpCategories.add(tmpCat);
				tmpMessage.setCategory(tmpCategories);

				messages.add(tmpMessage);
			} while (c.moveToNext());
		}
		c.close();

		// Callers treat null as no data; loadAsync turns it into onLoad(null, true).
		if (messages.size() == 0)
			messages = null;
		return messages;

	}

	/**
	 * Returns the largest _id in tbl_message, or 0 when the table is empty or the database cannot
	 * be opened.
	 */
	private static synchronized long  getLatestInsertedID(Context context) {
		try {
			SQLiteDatabase db = DataBaseHandler.openDataBase(context);
			String queryString =
					StringUtil.format(
							"SELECT %s from %s order by %s DESC limit 1",
							"_id","tbl_message","_id");

			Cursor cursor = db.rawQuery(queryString, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getLong(0);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}catch (IOException e)
		{
			// no database, treat as empty
		}
		return 0;
	}
	/**
	 * Asks the activity URL for current counts of one category page and applies them to the given
	 * objects, using each message id as the JSON key; the updated list then goes through
	 * updateMessages.
	 */
	public static void updateMessagesInfo(final Context context,int catId, final int page, final ArrayList<Message> messages, final OnMessageUpdatedListener updateListener) {

		String url = UrlUtil.getActivityUrl();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("application_id", Setting.getMessageServicePackageId()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("category_id", String.valueOf(catId)));
		Logg.i( "before update msg count " + messages.size());
		NetUtil.GET(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logg.i(content);
				Logg.printStackTrace(error);
				updateListener.onError(error);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logg.i(content);
				try {
					JSONObject jsonResponce = new JSONObject(content);

					for(Message msg : messages){
						// Every message gets a fresh update time, even one the response has no
						// entry for, whose counts stay as they were.
						msg.setLastUpdate(CommonUtil.getPhpTimeStamp());
						if(jsonResponce.has(String.valueOf(msg.getId()))){
							JSONObject msgInfo = jsonResponce.getJSONObject(String.valueOf(msg.getId()));
							msg.setLikeCount(msgInfo.getInt("cnt_like"));
							msg.setDislikeCount(msgInfo.getInt("cnt_dislike"));
							msg.setShareCount(msgInfo.getInt("cnt_share"));
						}
					}

				} catch (Exception e) {
					Logg.printStackTrace(e);
					updateListener.onError(e);
					return;
				}
				try {
					// Runs after the parse block succeeded, which passes the list through the update
					// queue rather than writing it directly.
					updateMessages(context, messages);
					updateListener.onSuccess(messages);

				} catch (IOException e) {
					updateListener.onError(e);
				}

			}
		});
	}
	/**
	 * Writes fetched messages in one transaction and returns how many message rows were new. Each
	 * category link row gets the full state bits; pushed messages replace an existing link row,
	 * others leave an existing one untouched. An existing message row makes insertOrThrow fail,
	 * which is logged and not counted, so a list of 5 with 2 already present returns 3.
	 */
	public static synchronized int insert(Context context, ArrayList<Message> messages) throws IOException {
		int numberOfAddedRows = 0;
		SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		db.beginTransaction();

		for (Message message : messages) {
			for(Category cat : message.getCategory()) {
				ContentValues categoryValues = new ContentValues();
				categoryValues.put("message_id", message.getId());
				categoryValues.put("category_id", cat.getId());
				categoryValues.put("attach_time", cat.getAttachTime());
				categoryValues.put("page", cat.getPage());

				Logg.i("CODUCT L:  " + message.getStateType());

				categoryValues.put("is_new", message.getStateType());
				if (message.isPushed())
					db.insertWithOnConflict("tbl_message_category", null, categoryValues, SQLiteDatabase.CONFLICT_REPLACE);
				else
					db.insertWithOnConflict("tbl_message_category", null, categoryValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			ContentValues messageValues = new ContentValues();
			messageValues.put("id", message.getId());
			// New rows start at ordinal 0, LikeType.NONE.
			messageValues.put("is_liked", 0);
			messageValues.put("text", message.getText());
			messageValues.put("cnt_share", message.getShareCount());
			messageValues.put("cnt_like", message.getLikeCount());
			messageValues.put("cnt_dislike", message.getDislikeCount());
			messageValues.put("update_time", message.getLastUpdate());
			try {
				db.insertOrThrow("tbl_message", null, messageValues);
				numberOfAddedRows++;
			}catch (Exception e) {
				Logg.i("content   "+e.getMessage());
				Logg.printStackTrace(e);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return numberOfAddedRows;

	}


	/**
	 * Removes each message row and its category link rows in one transaction.
	 */
	public static synchronized void deleteMessages(Context context, ArrayList<Message> deletedMessages) throws IOException {

		SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		db.beginTransaction();
		for (Message message : deletedMessages) {

			String queryStringMesseges =  StringUtil.format("DELETE FROM %s WHERE %s=%s","tbl_message",
					"id",message.getId());
			db.execSQL(queryStringMesseges);

			String queryStringMessegeCategories =  StringUtil.format("DELETE FROM %s WHERE %s=%s","tbl_message_category",
					"message_id",message.getId());
			db.execSQL(queryStringMessegeCategories);

		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}


	/**
	 * True when tbl_message has a row with this message's id.
	 */
	public static synchronized boolean doesExist(Context context, Message message) throws IOException {
		SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		String queryStringMesseges =  StringUtil.format("SELECT id FROM %s WHERE id=%s", "tbl_message",
				message.getId());
		Cursor c = db.rawQuery(queryStringMesseges, null);

		boolean exists = c.getCount()>0;
		c.close();
		Logg.i("STATO : " + exists +"      "+message.getId());
		return exists;
	}

	/**
	 * Builds Messages from a JSON array of server entries; each one is new, has LikeType NONE and
	 * has the current timestamp as its update time. Entries whose categories field is null or
	 * missing are skipped. create_time arrives as a string and is parsed to a long, and a
	 * non-numeric value throws NumberFormatException, which this method does not catch.
	 */
	public  static ArrayList<Message> parseMessages(JSONArray jsonMessages) throws JSONException {
		ArrayList<Message> messages = new ArrayList<>();

		for (int i = 0; i < jsonMessages.length(); i++) {
			Message tmpMessag = new Message();
			tmpMessag.setId(jsonMessages.getJSONObject(i).getInt("id"));
			tmpMessag.setText(jsonMessages.getJSONObject(i).getString("text"));

			tmpMessag.setLikeCount(jsonMessages.getJSONObject(i).getInt("cnt_like"));
			tmpMessag.setDislikeCount(jsonMessages.getJSONObject(i).getInt("cnt_dislike"));
			tmpMessag.setShareCount(jsonMessages.getJSONObject(i).getInt("cnt_share"));

			tmpMessag.setLastUpdate(CommonUtil.getPhpTimeStamp());
			tmpMessag.setLikeType(LikeType.NONE);
			tmpMessag.setNew(true);

			if (!jsonMessages.getJSONObject(i).isNull("categories")) {

				JSONArray jsonCategories = jsonMessages.getJSONObject(i).getJSONArray("categories");
				ArrayList<Category> categories = new ArrayList<>();
				for (int j = 0; j < jsonCategories.length(); j++) {
					Category tmpCategory = new Category();
					tmpCategory.setId(jsonCategories.getJSONObject(j).getInt("id"));
					tmpCategory.setAttachTime(Long.parseLong(jsonCategories.getJSONObject(j).getString("create_time")));
					tmpCategory.setPage(jsonCategories.getJSONObject(j).getInt("page"));
					categories.add(tmpCategory);
				}
				tmpMessag.setCategory(categories);
				messages.add(tmpMessag);
			}
		}
		return messages;
	}

	/**
	 * Turns on immediate writing, then writes everything queued so far by calling updateMessages
	 * with an empty list; a database error is dropped.
	 */
	public static void flushUpdates(Context context) {
		isFlushed = true;
		try {
			updateMessages(context, new ArrayList<Message>());
		} catch (IOException e) {
			//any way.
		}
	}

	/**
	 * Adds the messages to the shared queue and writes the whole queue only once it holds 72 or
	 * more entries or flushUpdates has run; for example, 70 queued plus 3 more gives 73 and
	 * triggers a write. For each message it updates is_new on every category link, then the
	 * message's text, like state, counts and update time. If the database cannot be opened, the
	 * method returns and the queue is kept for the next call.
	 */
	public static synchronized void updateMessages(Context context, ArrayList<Message> updatedMessages) throws IOException {
		msgsQueue.addAll(updatedMessages);
		// updates are queued and written in batches
		if (isFlushed || msgsQueue.size() >= 72) {
			SQLiteDatabase db;
			try {
				db = DataBaseHandler.openDataBase(context);
			} catch (IOException e) {
				return;
			}
			db.beginTransaction();
			for (Message message : msgsQueue) {
				for (Category cat : message.getCategory()) {
					String condition = "message_id=" + message.getId() + " AND category_id=" + cat.getId();
					ContentValues cv = new ContentValues();
					cv.put("is_new",  message.getStateType());
					db.update("tbl_message_category", cv, condition, null);
				}
				String condition = "id=" + message.getId();
				ContentValues cv = new ContentValues();
				cv.put("text", message.getText());
				cv.put("is_liked", message.getLikeType().ordinal());

				cv.put("cnt_like", message.getLikeCount());
				cv.put("cnt_dislike", message.getDislikeCount());
				cv.put("cnt_share", message.getShareCount());
				cv.put("update_time", message.getLastUpdate());

				db.update("tbl_message", cv, condition, null);

			}
			db.setTransactionSuccessful();
			db.endTransaction();
			msgsQueue.clear();


		}
	}

	/**
	 * Writes counts and update time at once, without the queue, and leaves text, like state and
	 * is_new untouched; if the database cannot be opened it returns silently.
	 */
	public static synchronized void updateLikeAndShare(Context context, ArrayList<Message> updatedMessages) throws IOException {

		SQLiteDatabase db;
		try {
			db = DataBaseHandler.openDataBase(context);
		} catch (IOException e) {
			return;
		}
		db.beginTransaction();
		for (Message message : updatedMessages) {
			String condition = "id=" + message.getId();
			ContentValues cv = new ContentValues();
			cv.put("cnt_like", message.getLikeCount());
			cv.put("cnt_dislike", message.getDislikeCount());
			cv.put("cnt_share", message.getShareCount());
			cv.put("update_time", message.getLastUpdate());
			db.update("tbl_message", cv, condition, null);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}


	/**
	 * A throwaway Message is created only because the AsyncTask classes are inner classes that
	 * need an enclosing instance; its constructor runs and logs each time.
	 */
	public static void updateAsync(Context context, Message msg) {
		ArrayList<Message> msgs = new ArrayList<>();
		msgs.add(msg);
		new Message().updateAll(context, msgs);
	}
	public static void updateLikeAndShareAsync(Context context, ArrayList<Message> msg) {

		new Message().updateAllLikeAndShare(context, msg);
	}

	private void updateAll(Context context, ArrayList<Message> msgs) {
		new updateMessageTask().execute(context, msgs);
	}
	private void updateAllLikeAndShare(Context context, ArrayList<Message> msgs) {
		new updateMessageLikeAndShareTask().execute(context, msgs);
	}

	/**
	 * Background task whose arguments must be a Context and then an ArrayList of Message; an
	 * IOException is printed and dropped.
	 */
	private class updateMessageTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... args) {
			Context context = (Context) args[0];
			ArrayList<Message> msgs = (ArrayList<Message>) args[1];
			try {
				updateMessages(context, msgs);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * Same argument order as updateMessageTask, but writes through updateLikeAndShare.
	 */
	private class updateMessageLikeAndShareTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... args) {
			Context context = (Context) args[0];
			ArrayList<Message> msgs = (ArrayList<Message>) args[1];
			try {
				updateLikeAndShare(context, msgs);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Toggles like or dislike and adjusts the counts to match. Pressing the current state again
	 * undoes it (LIKED to UNLIKED, DISLIKED to UNDISLIKE); pressing the other one switches it and
	 * moves one count across; from NONE, UNLIKED or UNDISLIKE it just sets the state. Example:
	 * LIKED with 10 likes and 4 dislikes, then DISLIKED, gives 9 likes and 5 dislikes. Any other
	 * type changes nothing but still queues an update and logs.
	 */
	public synchronized void setLikeState(Context context,LikeType type) throws IOException {
		String logDestination="";
		if(type == LikeType.LIKED){
			if(likeType == LikeType.LIKED) {
				// undo like
				likeType = LikeType.UNLIKED;
				likeCount--;
				logDestination="unlike";
			}else if(likeType == LikeType.DISLIKED) {
				// change from dislike to like
				likeType = LikeType.LIKED;
				likeCount++;
				dislikeCount--;
				logDestination="like";
			}else {
				// nothing was done
				likeType = LikeType.LIKED;
				likeCount++;
				logDestination="like";
			}
		}else if(type == LikeType.DISLIKED){
			if(likeType == LikeType.DISLIKED) {
				// undo dislike
				likeType = LikeType.UNDISLIKE;
				dislikeCount--;
				logDestination="undislike";
			}else if(likeType == LikeType.LIKED) {
				// change from like to dislike
				likeType = LikeType.DISLIKED;
				likeCount--;
				dislikeCount++;
				logDestination="dislike";
			}else {
				// nothing was done
				likeType = LikeType.DISLIKED;
				dislikeCount++;
				logDestination="dislike";

			}
		}

		// Goes through updateMessages, so the new is_liked ordinal may reach the database only at
		// the next batch write.
		updateAsync(context, this);
		ActivityLog log= new ActivityLog();
		log.setMessageId(id);
		log.setDestination(logDestination);
		// The log action follows the resulting state, so undoing a like is still logged as LIKED
		// with destination "unlike"; a NONE state sets no action.
		switch (likeType){
			case LIKED:
			case UNLIKED:
				log.setAction(ActivityLog.LogType.LIKED);
				break;
			case DISLIKED:
			case UNDISLIKE:
				log.setAction(ActivityLog.LogType.DISLIKED);
				break;
			default:
				Logg.i("DDDD"+likeType);
				break;
		}
		log.addLog(context);
	}

	/**
	 * Only a new message is written; clearing NEW keeps the PUSH bit.
	 */
	public synchronized void setRead(Context context) throws IOException {
		if (isNew()) {
			setNew(false);
			updateAsync(context, this);
		}
	}

	/**
	 * Counts the share locally, queues the update and records the target app as the activity log
	 * destination.
	 */
	public synchronized void share(Context context,String sharedApp) throws IOException {
		shareCount++;
		updateAsync(context, this);
		ActivityLog log= new ActivityLog();
		log.setMessageId(id);
		log.setDestination(sharedApp);
		log.setAction(ActivityLog.LogType.SHARED);
		log.addLog(context);
	}



	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}



	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(int dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}


	/**
	 * Returns the list itself, so changes made through it affect this message and any queued
	 * update of it.
	 */
	public ArrayList<Category> getCategory() {
		return categories;
	}

	public void setCategory(ArrayList<Category> category) {
		this.categories = category;
	}

	public LikeType getLikeType() {
		return likeType;
	}

	public void setLikeType(LikeType likeType) {
		this.likeType = likeType;
	}

}
