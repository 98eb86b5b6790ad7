package pl.velvevel.tlsdamages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.velvevel.tlsdamages.entity.TLSDamagesMagPos;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysKnt;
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

	/** Starts the web service stand-in again, with a new store, after a test stopped it. */
	protected static void restartServer() throws Exception {
		serverStarted = false;
		startServer();
	}

	protected static TLSDamagesSysKnt knt(long tlsId, String acronym) {
		TLSDamagesSysKnt knt = new TLSDamagesSysKnt();
		knt.setTlsId(tlsId);
		knt.setAcronym(acronym);
		return knt;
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

	/** Whether this JVM still holds a descriptor open on the file (as Linux lists them). */
	protected static boolean openIn(File file) throws IOException {
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(file.getCanonicalPath()))
					return true;
			} catch (IOException closedMeanwhile) {
			}
		}
		return false;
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

	/**
	 * Runs a screen the caller started for its result, or, with FLAG_ACTIVITY_FORWARD_RESULT, for
	 * the result of the caller's own caller.
	 */
	protected static <T extends Activity> T startedBy(Activity caller, Intent started, Class<T> type) {
		ActivityController<T> screen = Robolectric.buildActivity(type, started);
		shadowOf(screen.get()).setCallingActivity((started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0
				? caller.getCallingActivity() : caller.getComponentName());
		screen.setup();
		settle();
		return screen.get();
	}

	/** The device's camera app, and FileProvider's roots in this test's app directories. */
	protected static void camera() throws Exception {
		// Robolectric gives each test new app directories; FileProvider keeps the first test's roots
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
	}

	/** The camera app: a PNG written to the file behind EXTRA_OUTPUT, then RESULT_OK. */
	protected static Uri takePhoto(Activity caller) {
		Intent shot = shadowOf(caller).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(new File(FormConst.getTlsDamagesImagesDir(), output.getLastPathSegment()))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(caller).receiveResult(shot, Activity.RESULT_OK, null);
		settle();
		return output;
	}

	/** Clicks a MyButton (its inner Button holds the listener). */
	protected static void click(View myButton) {
		myButton.findViewById(R.id.button).performClick();
		settle();
	}
}
