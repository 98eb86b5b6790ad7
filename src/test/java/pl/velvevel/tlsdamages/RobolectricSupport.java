package pl.velvevel.tlsdamages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.velvevel.tlsdamages.entity.TLSDamagesMagPos;
import stubs.tls.TlsDamagesServer;

/**
 * Shared by the Robolectric tests: the web service stand-in on its port (started once for the
 * test JVM), the device's network switch, AsyncTasks run to their end, and the dialog buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricSupport {
	private static boolean serverStarted;
	private static PausedExecutorService executor;

	@BeforeClass
	public static void startServer() throws Exception {
		if (!serverStarted) {
			TlsDamagesServer.start(9093, new File("stubs/server/data"),
					Files.createTempDirectory("tls-store").toFile());
			serverStarted = true;
		}
	}

	protected static TLSDamages app() {
		return (TLSDamages) RuntimeEnvironment.getApplication();
	}

	/** The session as login and MagActivity leave it: user jan.kowalski, the chosen position. */
	protected static Session loggedIn(String password, long magId, long magTlsId, String locCode) {
		Session session = new Session();
		session.setLogin("jan.kowalski");
		session.setPassword(password);
		TLSDamagesMagPos magPos = new TLSDamagesMagPos();
		magPos.setId(magId);
		magPos.setTlsId(magTlsId);
		magPos.setLocCode(locCode);
		session.setMagPos(magPos);
		app().setSession(session);
		return session;
	}

	/** AsyncTasks wait for settle() from the start, so no task races the test. */
	@Before
	public void holdAsyncTasks() {
		if (executor == null) {
			executor = new PausedExecutorService();
		}
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** The device setting the host controls: background data on makes the app see a connection. */
	protected static void online() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setBackgroundDataSetting(true);
	}

	/** Runs every started AsyncTask and posted main-thread message until nothing is left. */
	protected static void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.titile)).getText() + ": "
				+ ((TextView) dialog.findViewById(R.id.message)).getText();
	}

	/** A tap on a car picture's view at the point (fx, fy) of the picture, given in fractions. */
	protected static void touchCar(Activity car, float fx, float fy) {
		ImageView map = car.findViewById(R.id.map);
		Rect picture = map.getDrawable().getBounds();
		float[] point = { picture.left + fx * picture.width(), picture.top + fy * picture.height() };
		map.getImageMatrix().mapPoints(point);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
				point[0] + map.getPaddingLeft(), point[1] + map.getPaddingTop(), 0));
		settle();
	}

	/** Clicks a MyButton (its inner Button holds the listener). */
	protected static void click(View myButton) {
		myButton.findViewById(R.id.button).performClick();
		settle();
	}
}
