package pl.velvevel.tlsdamages.webservice;

import android.os.AsyncTask;

import org.apache.log4j.Logger;

/**
 * Logs a crash through log4j and mails its log to the given address, off the UI thread.
 */
public class SendMailTask extends AsyncTask<String, Void, Void> {
	private static final Logger logger = AdampolLogManager
			.getLogger(SendMailTask.class);

	private final String recipient;
	private final Throwable throwable;

	public SendMailTask(String recipient, Throwable throwable) {
		this.recipient = recipient;
		this.throwable = throwable;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			logger.error("ERROR", throwable);
			new MailUtil(recipient).sendLog(throwable);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("ERROR", e);
		}
		return null;
	}
}
