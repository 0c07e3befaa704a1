/*
 * Queues SyncableObjects in a static list and drains it on one background thread. startService
 * adds to the list and starts the service. Each onStartCommand posts a task to the single-thread
 * executor, and the task syncs objects first in, first out until the list is empty, then stops the
 * service with its own start id.
 */
package ir.ellarix.messageservicelibrary.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import ir.ellarix.util.Logg;
import ir.ellarix.util.sync.SyncableObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the sync of the objects handed to startService one after another on one worker thread,
 * then stops itself.
 */
public class SyncDatabaseService extends Service {

	/**
	 * The objects wait here, since they can not be put in the intent.
	 */
	private static final ArrayList<SyncableObject> mSyncableObjects = new ArrayList<SyncableObject>();
	/**
	 * One thread only, so two syncs never run at the same time, and tasks from repeated starts run
	 * one after another.
	 */
	private ExecutorService mWorker;

	public static void startService(Context context, ArrayList<SyncableObject> syncableObjects) {
		// Locked because callers add from any thread while the worker removes from the list.
		synchronized (mSyncableObjects) {
			mSyncableObjects.addAll(syncableObjects);
		}
		// Every call delivers another onStartCommand, even when the service is already running.
		context.startService(new Intent(context, SyncDatabaseService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWorker = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				SyncableObject syncableObject;
				while (true) {
					synchronized (mSyncableObjects) {
						if (mSyncableObjects.isEmpty())
							break;
						// Removing under the lock means each object is handed out once, even if a
						// second task drains the list at the same time.
						syncableObject = mSyncableObjects.remove(0);
					}
					Logg.i("sync " + syncableObject.getClass().getSimpleName());
					// Runs outside the lock, so new objects can be queued while a long sync
					// blocks.
					syncableObject.startSync();
				}
				// Stops only if no later start came in meanwhile.
				stopSelf(startId);
			}
		});
		// A killed service is not restarted; objects still in the static list wait for the next
		// startService in the same process.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdown lets the running task finish but accepts no new ones.
		mWorker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
