package pl.velvevel.tlsdamages.webservice;

import android.content.Context;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;

/**
 * Mails a crash log (the stack trace) over SMTP to the mail host and port of the mail_host and
 * mail_port settings, from the mail_sender address.
 */
public class MailUtil {

	private final String recipient;

	/**
	 * Mails to the support address of the mail_recipient setting.
	 */
	public MailUtil() {
		this(TLSDamages.appContext.getString(R.string.mail_recipient));
	}

	public MailUtil(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * Sends the stack trace of the throwable as one mail. Blocks on the network, so it must not
	 * run on the UI thread. Throws IOException when the server cannot be reached or refuses the
	 * mail.
	 */
	public void sendLog(Throwable throwable) throws IOException {
		Context context = TLSDamages.appContext;
		String host = context.getString(R.string.mail_host);
		int port = Integer.parseInt(context.getString(R.string.mail_port));
		String sender = context.getString(R.string.mail_sender);

		StringWriter stackTrace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stackTrace));
		SimpleSMTPHeader header = new SimpleSMTPHeader(sender, recipient, "TLSDamages crash: " + throwable.getClass().getName());

		SMTPClient client = new SMTPClient();
		client.connect(host, port);
		try {
			if (!SMTPReply.isPositiveCompletion(client.getReplyCode()))
				throw new IOException("SMTP connect failed: " + client.getReplyString());
			if (!client.login())
				throw new IOException("SMTP HELO failed: " + client.getReplyString());
			if (!client.sendSimpleMessage(sender, recipient, header.toString() + stackTrace))
				throw new IOException("SMTP send failed: " + client.getReplyString());
			client.logout();
		} finally {
			client.disconnect();
		}
	}
}
