package pl.velvevel.tlsdamages.webservice;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Gives log4j loggers. Without a log4j configuration the root logger gets one console appender,
 * set once, so logging works with no configuration file.
 */
public class AdampolLogManager {

	static {
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
			BasicConfigurator.configure();
	}

	public static Logger getLogger(Class<?> clazz) {
		return Logger.getLogger(clazz);
	}
}
