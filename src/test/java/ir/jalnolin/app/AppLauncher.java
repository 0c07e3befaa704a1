/*
 * Resolves the manifest's MAIN/LAUNCHER activity through the package manager, starts it with
 * AppHost.start, and keeps taking the next screen the app starts until 3000 ms pass with no new
 * one. It then prints the last screen's visible texts and draws its decor view into an ARGB bitmap
 * written as a PNG. Native graphics mode makes that draw produce real pixels.
 */
package ir.jalnolin.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the stub server, then the manifest's LAUNCHER activity as Android would, follows
 * the screens the app opens until they settle, prints the texts on the last one and writes target/screen.png of it.
 * Its name keeps it out of the test run; it runs the manifest's application, not the tests' one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalApplication.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		AppHost.resetServer();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Finds the one activity that answers the launcher intent for this package, as a home
		// screen would.
		ActivityInfo info = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
		// The explicit class name is needed because AppHost.start loads the activity from the
		// intent's component.
		launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = AppHost.start(launch);
		// each screen settles once it has started no other and its network calls have come back
		for (long quiet = 0; quiet < 3000; ) {
			AppHost.idle(500);
			Activity next = AppHost.next();
			if (next != null) {
				screen = next;
				quiet = 0;
			} else
				quiet += 500;
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppHost.visibleTexts(root))
			System.out.println("  " + text);
		// visible() has laid out the decor view, so its width and height give the bitmap's size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; FileOutputStream fails if the
		// target folder does not exist.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
