/*
 * Application object that keeps its context in a static field and in FormConst, installs a crash
 * handler for uncaught exceptions and holds the current session.
 */
package pl.velvevel.tlsdamages;

import android.app.Application;
import android.content.Context;

import pl.velvevel.tlsdamages.webservice.CrashHandler;

public class TLSDamages extends Application {
    public static Context appContext;

    /**
     * Null until setSession is called.
     */
    private Session session;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();
		FormConst.setContext(appContext);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
