/*
 * Drives a real crash from start to finish. It requires the app's setup to have installed
 * CrashHandler already. It checks the mail's addresses, subject and body, and that exactly one log
 * event carries the same throwable. It then stacks handlers to check the crash is passed on once.
 */
package pl.velvevel.tlsdamages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jakarta.mail.internet.MimeMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SendMailTask;

/**
 * An uncaught exception reaches the app's CrashHandler, which logs it through log4j and
 * mails its stack trace to the support address through the mail server on this machine (GreenMail).
 */
public class CrashHandlerTest extends RobolectricSupport {
	private static GreenMail mail;

	@BeforeClass
	public static void startMail() {
		// The mail_host and mail_port settings that MailUtil reads must point here, loopback port
		// 3025, or waitForIncomingEmail times out.
		mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
		mail.start();
	}

	@AfterClass
	public static void stopMail() {
		mail.stop();
	}

	@Test
	public void uncaughtExceptionIsLoggedAndMailed() throws Exception {
		// A CopyOnWriteArrayList, because append runs on the task's background thread while this
		// thread reads the list.
		final List<LoggingEvent> logged = new CopyOnWriteArrayList<>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				logged.add(event);
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		// Attached only to SendMailTask's logger, so other loggers' events are not counted.
		Logger.getLogger(SendMailTask.class).addAppender(appender);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		settle();
		final IllegalStateException crash = new IllegalStateException("test crash");
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw crash;
			}
		});
		worker.start();
		finish(worker);
		assertTrue(mail.waitForIncomingEmail(10_000, 1));
		Logger.getLogger(SendMailTask.class).removeAppender(appender);

		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("software@company.example", message.getAllRecipients()[0].toString());
		assertEquals("tlsdamages@company.example", message.getFrom()[0].toString());
		assertEquals("TLSDamages crash: java.lang.IllegalStateException", message.getSubject());
		assertTrue(GreenMailUtil.getBody(message).contains("java.lang.IllegalStateException: test crash"));
		// Exactly one event is expected: if mailing had failed, the task's catch block would log a
		// second one.
		assertEquals(1, logged.size());
		assertSame(crash, logged.get(0).getThrowableInformation().getThrowable());

		// the app's handlers, however many screens installed one, pass the crash on once, after the
		// mail, to the handler before them (which ends the process)
		final List<Integer> mailsWhenPassedOn = new CopyOnWriteArrayList<>();
		// Saved so that it can be restored at the end; later tests then see the app's handler
		// again.
		Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Records how many mails had arrived when the crash reached the bottom of the chain. The
		// final assertion expects a single entry, 2: the first crash's mail plus this one.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				mailsWhenPassedOn.add(mail.getReceivedMessages().length);
			}
		});
		// Two CrashHandlers are stacked on top of the recorder; the final assertion still requires
		// only one pass-on.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		Thread again = new Thread() {
			@Override
			public void run() {
				throw crash;
			}
		};
		again.start();
		finish(again);
		Thread.setDefaultUncaughtExceptionHandler(appHandler);
		assertEquals(Collections.singletonList(2), mailsWhenPassedOn);
	}

	/** The crashed thread waits for its mail, which the held AsyncTasks send at settle(). */
	private static void finish(Thread crashed) throws InterruptedException {
		// Bounded to 100 rounds of 100 ms joins, about 10 seconds, so a thread that never ends
		// cannot hang the test.
		for (int i = 0; i < 100 && crashed.isAlive(); i++) {
			settle();
			crashed.join(100);
		}
		// One more settle after the thread ends, so tasks queued in its last moment still run.
		settle();
	}
}
