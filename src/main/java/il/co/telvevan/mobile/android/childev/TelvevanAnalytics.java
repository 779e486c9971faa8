package il.co.telvevan.mobile.android.childev;

import android.app.Activity;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * {@link TelvevanAnalytics} is the application's event logger. Its methods are called
 * by the host activity to track screens and events.
 *
 */
public class TelvevanAnalytics {

	private final static String TAG = TelvevanAnalytics.class.getSimpleName();

	/**
	 * Set only by onStart. Until then logEvent and logScreen drop everything.
	 */
	private static Activity activity = null;

	/**
	 * Called by the {@link TelvevanAnalytics} host Activity in order to start tracking when the activity becomes visible.
     *
	 * @param activity reference to the host activity
	 *
	 */
	static void onStart(Activity activity){

		TelvevanAnalytics.activity = activity;
		
		// Report the activity start to the Analytics tracker.
		EasyTracker.getInstance(activity).activityStart(activity);
	}
	
	/**
	 * Called by the {@link TelvevanAnalytics} host Activity in order to stop tracking when the activity becomes invisible.
     *
	 * @param activity reference to the host activity
	 *
	 */
	static void onStop(Activity activity){

		EasyTracker.getInstance(activity).activityStop(activity);
	}

	/**
     * Logs an event.
     *
     * @param category Category specifies the event category.
     * @param action Action specifies the event action.
     * @param label Label specifies the event label.
     *
     */
	static void logEvent(String category, String action, String label){
		// Events before the first onStart are discarded without error.
		if (activity != null){
			
			Log.d(TAG,String.format("log event to category (%s) action (%s) label (%s)",category,action,label));
			
			EasyTracker easyTracker = EasyTracker.getInstance(activity);

			// No numeric event value is sent.
			easyTracker.send(MapBuilder
				      .createEvent(category,     // Event category
				                   action,  	 // Event action
				                   label,        // Event label
				                   null)         // Event value
				      .build()
				  );
		}
	}
	
	/**
     * Logs a screen view.
     *
     */
	static void logScreen(String name){
		if (activity != null){
			EasyTracker easyTracker = EasyTracker.getInstance(activity);
			// Set a screen name to track.
			easyTracker.set(Fields.SCREEN_NAME, name);
			// Send a screen view.
		    easyTracker.send(MapBuilder.createAppView().build());
		}
	}
}
