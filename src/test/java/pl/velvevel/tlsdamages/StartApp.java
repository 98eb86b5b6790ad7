package pl.velvevel.tlsdamages;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import pl.velvevel.tlsdamages.activity.LoginActivity;

/**
 * The start command (see README): the web service stand-in runs, Android starts LoginActivity, and
 * the screen it shows is written as a PNG. Not one of the tests (its name is not a test name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends RobolectricSupport {
	@Test
	public void start() throws Exception {
		online();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screen.png", "screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("LoginActivity started; its screen: " + png.getAbsolutePath());
	}
}
