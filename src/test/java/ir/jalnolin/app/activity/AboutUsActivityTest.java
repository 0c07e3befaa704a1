/*
 * Opens the sliding menu of MainActivity to reach the about screen and the send-app action. For
 * the about screen it checks the title, the version and, by scanning drawn pixels, that the text
 * is justified. For sending it checks the chooser intent and the text/plain intent wrapped inside
 * it.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.model.MenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
	}

	/** Opens the sliding menu of MainActivity and taps its item with the given text. */
	static void tapMenuItem(MainActivity main, int textResId) {
		// The menu button is clicked before the list is read, so the tap goes through the menu as
		// a user would make it.
		main.findViewById(R.id.view_actionbar_ll_menu).performClick();
		ListView menu = (ListView) main.findViewById(R.id.layout_menu_list);
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuItem) menu.getItemAtPosition(i)).getTextResId() == textResId)
				menu.performItemClick(null, i, i);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aboutShowsTheVersionAndTheJustifiedText() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		tapMenuItem(main, R.string.menu_about_us);
		AboutUsActivity about = AppHost.next();
		assertEquals("About us", ((TextView) about.findViewById(R.id.view_actionbar_tv_launcher)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.activity_about_us_tv_version_value)).getText().toString());

		// every line of the text but the last one reaches the right edge
		View text = about.findViewById(R.id.activity_about_us_tv_text);
		// The text view has been laid out by AppHost.start, so its size gives the bitmap's size.
		Bitmap bitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
		text.draw(new Canvas(bitmap));
		List<Integer> lineEnds = new ArrayList<Integer>();
		int lineEnd = -1;
		// For each pixel row, rowEnd is the rightmost x with any alpha. A blank row after inked
		// rows closes a text line and records the rightmost ink across its rows: rows 0 to 19
		// reaching x=470 and a blank row 20 give lineEnds [470].
		for (int y = 0; y < bitmap.getHeight(); y++) {
			int rowEnd = -1;
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (Color.alpha(bitmap.getPixel(x, y)) > 0)
					rowEnd = x;
			if (rowEnd < 0 && lineEnd >= 0) {
				lineEnds.add(lineEnd);
				lineEnd = -1;
			} else
				lineEnd = Math.max(lineEnd, rowEnd);
		}
		// A line that reaches the bottom with no blank row after it is closed here.
		if (lineEnd >= 0)
			lineEnds.add(lineEnd);
		// More than two lines, so at least two full lines are checked against the right edge.
		assertTrue(lineEnds.size() > 2);
		for (int end : lineEnds.subList(0, lineEnds.size() - 1))
			assertTrue(end >= text.getWidth() - text.getPaddingRight() - 6);
		// The last line ends short of that mark, so a text merely stretched to the full width on
		// every line fails.
		assertTrue(lineEnds.get(lineEnds.size() - 1) < text.getWidth() - text.getPaddingRight() - 6);
	}

	@Test
	public void theMenusSendAppItemSendsTheApp() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		tapMenuItem(main, R.string.menu_send_app);
		// The app starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Jalnolin\nhttp://cafebazaar.ir/app/?id=ir.jalnolin.app", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
