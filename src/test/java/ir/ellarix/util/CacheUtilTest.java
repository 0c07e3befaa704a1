/*
 * Tests CacheUtil's answer cache, its GET_BITMAP call, ImageDownloader's size-suffixed downloads
 * and StringUtil's digit conversion against the local stub server under Robolectric. Before and
 * after each test the static CacheUtil and ImageDownloader fields are set back to null by
 * reflection, and the ImageLoader singleton is destroyed, so each test builds them again from its
 * own context. The get helper makes one cache.GET call and runs the main looper through
 * AppHost.idleUntil until the Answer handler has recorded an ending. Answer keeps what its
 * callbacks saw in volatile fields, so the polling lambda on the test thread sees writes made on
 * whichever thread the callbacks run.
 */
package ir.ellarix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import ir.jalnolin.app.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

	/**
	 * Every address in these tests starts from this loopback base, so all requests reach the stub
	 * server.
	 */
	private static final String SERVER = "http://127.0.0.1:" + StubServer.PORT + "/";

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		// Puts the stub data back to its starting state, so a change made by an earlier test, such
		// as switching the live stream off, cannot change this test's answers.
		AppHost.resetServer();
		mContext = RuntimeEnvironment.getApplication();
		// another class's test may have left them, on a folder of its own that is gone
		tearDown();
	}

	/** The cache and the image loader are kept in statics with the first context: each test has its own. */
	@After
	public void tearDown() throws Exception {
		// The strings must match the declared static field names: getDeclaredField throws
		// NoSuchFieldException otherwise, and every test would fail in setUp.
		clear(CacheUtil.class, "cacheUtil");
		clear(ImageDownloader.class, "imageLoader");
		// Destroying the shared singleton lets the next ImageDownloader initialise it again with a
		// context of its own test.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}

	/**
	 * Sets a static field to null; setAccessible allows private fields, and the null target works
	 * only because the field is static.
	 */
	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A fresh cached answer comes without a request; a successful one is cached; an expired one is fetched again. */
	@Test
	public void servesFreshAnswersFromTheCache() throws Exception {
		CacheUtil cache = CacheUtil.getInstance(mContext);
		String url = SERVER + "api/v3/curentStream";
		// No entry exists yet, so this call goes to the server and its 200 answer is stored.
		Answer first = get(cache, url, null, CacheUtil.CACHE_A_DAY);
		assertEquals(200, first.code);
		assertEquals(AppHost.server("api/v3/curentStream"), first.body);

		// Changes what the server returns for curentStream, so any later request that reaches the
		// server gets a different body than first.
		AppHost.server("stub/live?on=0");
		Answer cached = get(cache, url, null, CacheUtil.CACHE_A_DAY);
		assertEquals(first.body, cached.body);
		assertEquals(200, cached.code);
		// onStart never ran, so the body above came from the cache and not from the changed
		// server.
		assertFalse(cached.requested);

		// After this wait, the much smaller deadline passed below makes the stored entry count as
		// expired, so the call has to go out again.
		AppHost.idle(20);
		Answer expired = get(cache, url, null, 10);
		assertTrue(expired.requested);
		assertEquals(AppHost.server("api/v3/curentStream"), expired.body);
		assertFalse(expired.body.equals(first.body));
	}

	/** Answers asked for at once are each cached under their own address; a failure is not cached. */
	@Test
	public void cachesEachAnswerUnderItsOwnAddressAndNoFailure() throws Exception {
		CacheUtil cache = CacheUtil.getInstance(mContext);
		String url = SERVER + "api/v3/linkView";
		Answer link36 = new Answer(), link35 = new Answer();
		// Both requests share one address and differ only in their id parameter, and they are in
		// flight together; if the entries were keyed without the parameters, one body below would
		// be the other's.
		cache.GET(mContext, url, params("id", "36"), CacheUtil.CACHE_A_DAY, link36);
		cache.GET(mContext, url, params("id", "35"), CacheUtil.CACHE_A_DAY, link35);
		assertTrue(AppHost.idleUntil(() -> link36.finished && link35.finished, 10000));

		Answer again36 = get(cache, url, params("id", "36"), CacheUtil.CACHE_A_DAY);
		Answer again35 = get(cache, url, params("id", "35"), CacheUtil.CACHE_A_DAY);
		assertFalse(again36.requested || again35.requested);
		assertEquals(AppHost.server("api/v3/linkView?id=36"), again36.body);
		assertEquals(AppHost.server("api/v3/linkView?id=35"), again35.body);

		String profile = SERVER + "api/v3/profile";
		// The stub server has no such user, so the call ends in onFailure.
		assertNotNull(get(cache, profile, params("user", "nobody"), CacheUtil.CACHE_A_DAY).error);
		Answer retried = get(cache, profile, params("user", "nobody"), CacheUtil.CACHE_A_DAY);
		// The failed answer was not stored: the same call makes a request again and fails again.
		assertTrue(retried.requested);
		assertNotNull(retried.error);
	}

	/** GET_BITMAP gives the image, or null when there is none. */
	@Test
	public void getBitmapGivesTheImageOrNull() {
		CacheUtil cache = CacheUtil.getInstance(mContext);
		final AtomicReference<Object> got = new AtomicReference<Object>();
		// A null bitmap is turned into the string "null" so that got becomes non-null on a miss
		// too and the wait can end either way.
		cache.GET_BITMAP(SERVER + "media/l35-img", (bitmap, url) -> got.set(bitmap == null ? "null" : bitmap));
		assertTrue(AppHost.idleUntil(() -> got.get() != null, 10000));
		assertEquals(400, ((Bitmap) got.get()).getWidth());

		// Cleared so the next wait cannot pass on the first image.
		got.set(null);
		cache.GET_BITMAP(SERVER + "media/no-such-image", (bitmap, url) -> got.set(bitmap == null ? "null" : bitmap));
		assertTrue(AppHost.idleUntil(() -> got.get() != null, 10000));
		assertEquals("null", got.get());
	}

	/** Download asks for the image in the view's size, 480 at most, and shows it. */
	@Test
	public void downloadAsksForTheSizeSuffixedImage() {
		// Each pair is the view size asked for and the size expected back: 120 asks for
		// t1_120.png, while 800 is capped and asks for t1_480.png.
		for (int[] size : new int[][] { { 120, 120 }, { 800, 480 } }) {
			final AtomicReference<String> asked = new AtomicReference<String>();
			ImageView view = new ImageView(mContext);
			ImageDownloader.download(mContext, view, new ImageSize(size[0], size[0]), SERVER + "media/t1.png",
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
							asked.set(imageUri);
						}
					});
			assertTrue(AppHost.idleUntil(() -> asked.get() != null, 10000));
			assertEquals(SERVER + "media/t1_" + size[1] + ".png", asked.get());
			// The view shows the bitmap that was loaded, so its width equals the suffix in the
			// address.
			assertEquals(size[1], ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		}
	}

	/** Counts are shown in Persian digits. */
	@Test
	public void convertsLatinDigitsToPersian() {
		assertEquals("\u06F1\u06F2 comments, \u06F0\u06F9", StringUtil.convertEnNumToFa("12 comments, 09"));
	}

	/**
	 * Wrapped in an ArrayList because CacheUtil.GET takes one.
	 */
	private static ArrayList<BasicNameValuePair> params(String name, String value) {
		return new ArrayList<BasicNameValuePair>(Arrays.asList(new BasicNameValuePair(name, value)));
	}

	/** Asks the cache and waits for the answer. */
	private Answer get(CacheUtil cache, String url, ArrayList<BasicNameValuePair> params, long deadline) {
		final Answer answer = new Answer();
		cache.GET(mContext, url, params, deadline, answer);
		// An answer from the network ends with onFinish. A cached answer shows up as a body with
		// no onStart, so that also ends the wait; a failure that never calls onFinish runs into
		// the 10 s timeout and fails the assertion.
		assertTrue(AppHost.idleUntil(() -> answer.finished || (!answer.requested && answer.body != null), 10000));
		return answer;
	}

	/** What a caller's handler got; requested when the request went out (onStart). */
	private static class Answer extends AsyncHttpResponseHandler {
		volatile boolean requested;
		volatile boolean finished;
		volatile int code;
		volatile String body;
		volatile Throwable error;

		@Override
		public void onStart() {
			requested = true;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			// code stays 0 until a success, so a 200 proves onSuccess ran.
			code = statusCode;
			body = content;
		}

		@Override
		public void onFailure(Throwable e, String content) {
			// error stays null on success, which is how the tests tell a failure from an answer.
			error = e;
		}

		@Override
		public void onFinish() {
			finished = true;
		}
	}
}
