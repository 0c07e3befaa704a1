/*
 * Robolectric tests that run Message's network calls and the ActivitySync and ChangeSync jobs
 * against the message server named by the ellarix.message.url system property. Every listener and
 * sync callback stores its outcome in mResult. result() idles until that is set, then takes it and
 * clears it, so each call waits for exactly one answer. The http helper acts as another device or
 * the moderator by calling the server directly. tearDown restores the URL that some tests change
 * and clears Message's static update queue.
 */
package ir.ellarix.messageservicelibrary.service.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ir.ellarix.messageservicelibrary.model.entity.ActivityLog;
import ir.ellarix.messageservicelibrary.model.entity.Category;
import ir.ellarix.messageservicelibrary.model.entity.Message;
import ir.ellarix.messageservicelibrary.model.entity.Message.LikeType;
import ir.ellarix.messageservicelibrary.model.entity.Message.MessageType;
import ir.ellarix.messageservicelibrary.model.entity.MessageTest;
import ir.ellarix.messageservicelibrary.model.listener.MessageSendListener;
import ir.ellarix.messageservicelibrary.model.listener.OnMessageUpdatedListener;
import ir.ellarix.messageservicelibrary.model.listener.TopMessageGetListener;
import ir.ellarix.messageservicelibrary.service.SyncDatabaseService;
import ir.ellarix.util.Setting;
import ir.ellarix.util.sync.SyncableObject;
import ir.jalnolin.app.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageSyncTest {

	/**
	 * Read once at class load, so tearDown can put the property back after a test changes it.
	 */
	private static final String SERVER = System.getProperty("ellarix.message.url");

	private Context mContext;
	/**
	 * Holds one outcome at a time: a status String such as "sent", "finished" or "error ...", a
	 * message list, or a Throwable.
	 */
	private final AtomicReference<Object> mResult = new AtomicReference<Object>();

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		mContext = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("ellarix.message.url", SERVER);
		MessageTest.resetUpdateQueue();
	}

	/** Send a message, fetch and store it, like and share it, sync the activity, refresh the counts. */
	@Test
	public void sendFetchLikeShareAndRefresh() throws Exception {
		// nanoTime makes the text unique, so find picks this run's message even if the server
		// already holds others.
		String text = "salam " + System.nanoTime();
		assertEquals("sent", send(text));
		Message fetched = find(fetch(), text);
		Message.insert(mContext, new ArrayList<Message>(Arrays.asList(fetched)));
		// After the flush each change is written at once, so the like below is stored without
		// waiting for the update queue.
		Message.flushUpdates(mContext);

		Message mine = find(stored(), text);
		mine.setLikeState(mContext, LikeType.LIKED);
		mine.share(mContext, "telegram");
		// ActivitySync sends the like and share logs; afterwards the server counts one of each for
		// this message, and no local logs are left.
		assertEquals("finished", runSync(activitySync()));
		assertTrue(ActivityLog.loadAll(mContext).isEmpty());
		JSONObject counts = new JSONObject(http("GET", "activity?category_id=1&page=0", null))
				.getJSONObject(String.valueOf(mine.getId()));
		assertEquals(1, counts.getInt("cnt_like"));
		assertEquals(1, counts.getInt("cnt_share"));

		// another device likes it too; the page's counts come back to the store
		http("POST", "activity", "liked=" + URLEncoder.encode("[" + mine.getId() + "]", "UTF-8"));
		// Fetches the counts for category 1, page 0 and hands the updated list to onSuccess. The
		// store takes the new count too, as kept shows, while the local like state stays LIKED.
		Message.updateMessagesInfo(mContext, 1, 0, stored(), new OnMessageUpdatedListener() {
			@Override
			public void onSuccess(ArrayList<Message> messages) {
				mResult.set(messages);
			}

			@Override
			public void onError(Throwable error) {
				mResult.set(error);
			}
		});
		assertEquals(2, find(result(), text).getLikeCount());
		Message kept = find(stored(), text);
		assertEquals(2, kept.getLikeCount());
		assertEquals(1, kept.getShareCount());
		assertEquals(LikeType.LIKED, kept.getLikeType());
	}

	/** ChangeSync replaces the edited messages and drops the deleted ones, and adds none. */
	@Test
	public void changeSyncAppliesChangesToStoredMessagesOnly() throws Exception {
		String tag = "change " + System.nanoTime();
		for (String name : new String[] { "a", "b", "c" })
			assertEquals("sent", send(tag + " " + name));
		ArrayList<Message> fetched = fetch();
		Message a = find(fetched, tag + " a"), b = find(fetched, tag + " b"), c = find(fetched, tag + " c");
		// Only a and b are stored; c exists only on the server.
		Message.insert(mContext, new ArrayList<Message>(Arrays.asList(a, b)));

		// a gets new text, b is sent without text, which the test expects to mean deleted, and c
		// is edited but was never stored.
		http("POST", "content", "id=" + a.getId() + "&text=edited");
		http("POST", "content", "id=" + b.getId());
		http("POST", "content", "id=" + c.getId() + "&text=edited");
		assertEquals("finished", runSync(changeSync()));
		assertEquals(a.getId(), find(stored(), "edited").getId());
		assertFalse(Message.doesExist(mContext, b));
		// c must still be absent, because ChangeSync does not insert changed messages that were
		// never stored.
		assertFalse(Message.doesExist(mContext, c));
	}

	/** A refused send and an unreachable server reach onError; the activity logs wait for the next sync. */
	@Test
	public void refusalsAndFailuresReachOnErrorAndKeepTheLogs() throws Exception {
		// One character over MESSAGE_LENGHT_LIMIT makes the server refuse the send, and the
		// refusal reaches onError.
		char[] tooLong = new char[Message.MESSAGE_LENGHT_LIMIT + 1];
		Arrays.fill(tooLong, 'x');
		assertTrue(send(new String(tooLong)).startsWith("error"));

		Message m = new Message();
		m.setId(7);
		m.setCategory(new ArrayList<Category>(Arrays.asList(new Category(1))));
		Message.insert(mContext, new ArrayList<Message>(Arrays.asList(m)));
		m.setLikeState(mContext, LikeType.LIKED);
		// Port 1 on the loopback address is expected to refuse connections, so every later call
		// fails.
		System.setProperty("ellarix.message.url", "http://127.0.0.1:1/message/");
		assertTrue(fetchResult() instanceof Throwable);
		assertTrue(runSync(activitySync()).startsWith("error"));
		// The failed sync leaves the one like log in place for a later attempt.
		assertEquals(1, ActivityLog.loadAll(mContext).size());
	}

	/** A like made while the logs are on their way stays for the next sync. */
	@Test
	public void aLogAddedWhileTheLogsAreSentIsKept() throws Exception {
		Message m = new Message();
		m.setId(7);
		m.setCategory(new ArrayList<Category>(Arrays.asList(new Category(1))));
		Message.insert(mContext, new ArrayList<Message>(Arrays.asList(m)));
		m.setLikeState(mContext, LikeType.LIKED);
		// sendRequest is called directly, not through the service, and the share is logged after
		// it. Only the logs that were sent are removed when the answer comes, so the share is the
		// single log left.
		activitySync().sendRequest();
		m.share(mContext, "telegram");
		assertEquals("finished", result());
		assertEquals(ActivityLog.LogType.SHARED, ActivityLog.loadAll(mContext).get(0).getEnumAction());
		assertEquals(1, ActivityLog.loadAll(mContext).size());
	}

	/** An answer of the counts that is not JSON is an error, and no more. */
	@Test
	public void countsThatAreNotJsonEndOnlyInAnError() throws Exception {
		// a page of the stub server that answers "on" or "off"
		System.setProperty("ellarix.message.url", "http://127.0.0.1:" + StubServer.PORT + "/stub/live/");
		// Collects every callback, so a second call after the first would show up in the size
		// check.
		List<Object> calls = new ArrayList<Object>();
		Message.updateMessagesInfo(mContext, 1, 0, new ArrayList<Message>(), new OnMessageUpdatedListener() {
			@Override
			public void onSuccess(ArrayList<Message> messages) {
				calls.add(messages);
			}

			@Override
			public void onError(Throwable error) {
				calls.add(error);
			}
		});
		assertTrue(AppHost.idleUntil(() -> !calls.isEmpty(), 10000));
		// The extra 200 ms gives a late second callback time to arrive before the count is
		// checked.
		AppHost.idle(200);
		assertEquals(1, calls.size());
		assertTrue(calls.get(0) instanceof JSONException);
	}

	private String send(String text) {
		Message.send(mContext, text, new MessageSendListener() {
			@Override
			public void onSuccess() {
				mResult.set("sent");
			}

			@Override
			public void onError(Throwable error) {
				mResult.set("error " + error);
			}
		});
		return result();
	}

	private Object fetchResult() {
		Message.getFromNet(mContext, 1, MessageType.ALL, 0, new TopMessageGetListener() {
			@Override
			public void onSuccess(ArrayList<Message> messages, int totalPage) {
				mResult.set(messages);
			}

			@Override
			public void onError(Throwable error) {
				mResult.set(error);
			}
		});
		return result();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Message> fetch() {
		return (ArrayList<Message>) fetchResult();
	}

	/** What the listener got, once it got it. */
	@SuppressWarnings("unchecked")
	private <T> T result() {
		assertTrue(AppHost.idleUntil(() -> mResult.get() != null, 10000));
		// getAndSet(null) empties the slot, so the next call waits for a fresh answer.
		return (T) mResult.getAndSet(null);
	}

	private ArrayList<Message> stored() throws IOException {
		return Message.load(mContext, new Category(1), 0, MessageType.ALL, null);
	}

	private static Message find(ArrayList<Message> messages, String text) {
		for (Message m : messages)
			if (m.getText().equals(text))
				return m;
		throw new AssertionError("no message " + text);
	}

	/** Runs the sync in the sync service, as the app starts it; how it ended. */
	private String runSync(SyncableObject object) {
		SyncDatabaseService.startService(mContext, new ArrayList<SyncableObject>(Arrays.asList(object)));
		return result();
	}

	private ActivitySync activitySync() {
		return new ActivitySync(mContext) {
			@Override
			public void onSyncFinish() {
				// compareAndSet keeps the first outcome, so a later finish or error does not
				// overwrite a result that has not been read.
				mResult.compareAndSet(null, "finished");
			}

			@Override
			public void onSyncError(Throwable e) {
				mResult.compareAndSet(null, "error " + e);
			}
		};
	}

	private ChangeSync changeSync() {
		return new ChangeSync(mContext) {
			@Override
			public void onSyncFinish() {
				mResult.compareAndSet(null, "finished");
			}

			@Override
			public void onSyncError(Throwable e) {
				mResult.compareAndSet(null, "error " + e);
			}
		};
	}

	/** Calls the message server as another device or the moderator would. */
	private static String http(String method, String call, String form) throws Exception {
		// Appends application_id with "?" or "&", depending on whether the call already has a
		// query; for example, "activity?category_id=1&page=0" gets "&application_id=...".
		String sep = call.contains("?") ? "&" : "?";
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + call + sep + "application_id="
				+ Setting.getMessageServicePackageId()).openConnection();
		c.setRequestMethod(method);
		if (form != null) {
			// With a form, the body is sent url-encoded; setDoOutput lets the connection write it
			// with the request.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws on an error status, so a failing server call fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
