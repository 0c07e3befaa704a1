/*
 * Wraps GCM registration as a SyncableObject, so SyncDatabaseService can run it with the other
 * syncs and hear through onSyncFinish or onSyncError how it ended.
 */
package ir.ellarix.gcmlibrary.sync;

import android.content.Context;

import ir.ellarix.gcmlibrary.GCMUtil;
import ir.ellarix.util.sync.SyncableObject;

import java.io.IOException;

public class GCMSync extends SyncableObject {

	public GCMSync(Context context) {
		super(context);
	}

	/**
	 * Blocks on the GCM registration, so it runs on the sync service's worker thread.
	 */
	@Override
	protected void sync() {
		try {
			// onSyncFinish is reached only when registration returns normally; an IOException goes
			// to onSyncError instead, and no other exception is caught here.
			new GCMUtil(mContext).registerOnGCM();
			onSyncFinish();
		} catch (IOException e) {
			onSyncError(e);
		}
	}
}
