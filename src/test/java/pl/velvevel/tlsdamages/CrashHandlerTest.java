package pl.velvevel.tlsdamages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
 * Job 18: an uncaught exception reaches the app's CrashHandler, which logs it through log4j and
 * mails its stack trace to the support address through the mail server on this machine (GreenMail).
 */
public class CrashHandlerTest extends RobolectricSupport {
	private static GreenMail mail;

	@BeforeClass
	public static void startMail() {
		mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
		mail.start();
	}

	@AfterClass
	public static void stopMail() {
		mail.stop();
	}

	@Test
	public void uncaughtExceptionIsLoggedAndMailed() throws Exception {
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
		Logger.getLogger(SendMailTask.class).addAppender(appender);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		settle();
		final IllegalStateException crash = new IllegalStateException("crash of job 18");
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw crash;
			}
		});
		worker.start();
		worker.join(10_000);
		settle();
		assertTrue(mail.waitForIncomingEmail(10_000, 1));
		Logger.getLogger(SendMailTask.class).removeAppender(appender);

		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("software@company.example", message.getAllRecipients()[0].toString());
		assertEquals("tlsdamages@company.example", message.getFrom()[0].toString());
		assertEquals("TLSDamages crash: java.lang.IllegalStateException", message.getSubject());
		assertTrue(GreenMailUtil.getBody(message).contains("java.lang.IllegalStateException: crash of job 18"));
		assertEquals(1, logged.size());
		assertSame(crash, logged.get(0).getThrowableInformation().getThrowable());
	}
}
