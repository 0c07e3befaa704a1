/*
 * Posting a comment and a reply from a post's screen, using VoteTest's helpers to open a link,
 * wait for the post and read rows and server JSON. Each sent comment is checked three ways: the
 * list row count, the row's text and indent (the number of thread boxes), and the thread string
 * the server stored for it. The second test covers three cases that send nothing: replying to your
 * own comment, an empty text, and no network. In all of them the dialog stays open and both the
 * list and the server keep four comments.
 */
package ir.jalnolin.app.fragment;

import static ir.jalnolin.app.api.listener.VoteTest.commentRow;
import static ir.jalnolin.app.api.listener.VoteTest.open;
import static ir.jalnolin.app.api.listener.VoteTest.server;
import static ir.jalnolin.app.api.listener.VoteTest.shownPost;
import static ir.jalnolin.app.api.listener.VoteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;

/** A comment from the add-comment button and a reply from a comment's row, each in its thread. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Before
	public void setUp() throws IOException {
		// Called before each test so both tests start from the same four comments on link 36.
		AppHost.resetServer();
	}

	@Test
	public void aCommentAndAReplyAreSentAndShownInTheirThread() throws Exception {
		AppHost.signIn("sara", "secret", "key-sara");
		// The comment list has one header row above the comment rows, so its count is 1 plus the
		// number of comments (see the 1 + 4 check in the second test).
		View post = shownPost(open("link/36"), 4);
		ListView list = (ListView) post.findViewById(R.id.fragment_post_comments_list);

		post.findViewById(R.id.view_post_btn_add_comment).performClick();
		Dialog dialog = send("My own comment");
		// One header plus five comments: the four existing ones and the new one.
		assertTrue(AppHost.idleUntil(() -> list.getCount() == 1 + 5, 10000));
		assertEquals("Your comment was sent", AppHost.toastText());
		assertFalse(dialog.isShowing());
		// A new top-level comment goes after the four existing ones, at comment row 4.
		View mine = commentRow(post, 4);
		assertEquals("My own comment", text(mine, R.id.view_comment_tv_text));
		assertEquals("sara", text(mine, R.id.view_comment_tv_username));
		// A top-level comment has no thread boxes. On the server, its thread string is just its
		// own id.
		assertEquals(0, threadBoxes(mine));
		JSONObject sent = onServer("My own comment");
		assertEquals("" + sent.getInt("id"), sent.getString("thread"));

		// a reply to comment 1 (omid's, the first row) goes right under it, one step in
		commentRow(post, 0).findViewById(R.id.view_comment_tv_reply).performClick();
		send("Replying to Omid");
		assertTrue(AppHost.idleUntil(() -> list.getCount() == 1 + 6, 10000));
		// The reply is placed directly under its parent at row 1, pushing the parent's former
		// neighbour down.
		View reply = commentRow(post, 1);
		assertEquals("Replying to Omid", text(reply, R.id.view_comment_tv_text));
		// One thread box means one level deep.
		assertEquals(1, threadBoxes(reply));
		assertEquals("First comment on the newest link", text(commentRow(post, 0), R.id.view_comment_tv_text));
		// A reply's thread is its parent's thread, a dash and its own id. For example, parent
		// thread "1" and new id 42 give "1-42".
		assertEquals("1-" + onServer("Replying to Omid").getInt("id"), onServer("Replying to Omid").getString("thread"));
	}

	@Test
	public void anEmptyCommentAReplyToOnesOwnAndACommentOfflineAreNotSent() throws Exception {
		AppHost.signIn("sara", "secret", "key-sara");
		View post = shownPost(open("link/36"), 4);
		ListView list = (ListView) post.findViewById(R.id.fragment_post_comments_list);

		// comment 2 is sara's: its reply opens nothing
		Dialog shown = ShadowDialog.getLatestDialog();
		commentRow(post, 1).findViewById(R.id.view_comment_tv_reply).performClick();
		// If no new dialog was shown, the latest dialog is the same object as before the tap.
		assertSame(shown, ShadowDialog.getLatestDialog());

		post.findViewById(R.id.view_post_btn_add_comment).performClick();
		// Text of spaces only counts as empty: a toast shows and the dialog stays open for another
		// try.
		Dialog dialog = send("  ");
		assertEquals("Write a comment first", AppHost.toastText());
		assertTrue(dialog.isShowing());

		// Setting no active network through the shadow makes the next send fail locally, before
		// any request is made.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send("Sent without a network");
		assertEquals("No network connection", AppHost.toastText());
		assertTrue(dialog.isShowing());
		// Nothing was added, neither in the list nor on the server, after both refused sends.
		assertEquals(1 + 4, list.getCount());
		assertEquals(4, server("linkListComment?id=36").getJSONArray("list").length());
	}

	/** Types the text into the comment dialog that shows and taps send. */
	private static Dialog send(String text) {
		// Expects the comment dialog to be the latest one shown, so it must be called right after
		// opening it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_upload_comment_et_text)).setText(text);
		dialog.findViewById(R.id.dialog_upload_comment_btn_submit).performClick();
		// The idle lets the send's handlers run, so a toast or a dismissed dialog can be checked
		// straight after.
		AppHost.idle(100);
		return dialog;
	}

	private static int threadBoxes(View row) {
		// Each child of the thread holder is one indent step, so the count is the comment's depth.
		return ((ViewGroup) row.findViewById(R.id.view_comment_ll_thread_holder)).getChildCount();
	}

	/**
	 * Reads the link's comments back from the server and returns the first one whose text matches
	 * exactly. If none matches, it throws AssertionError so the test fails with the missing text.
	 */
	private static JSONObject onServer(String text) throws Exception {
		JSONArray comments = server("linkListComment?id=36").getJSONArray("list");
		for (int i = 0; i < comments.length(); i++)
			if (comments.getJSONObject(i).getString("text").equals(text))
				return comments.getJSONObject(i);
		throw new AssertionError("not on the server: " + text);
	}
}
