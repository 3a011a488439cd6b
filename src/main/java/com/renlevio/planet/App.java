/*
 * Application singleton that other classes reach through getInstance for resources, the database
 * adapter and the background service. The instance is stored in onCreate, so the static helpers
 * throw IllegalStateException if used earlier. Service access has two steps: initService binds,
 * and the connection callback later stores the remote interface that getServiceInterface returns;
 * releaseService unregisters and unbinds. The log flags are derived from LOGLEVEL.
 */
package com.renlevio.planet;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class App extends Application {
	
	public static final boolean TEST_ADS = false;
	public static final int GAME_SPEED = 1;
	
	public static final String PACKAGE_NAME     = "com.renlevio.planet";
	public static final String SERVICE_CLASS    = "BackgroundService";
	public static final String KEY_PACKAGE_NAME = "com.renlevio.planetkey";
	public static final String ACHIEVEMENT_ACTIVITY = "AchievementActivity";
	
	public static final String LOG_TAG = "PlanetInABottle";
	/**
	 * The flags are computed once at class load: with LOGLEVEL 2, ERROR and WARN are true and INFO
	 * and DEBUG are false, and later changes to LOGLEVEL do not update them.
	 */
	public static int LOGLEVEL = 2;
	public static boolean ERROR = LOGLEVEL > 0;
	public static boolean WARN  = LOGLEVEL > 1;
	public static boolean INFO  = LOGLEVEL > 2;
	public static boolean DEBUG = LOGLEVEL > 3;
	
	private static App instance = null;
	
	private DatabaseAdapter mDb;
	private boolean mServiceStarted = false;
	private BackgroundServiceConnection mBackgroundConnection;
	private BackgroundServiceInterface mBackgroundInterface;
	
	public static App getInstance() {
		App.checkInstance();
		
		return App.instance;
    }
	
	private static void checkInstance() {
		if (App.instance == null) {
			throw new IllegalStateException("Application not created yet!");
		}
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		App.instance = this;
	}

	/**
	 * Get a string resource by id.
	 * 
	 * @param resourceId ID of string to retrieve.
	 * @return The string.
	 */
	public static String getRecString (int resourceId) {
		return App.getInstance().getResources().getString(resourceId);
	}
	
	/**
	 * Get a drawable resource by id.
	 * 
	 * @param resourceId ID of drawable to retrieve.
	 * @return The drawable.
	 */
	public static Drawable getRecDrawable (int resourceId) {

		return App.getInstance().getResources().getDrawable(resourceId);
	}
	
	/**
	 * Get a drawable resource by name.
	 * 
	 * @param resourceName Name of drawable to load.
	 * @return The drawable.
	 */
	public static Drawable getRecDrawable (String resourceName) {
		// getIdentifier returns 0 for a name with no matching drawable in this package.
		return App.getRecDrawable(App.getInstance().getResources().getIdentifier(resourceName, "drawable", App.PACKAGE_NAME));
	}
	
	
	public void initService () {
		
		// A second call while bound only logs; BIND_AUTO_CREATE creates the service if it is not
		// running.
		if (mBackgroundConnection == null) {
			mBackgroundConnection = new BackgroundServiceConnection();
			final Intent intent = new Intent();
			intent.setClassName(App.PACKAGE_NAME, App.PACKAGE_NAME + "." + App.SERVICE_CLASS);
			bindService(intent, mBackgroundConnection, Context.BIND_AUTO_CREATE);
			if (App.INFO) {
				Log.i(App.LOG_TAG, "Bound to service");
			}
		} else {
			if (App.INFO) {
				Log.i(App.LOG_TAG, "Service already bound");
			}
		}
	}

	public void releaseService () {
		
		if (mBackgroundConnection != null) {
			// Unregister from the service
			try {
				// The interface is null if the connection callback has not arrived yet; the
				// resulting exception is caught here so unbinding still happens.
				mBackgroundInterface.unregisterWithService();
			} catch (Exception e) {
				if (App.WARN) {
					Log.w(App.LOG_TAG, e.getClass().toString() + " thrown while releasing service.");
				}
			}
			
			unbindService(mBackgroundConnection);
			// Clearing both fields lets a later initService bind again.
			mBackgroundConnection = null;
			mBackgroundInterface = null;
			
			if (App.INFO) {
				Log.i(App.LOG_TAG, "Unbound from service");
			}
		} else {
			if (App.INFO) {
				Log.i(App.LOG_TAG, "Already unbound from service");
			}
		}
	}
	
	public void startService () {
		final Intent i = new Intent();
		i.setClassName(App.PACKAGE_NAME, App.PACKAGE_NAME + "." + App.SERVICE_CLASS);
		// A started service keeps running after unbinding, unlike one created only through
		// BIND_AUTO_CREATE.
		startService(i);
		
		if (App.INFO) {
			Log.i(App.LOG_TAG, "Starting Service");
		}
		
		mServiceStarted = true;
	}
	
	
	public BackgroundServiceInterface getServiceInterface () {
		return mBackgroundInterface;
	}
	
	public void initDb () {
		mDb = new DatabaseAdapter(this);
	}
	
	public DatabaseAdapter getDb () {
		return mDb;
	}
	
	class BackgroundServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			// Runs on the main thread some time after bindService; until then getServiceInterface
			// returns null.
			mBackgroundInterface = BackgroundServiceInterface.Stub.asInterface(boundService);
			
			try {
				// A RemoteException in any of these calls skips the rest, so notifications may
				// stay if registration fails.
				mBackgroundInterface.registerWithService();
				mBackgroundInterface.setServiceRunning(true);
				
				// Clear all notifications.
				mBackgroundInterface.clearNotifications();
				
			} catch (RemoteException e) {
				if (App.WARN) {
					Log.w(App.LOG_TAG, "RemoteException while registering service.");
				}
			}

			if (App.DEBUG) {
				Log.w(App.LOG_TAG, "onServiceConnected");
	        }
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the interface is dropped; the connection field stays set, so initService will
			// not bind again until releaseService runs.
			mBackgroundInterface = null;

			if (App.DEBUG) {
				Log.w(App.LOG_TAG, "onServiceDisconnected");
	        }
		}
		   
	}
}
