package il.co.telvevan.mobile.android.childev;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application. It keeps the application context for code that has no screen of
 * its own, such as the database helper.
 */
public class ChildDevApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return sContext;
	}
}
