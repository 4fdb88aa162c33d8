/*
 * Renders each app's first screen into a PNG under target, one test per app. The activity is built
 * through setup(), its decor view is drawn into a bitmap of its own size, and the bitmap is
 * written losslessly.
 */
package mimetix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts an app as Android does (created, started, resumed, visible) and writes what its window
 * shows, drawn with Robolectric's native graphics, to target/APP.png. The README's start commands
 * run it; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void dnote() throws Exception {
		show(mimetix.dnote.DoodleNote.class, "target/dnote.png");
	}

	@Test
	public void doodlenote() throws Exception {
		show(mimetix.doodlenote.DoodleNote.class, "target/doodlenote.png");
	}

	/**
	 * The path is relative to the working directory, and FileOutputStream throws if the target
	 * folder does not exist; PNG is lossless, so the quality of 100 is ignored.
	 */
	private static void show(final Class<? extends Activity> app, final String file) throws Exception {
		final View window = Robolectric.buildActivity(app).setup().get().getWindow().getDecorView();
		final Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		try (OutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
