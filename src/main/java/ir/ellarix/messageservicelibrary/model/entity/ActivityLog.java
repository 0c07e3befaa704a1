/*
 * Stores user actions on messages in tbl_activity_log and reads them back in insert order. addLog
 * appends one row. loadAll returns every row and remembers the highest _id it read in a static
 * field. removeAll then deletes only up to that id, so the calls must run in that order within the
 * process.
 */
package ir.ellarix.messageservicelibrary.model.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.ellarix.messageservicelibrary.model.DataBaseHandler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A like, dislike or share of a message, kept in tbl_activity_log until ActivitySync has sent it.
 * The destination is "like"/"unlike", "dislike"/"undislike", or the app a message was shared to.
 */
public class ActivityLog {

	/**
	 * NONE is a log with no action set (a like state other than like or dislike); ActivitySync
	 * skips it.
	 */
	public enum LogType {NONE, LIKED, DISLIKED, SHARED}

	/** The newest log that loadAll read; removeAll removes up to it, so a log added since stays. */
	private static long sLastLoadedId;

	/**
	 * The service's message id, the same value as tbl_message.id.
	 */
	private int messageId;
	private String destination;
	private LogType action = LogType.NONE;

	/**
	 * Each call inserts a new row; repeating an action is not merged with an earlier log.
	 */
	public void addLog(Context context) throws IOException {
		SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		ContentValues values = new ContentValues();
		values.put("message_id", messageId);
		// The enum name is stored as text so loadAll can turn it back with LogType.valueOf.
		values.put("action", action.name());
		values.put("destination", destination);
		db.insert("tbl_activity_log", null, values);
	}

	/**
	 * All stored logs, oldest first.
	 */
	public static ArrayList<ActivityLog> loadAll(Context context) throws IOException {
		SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		// Ordering by _id makes the last row read the newest one.
		Cursor c = db.rawQuery("SELECT message_id, action, destination, _id FROM tbl_activity_log ORDER BY _id", null);
		ArrayList<ActivityLog> logs = new ArrayList<>();
		while (c.moveToNext()) {
			// Set on every row, so the last one wins: rows 3, 4 and 7 leave 7. With no rows the
			// previous value stays.
			sLastLoadedId = c.getLong(3);
			ActivityLog log = new ActivityLog();
			log.setMessageId(c.getInt(0));
			// valueOf throws IllegalArgumentException for text that is not a LogType name.
			log.setAction(LogType.valueOf(c.getString(1)));
			log.setDestination(c.getString(2));
			logs.add(log);
		}
		c.close();
		return logs;
	}

	/**
	 * Removes the logs that the last loadAll read.
	 */
	public static void removeAll(Context context) throws IOException {
		// With 7 last loaded, a row 8 written after loadAll survives. Before any loadAll in the
		// process the bound is 0, and no row is deleted because ids start at 1.
		DataBaseHandler.openDataBase(context).delete("tbl_activity_log", "_id <= ?",
				new String[] { String.valueOf(sLastLoadedId) });
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public LogType getEnumAction() {
		return action;
	}

	public void setAction(LogType action) {
		this.action = action;
	}
}
