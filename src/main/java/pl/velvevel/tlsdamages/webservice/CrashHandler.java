/*
 * Handles exceptions that no thread caught: it runs a SendMailTask for the throwable, waits for
 * it, then hands the exception to the handler that was the default before any CrashHandler was
 * installed.
 */
package pl.velvevel.tlsdamages.webservice;

import android.os.AsyncTask;

import org.apache.log4j.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final Logger logger = AdampolLogManager
			.getLogger(CrashHandler.class);

	/**
	 * Never another CrashHandler, so stacked instances cannot call each other; null when nothing
	 * was installed before, and then uncaughtException stops after the mail.
	 */
	private final Thread.UncaughtExceptionHandler defaultUEH;

	public CrashHandler() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// every screen installs a new handler; the one before the app's handlers ends the process
		this.defaultUEH = previous instanceof CrashHandler ? ((CrashHandler) previous).defaultUEH : previous;
	}

	private AsyncTask makeTask(final Throwable throwable) {
		return new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				try {
					logger.error("ERROR", throwable);
					MailUtil mu = new MailUtil();
					mu.sendLog(throwable);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("ERROR", e);
				}

				return null;
			}
		};
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		SendMailTask smt = new SendMailTask("software@company.example", throwable);
		try {
			// the mail leaves before the previous handler ends the process
			smt.execute("").get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultUEH != null)
			defaultUEH.uncaughtException(thread, throwable);
	}

}
