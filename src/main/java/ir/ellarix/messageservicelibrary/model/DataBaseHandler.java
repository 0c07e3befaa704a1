/*
 * Creates and opens the SQLite database behind the message model. openDataBase keeps one helper
 * per application context and gives back its writable database, which the entity classes such as
 * ActivityLog and Category use for their own queries. onCreate builds all three tables the first
 * time the file is opened.
 */
package ir.ellarix.messageservicelibrary.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The message store: tbl_message (one row per message id), tbl_message_category (one row per
 * message and category) and tbl_activity_log (the likes, dislikes and shares not yet sent).
 * Callers share one open database and never close it.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "messages.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a higher number makes it
	 * call onUpgrade on an existing database.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The helper is reused across calls as long as instanceContext still holds the same
	 * application context.
	 */
	private static DataBaseHandler instance;
	private static Context instanceContext;

	private DataBaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized SQLiteDatabase openDataBase(Context context) throws IOException {
		// Turning every context into the application context lets activities and services share
		// one helper and one connection.
		Context appContext = context.getApplicationContext();
		if (instance == null || instanceContext != appContext) {
			instance = new DataBaseHandler(appContext);
			instanceContext = appContext;
		}
		try {
			return instance.getWritableDatabase();
		} catch (SQLiteException e) {
			// Open failures come back as a checked IOException, the same exception the callers
			// already declare.
			throw new IOException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id keeps the insert order (TRENDS and SEARCH); id is the service's message id.
		db.execSQL("CREATE TABLE tbl_message ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id INTEGER NOT NULL UNIQUE, "
				+ "text TEXT, "
				+ "cnt_share INTEGER NOT NULL DEFAULT 0, "
				+ "cnt_like INTEGER NOT NULL DEFAULT 0, "
				+ "cnt_dislike INTEGER NOT NULL DEFAULT 0, "
				+ "update_time INTEGER NOT NULL DEFAULT 0, "
				+ "is_liked INTEGER NOT NULL DEFAULT 0)");
		// No _id or id column here: the joined queries name _id and id unqualified.
		db.execSQL("CREATE TABLE tbl_message_category ("
				+ "message_id INTEGER NOT NULL, "
				+ "category_id INTEGER NOT NULL, "
				+ "attach_time INTEGER NOT NULL DEFAULT 0, "
				+ "page INTEGER NOT NULL DEFAULT 0, "
				+ "is_new INTEGER NOT NULL DEFAULT 0, "
				+ "UNIQUE (message_id, category_id))");
		// AUTOINCREMENT keeps _id rising and never reuses a deleted id, which
		// ActivityLog.removeAll relies on when it deletes by an upper _id bound.
		db.execSQL("CREATE TABLE tbl_activity_log ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "message_id INTEGER NOT NULL, "
				+ "action TEXT NOT NULL, "
				+ "destination TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
