package com.torrilin.videonews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torrilin.videonews.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (README): VideoApp and MainActivity under Robolectric against the
 * stand-in server, the first tab loaded from it. Prints the texts of the main screen and writes its
 * picture to target/main-screen.png. Not a test of its own (its name is outside Surefire's pattern).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View screen = activity.getWindow().getDecorView();
		waitUntil("the first tab's rows", () -> texts(screen).contains(activity.getString(R.string.like)));
		idle(2000);
		System.out.println("Main screen texts:");
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
