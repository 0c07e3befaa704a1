/*
 * Base of a sync job. The constructor reads the message service package id once, startSync runs
 * the subclass's sync, and the subclass reports the end itself through onSyncFinish or
 * onSyncError.
 */
package ir.ellarix.util.sync;

import android.content.Context;

import ir.ellarix.util.Logg;
import ir.ellarix.util.Setting;

/**
 * A job that SyncDatabaseService runs. sync() may end at once or later, in a network callback, and
 * ends with onSyncFinish or onSyncError.
 */
public abstract class SyncableObject {

	protected Context mContext;
	protected String mPackageId;

	public SyncableObject(Context context) {
		mContext = context;
		mPackageId = Setting.getMessageServicePackageId();
	}

	protected abstract void sync();

	/**
	 * Runs sync; an exception it throws ends it as an error.
	 */
	public void startSync() {
		try {
			sync();
		} catch (RuntimeException e) {
			onSyncError(e);
		}
	}

	public void onSyncFinish() {
		Logg.i(getClass().getSimpleName() + " sync finished");
	}

	public void onSyncError(Throwable e) {
		Logg.i(getClass().getSimpleName() + " sync failed");
		Logg.printStackTrace(e);
	}

	public String getPackageId() {
		return mPackageId;
	}

	public String getDeviceId() {
		return Setting.getDeviceId(mContext);
	}
}
