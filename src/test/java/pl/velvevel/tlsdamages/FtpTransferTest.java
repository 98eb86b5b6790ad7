package pl.velvevel.tlsdamages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import pl.velvevel.tlsdamages.activity.UpdateApplicationActivity;

/**
 * The update download and SysFtp transfers against the update FTP server (Apache
 * FtpServer) on this machine, reached through the ftp_update_* settings and the hosts file.
 */
public class FtpTransferTest extends RobolectricSupport {
	/**
	 * Shared by every test and created before any of them in startFtp.
	 */
	private static FtpServer server;
	private static File home;

	@BeforeClass
	public static void startFtp() throws Exception {
		home = Files.createTempDirectory("ftp-home").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// A fixed port, which must equal the ftp_update_port resource read by sysFtp().
		listener.setPort(2121);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tlsupdate");
		user.setPassword("tlsupdate");
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the user upload; without it every upload by SysFtp would be
		// refused.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	@AfterClass
	public static void stopFtp() {
		server.stop();
	}

	/**
	 * Starts the update screen and runs its download to the end. Progress is still 0% and the
	 * close button hidden before settle(), and the button shows once the download task has
	 * finished, whether it succeeded or failed.
	 */
	private static UpdateApplicationActivity startUpdate() {
		// the device's public Download folder, where the activity writes the APK
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
		// This first settle() runs any task left queued from before, so it cannot mix with this
		// activity's download.
		settle();
		UpdateApplicationActivity activity = Robolectric.buildActivity(UpdateApplicationActivity.class).setup().get();
		assertEquals("Pobieranie aktualizacji: 0%", text(activity, R.id.progessTextView));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.closeApplicationButton).getVisibility());
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.closeApplicationButton).getVisibility());
		return activity;
	}

	private static String text(UpdateApplicationActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void updateDownloadsApkAndPromptsInstall() throws Exception {
		byte[] apk = new byte[150_000];
		// A fixed seed gives the same 150,000 bytes on every run; the byte-for-byte comparison
		// below checks that the whole file arrived.
		new Random(17).nextBytes(apk);
		Files.write(new File(home, "TLScanner.apk").toPath(), apk);

		UpdateApplicationActivity activity = startUpdate();

		assertEquals("", text(activity, R.id.errorEditText));
		assertEquals("Pobieranie aktualizacji: 100%", text(activity, R.id.progessTextView));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.downloadApplicationPogressBar)).getProgress());
		File local = new File(Environment.getExternalStorageDirectory(), "Download/TLScanner.apk");
		assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
		// After the download the activity starts a view intent for the APK's local path with the
		// package-archive MIME type.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(local.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void updateListsErrorWithoutInstallPromptWhenApkIsMissing() {
		// Removes any APK another test left behind, so the download fails whatever order the tests
		// run in.
		new File(home, "TLScanner.apk").delete();

		UpdateApplicationActivity activity = startUpdate();

		// The actual error text is passed as the assertion message, so a failure shows what was
		// listed.
		assertTrue(text(activity, R.id.errorEditText), text(activity, R.id.errorEditText).startsWith("Other error1: "));
		assertEquals("Pobieranie aktualizacji: 0%", text(activity, R.id.progessTextView));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * The port resource is parsed with Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException here.
	 */
	private static SysFtp sysFtp(String password) {
		return new SysFtp(app().getString(R.string.ftp_update_host),
				Integer.valueOf(app().getString(R.string.ftp_update_port)),
				app().getString(R.string.ftp_update_user), password);
	}

	@Test
	public void sysFtpUploadsAndDownloadsFiles() throws Exception {
		// The remote folder has to exist: uploads into a folder that is not there fail, as the
		// checks below show.
		new File(home, "forms").mkdirs();
		File out = Files.createTempDirectory("ftp-out").toFile();
		File form = new File(out, "form_20.xml");
		Files.write(form.toPath(), "<form id=\"20\"/>".getBytes(StandardCharsets.UTF_8));

		SysFtp ftp = sysFtp("tlsupdate");
		assertTrue(ftp.connect());
		// With true as the last argument, a successful upload deletes the local file.
		assertTrue(ftp.uploadFile("forms", form.getAbsolutePath(), true));
		assertFalse("local copy removed after the upload", form.exists());
		assertEquals("<form id=\"20\"/>", new String(Files.readAllBytes(new File(home, "forms/form_20.xml").toPath()), StandardCharsets.UTF_8));

		File in = Files.createTempDirectory("ftp-in").toFile();
		// A new SysFtp with no connect() call still downloads, so downloadFiles opens its own
		// connection. The local folder is passed with a trailing separator because file names are
		// appended to it.
		assertTrue(sysFtp("tlsupdate").downloadFiles("forms", in.getAbsolutePath() + File.separator));
		assertEquals("<form id=\"20\"/>", new String(Files.readAllBytes(new File(in, "form_20.xml").toPath()), StandardCharsets.UTF_8));

		// the sent file is closed; a missing remote folder or local file leaves both sides as they are
		Files.write(form.toPath(), "<form id=\"20\"/>".getBytes(StandardCharsets.UTF_8));
		assertTrue(sysFtp("tlsupdate").uploadFile("forms", form.getAbsolutePath(), false));
		assertFalse(openIn(form));
		// A missing remote folder fails, and the local file stays even with true. Nothing is
		// written into the home root either.
		assertFalse(sysFtp("tlsupdate").uploadFile("forms/missing", form.getAbsolutePath(), true));
		assertTrue(form.exists());
		assertFalse(new File(home, "form_20.xml").exists());
		assertFalse(sysFtp("tlsupdate").downloadFiles("forms/missing", in.getAbsolutePath() + File.separator));
		form.delete();
		// A missing local file fails, and the copy already on the server is left alone.
		assertFalse(sysFtp("tlsupdate").uploadFile("forms", form.getAbsolutePath(), false));
		assertTrue(new File(home, "forms/form_20.xml").exists());
		SysFtp mode = sysFtp("tlsupdate");
		assertTrue(mode.connect());
		// After connect() the last reply, the answer to the transfer-mode command, is 200.
		assertEquals("transfer mode accepted", 200, mode.getReplyCode());
		mode.disconnect();
	}

	@Test
	public void sysFtpCollectsErrors() throws Exception {
		File form = Files.createTempFile("form_wrong", ".xml").toFile();
		SysFtp wrong = sysFtp("wrong");
		// With a wrong password connect() fails, and the upload after it fails too without
		// touching the local file.
		assertFalse(wrong.connect());
		assertFalse("a refused upload is no success", wrong.uploadFile("", form.getAbsolutePath(), true));
		// getErrors() collects the messages, and the refused login is reported with its 530 reply
		// code.
		assertTrue(wrong.getErrors(), wrong.getErrors().startsWith("Login failed: 530"));
		assertTrue("local copy kept", form.exists());

		SysFtp ftp = sysFtp("tlsupdate");
		assertFalse(ftp.uploadFile("", "/nonexistent/form_missing.xml", false));
		// The error for a local file that cannot be read names that file.
		assertTrue(ftp.getErrors(), ftp.getErrors().contains("form_missing.xml"));
	}
}
