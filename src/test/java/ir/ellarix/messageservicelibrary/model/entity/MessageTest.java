/*
 * Robolectric tests of Message's local store: insert, load by type, category, page and search
 * text, delete, queued read and like updates, and the activity log. AsyncTasks run inline, so each
 * store update has finished before the next line runs. tearDown resets Message's static update
 * state by reflection, so one test's queued changes or flushed mode cannot leak into the next. The
 * message helper gives each message one category with attach time 1000 plus its id, so a higher id
 * means a newer attachment.
 */
package ir.ellarix.messageservicelibrary.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.ellarix.messageservicelibrary.model.entity.Message.LikeType;
import ir.ellarix.messageservicelibrary.model.entity.Message.MessageType;
import ir.jalnolin.app.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		mContext = RuntimeEnvironment.getApplication();
		// the store's updates run in AsyncTasks: run them at once, in order
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		resetUpdateQueue();
	}

	/** Message's update queue and its write-through switch are static: back to how a new process has them. */
	public static void resetUpdateQueue() throws Exception {
		// false puts Message back into queueing mode; after flushUpdates runs, changes are written
		// at once, as the end of the like test shows.
		Field flushed = Message.class.getDeclaredField("isFlushed");
		flushed.setAccessible(true);
		flushed.setBoolean(null, false);
		Field queue = Message.class.getDeclaredField("msgsQueue");
		queue.setAccessible(true);
		((List<?>) queue.get(null)).clear();
	}

	/** Stored messages load by category and page, in each type's order and filter. */
	@Test
	public void loadsByTypeCategoryAndPage() throws IOException {
		ArrayList<Message> messages = new ArrayList<Message>();
		for (int id = 1; id <= 25; id++)
			messages.add(message(id, "note " + id, 1));
		// These counts set the HOT and TRENDS order. Message 7 has 4 likes and 6 shares, 3 has 9
		// likes, 1 has 8 shares and 20 has 5 likes; their likes plus shares (10, 9, 8, 5) match
		// the expected order 7, 3, 1, 20.
		messages.get(0).setShareCount(8);
		messages.get(2).setLikeCount(9);
		messages.get(6).setLikeCount(4);
		messages.get(6).setShareCount(6);
		messages.get(19).setLikeCount(5);
		messages.add(message(30, "hello world", 2));
		// Message 30 is marked not new, which is why NEW for category 2 lists 33, 32, 31 and 5 but
		// not 30.
		messages.get(25).setNew(false);
		messages.add(message(31, "say hello there", 2));
		messages.add(message(32, "helloworld", 2));
		messages.add(message(33, "it's hello", 2));
		// a message already stored is filed under one more category, not stored twice
		messages.add(message(5, "note 5", 2));
		// The list has 30 entries with id 5 twice; the count of 29 matches the distinct messages,
		// so the repeat is not counted as a new message.
		assertEquals(29, Message.insert(mContext, messages));

		// Page 0 of ALL holds 20 messages, newest first, 25 down to 6; page 1 holds the last five.
		// Page 2 is past the end, where load returns null rather than an empty list.
		assertEquals(Arrays.asList(25, 24, 23), ids(MessageType.ALL, 1, 0).subList(0, 3));
		assertEquals(20, ids(MessageType.ALL, 1, 0).size());
		assertEquals(Arrays.asList(5, 4, 3, 2, 1), ids(MessageType.ALL, 1, 1));
		assertNull(Message.load(mContext, new Category(1), 2, MessageType.ALL, null));
		assertEquals(Arrays.asList(7, 3, 1, 20), ids(MessageType.HOT, 1, 0).subList(0, 4));
		assertEquals(Arrays.asList(7, 3, 1, 20), ids(MessageType.TRENDS, 1, 0).subList(0, 4));
		assertEquals(Arrays.asList(33, 32, 31, 5), ids(MessageType.NEW, 2, 0));
		assertNull(Message.load(mContext, new Category(2), 0, MessageType.LIKED, null));
		// With a null category the search covers every category. "helloworld" (32) is left out, so
		// the text alone inside a longer word does not match.
		assertEquals(Arrays.asList(33, 31, 30), ids(Message.load(mContext, null, 0, MessageType.SEARCH, "hello")));
		assertEquals(Arrays.asList(33), ids(Message.load(mContext, null, 0, MessageType.SEARCH, "it's")));
		// a search within a category keeps to that category
		assertNull(Message.load(mContext, new Category(1), 0, MessageType.ALL, "hello"));

		// trends are of the 500 newest messages: 481 newer ones leave messages 1 to 10 out
		ArrayList<Message> newer = new ArrayList<Message>();
		for (int id = 100; id < 581; id++)
			newer.add(message(id, "newer " + id, 3));
		Message.insert(mContext, newer);
		// Of category 1, only messages 11 to 25 remain among the 500 newest, 15 in all, and 20
		// comes first as the only one of them with likes.
		assertEquals(20, (int) ids(MessageType.TRENDS, 1, 0).get(0));
		assertEquals(15, ids(MessageType.TRENDS, 1, 0).size());
	}

	/** Delete removes a message with its categories and it is no longer stored. */
	@Test
	public void deletesStoredMessages() throws IOException {
		ArrayList<Message> messages = new ArrayList<Message>();
		messages.add(message(1, "first", 1));
		messages.add(message(2, "second", 1));
		// Message 2 is filed under categories 1 and 2, so the delete must clear both links.
		messages.get(1).getCategory().add(new Category(2));
		Message.insert(mContext, messages);
		assertTrue(Message.doesExist(mContext, messages.get(1)));

		Message.deleteMessages(mContext, new ArrayList<Message>(messages.subList(1, 2)));
		assertFalse(Message.doesExist(mContext, messages.get(1)));
		assertTrue(Message.doesExist(mContext, messages.get(0)));
		// Category 2 held only message 2, so after the delete it loads as null.
		assertNull(Message.load(mContext, new Category(2), 0, MessageType.ALL, null));
		assertEquals(Arrays.asList(1), ids(MessageType.ALL, 1, 0));
	}

	/** Read and like changes wait in the queue until 72 are waiting or flushUpdates. */
	@Test
	public void updatesWaitForFlushOr72() throws IOException {
		ArrayList<Message> messages = new ArrayList<Message>();
		for (int id = 1; id <= 72; id++)
			messages.add(message(id, "note " + id, 1));
		Message.insert(mContext, messages);
		ArrayList<Message> stored = new ArrayList<Message>();
		// The 72 messages fill pages 0 to 2 with 20 each and leave 12 on page 3.
		for (int page = 0; page < 4; page++)
			stored.addAll(Message.load(mContext, new Category(1), page, MessageType.ALL, null));

		// 71 reads stay queued, one below the 72 that trigger a write, so NEW page 3 still shows
		// its 12 messages.
		for (int i = 0; i < 71; i++)
			stored.get(i).setRead(mContext);
		assertEquals(12, ids(MessageType.NEW, 1, 3).size());
		// The 72nd queued change writes the whole queue, so no message is new any more and NEW
		// returns null.
		stored.get(71).setRead(mContext);
		assertNull(Message.load(mContext, new Category(1), 0, MessageType.NEW, null));

		stored.get(0).setLikeState(mContext, LikeType.LIKED);
		assertNull(Message.load(mContext, new Category(1), 0, MessageType.LIKED, null));
		Message.flushUpdates(mContext);
		Message liked = Message.load(mContext, new Category(1), 0, MessageType.LIKED, null).get(0);
		assertEquals(stored.get(0).getId(), liked.getId());
		assertEquals(1, liked.getLikeCount());
	}

	/** Like, dislike, their undoing and a share change the counts and each leaves its activity log. */
	@Test
	public void likesDislikesAndSharesAreCountedAndLogged() throws IOException {
		Message nine = message(9, "nine", 1);
		nine.setLikeCount(3);
		Message.insert(mContext, new ArrayList<Message>(Arrays.asList(nine)));
		Message m = Message.load(mContext, new Category(1), 0, MessageType.ALL, null).get(0);
		// The count starts at 3 likes, and the six steps leave no net change: the state ends as
		// UNDISLIKE with 3 likes and 0 dislikes. Each step leaves one log, whose destination names
		// the step.
		m.setLikeState(mContext, LikeType.LIKED);
		m.setLikeState(mContext, LikeType.LIKED);
		m.setLikeState(mContext, LikeType.DISLIKED);
		m.setLikeState(mContext, LikeType.LIKED);
		m.setLikeState(mContext, LikeType.DISLIKED);
		m.setLikeState(mContext, LikeType.DISLIKED);
		m.share(mContext, "telegram");
		// This flush also switches Message to writing each later change at once, which the check
		// at the end relies on.
		Message.flushUpdates(mContext);

		Message kept = Message.load(mContext, new Category(1), 0, MessageType.ALL, null).get(0);
		assertEquals(LikeType.UNDISLIKE, kept.getLikeType());
		assertEquals(3, kept.getLikeCount());
		assertEquals(0, kept.getDislikeCount());
		assertEquals(1, kept.getShareCount());
		List<String> logs = new ArrayList<String>();
		for (ActivityLog log : ActivityLog.loadAll(mContext))
			logs.add(log.getMessageId() + " " + log.getEnumAction() + " " + log.getDestination());
		assertEquals(Arrays.asList("9 LIKED like", "9 LIKED unlike", "9 DISLIKED dislike", "9 LIKED like",
				"9 DISLIKED dislike", "9 DISLIKED undislike", "9 SHARED telegram"), logs);

		// flushed: from now on each change is written at once
		kept.setLikeState(mContext, LikeType.LIKED);
		// 3 likes plus this written-through like make 4, and the message now loads under LIKED.
		assertEquals(4, Message.load(mContext, new Category(1), 0, MessageType.LIKED, null).get(0).getLikeCount());
	}

	private static Message message(int id, String text, int categoryId) {
		Message m = new Message();
		m.setId(id);
		m.setText(text);
		Category category = new Category(categoryId);
		category.setAttachTime(1000 + id);
		m.setCategory(new ArrayList<Category>(Arrays.asList(category)));
		return m;
	}

	private List<Integer> ids(MessageType type, int categoryId, int page) throws IOException {
		return ids(Message.load(mContext, new Category(categoryId), page, type, null));
	}

	private static List<Integer> ids(List<Message> messages) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Message m : messages)
			ids.add(m.getId());
		return ids;
	}
}
