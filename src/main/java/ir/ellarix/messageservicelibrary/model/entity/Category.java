/*
 * Holds one tbl_message_category row as an object, and loads every category row for a given
 * message. Being Serializable, it can travel with a serialized Message.
 */
package ir.ellarix.messageservicelibrary.model.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.ellarix.messageservicelibrary.model.DataBaseHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category a message is filed under, with the time it was attached and the service page it
 * appears on.
 */
public class Category implements Serializable {

	/**
	 * Fixed so serialized categories still read back after the class is recompiled without field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The category_id column, not a row key.
	 */
	private int id;
	private int page;
	private long attachTime;

	/**
	 * Leaves id, page and attachTime at 0 until the setters run.
	 */
	public Category() {
	}

	public Category(int id) {
		this.id = id;
	}

	/**
	 * The stored categories of the message, from tbl_message_category.
	 */
	public static ArrayList<Category> load(Context context, Message message) throws IOException {
		SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		// Matches rows by the message's service id; with no ORDER BY, rows come back in whatever
		// order SQLite returns, and a message with no rows gives an empty list.
		Cursor c = db.rawQuery("SELECT category_id, page, attach_time FROM tbl_message_category WHERE message_id = ?",
				new String[]{String.valueOf(message.getId())});
		ArrayList<Category> categories = new ArrayList<>();
		while (c.moveToNext()) {
			Category category = new Category(c.getInt(0));
			category.setPage(c.getInt(1));
			category.setAttachTime(c.getLong(2));
			categories.add(category);
		}
		c.close();
		return categories;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public long getAttachTime() {
		return attachTime;
	}

	public void setAttachTime(long attachTime) {
		this.attachTime = attachTime;
	}
}
