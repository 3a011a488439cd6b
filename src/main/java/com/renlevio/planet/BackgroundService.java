package com.renlevio.planet;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/**
 * Bound service that runs the planet simulation once an hour while no activity is registered. Each
 * run restores the planet from the database, runs one step and saves it back.
 */
public class BackgroundService extends Service {
	public static final long RUN_FREQUENCY = Const.MS_HOUR;
	
	private int counter = 0;
	private Handler serviceHandler = null;
	private boolean mRunning = false;
	private boolean mRegistered = false;
	private NotificationManager mNotificationManager;
	PlanetThread mPlanetThread;
	
	private ArrayList<Integer> mPendingNotifications;
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
        if(App.DEBUG)
            Log.d("PlanetInABottle", "Service onStart startId: " + String.valueOf(startId));
	}
	
	public void go() {
        if(App.DEBUG)
            Log.d("PlanetInABottle", "Service, Gogogogo!");
		// Start this bad boy up!
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        serviceHandler = new Handler();
        mPendingNotifications = new ArrayList<Integer>();
        
		setRunning(true);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
        if(App.INFO)
            Log.i("PlanetInABottle", "Service onBind");
		return binder;
	}
	
	@Override
	public boolean onUnbind( Intent intent )
	{
        if(App.INFO)
            Log.i( "PlanetInABottle", "Service onUnbind" );
        
		return super.onUnbind( intent );
	}
	
	@Override
	public void onCreate() {
    	super.onCreate();
    	if(App.DEBUG)
    		Log.d("PlanetInABottle","onCreate");
    	
    	go();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing mRunning stops the task chain. Any RunTask still posted returns at its next run
		// without reposting.
		mRunning = false;
		mRegistered = false;
        if(App.DEBUG)
            Log.d("PlanetInABottle", "onDestroy");
	}
	
	public void setRunning(boolean run) {
        // Simple way to check we're not already running.
        if (run && !mRunning) {
	           mRunning = true;
	           // The mRunning guard stops a second call from starting a second chain of tasks. The
	           // first run comes one full period after start, not at once.
	           serviceHandler.postDelayed(new RunTask(this), RUN_FREQUENCY);
        } else if (!run) {
            mRunning = false;
        }
	}
	
    private final BackgroundServiceInterface.Stub binder = new BackgroundBinder(this);

    class BackgroundBinder extends BackgroundServiceInterface.Stub
    {
        private Context mContext = null;

     
        BackgroundBinder( Context c )
        {
            mContext = c;
        }
        
        // Check whether the service is running
        public boolean isServiceRunning()
        {
            return mRunning;
        }

        // Turn on or off the background service
        public void setServiceRunning( boolean run )
        {
            setRunning(run);
        }
        
        // Register a activity with the service, so the service doesn't try
        // to do anything while the activity is in use
        public void registerWithService()
        {
            if(App.INFO)
                Log.i("PlanetInABottle", "Registered with service");
        	// While this is set, RunTask skips the simulation but keeps rescheduling itself.
        	mRegistered = true;            
        }
        
        // Unregister the activity with the service, so the service knows it can
        // now do something interesting on the hour.
        public void unregisterWithService()
        {
            mRegistered = false;
        }

        public void clearNotifications()
        {
        	// Cancels every notification this app has posted and empties the pending list with it.
        	mNotificationManager.cancelAll();
        	mPendingNotifications.clear();
        }
    }

    
    class RunTask implements Runnable {
        private Context mContext = null;

        public RunTask(Context c)
        {
            mContext = c;
        }
        
        /**
         * Once mRunning is false this returns without reposting, so the chain ends for good. Only
         * setRunning(true) starts a new one.
         */
        public void run() {
        	// Don't run if the service was terminated
            if (BackgroundService.this.mRunning)
            {
            	counter++;
                
                if(App.DEBUG)
                    Log.d("PlanetInABottle", "Running service. count: " + String.valueOf(counter));

                // Don't run if the activity is open and we've registered
                if (!BackgroundService.this.mRegistered)
                {
                	if(App.DEBUG)
                		Log.d("PlanetInABottle", "Running Task");
                	// The database must be initialised before initThread, because
                	// restoreFromDatabase reads App's database.
                	App.getInstance().initDb();
                	try {
                		// initThread builds the thread only when PlanetActivity has not locked the
                		// data. Any exception is logged and the task still reposts.
                		initThread();
                		mPlanetThread.runOnce();
                		endThread();
                	} catch (Exception e) {
                		Log.e("PlanetInABottle", e.getClass().toString() + " was thrown while running the background task.");
                	}

                }

                // Call this method again in due time.
                BackgroundService.this.serviceHandler.postDelayed( this, BackgroundService.RUN_FREQUENCY );
            }
        } // end run
    } // end RunTask
    
    
    private void initThread() {
    	if (!PlanetActivity.isDataLocked()) {
    		// The handler ignores every message type, since the service has no screen to update.
    		mPlanetThread = PlanetThread.serviceFactory(new Handler() {
    			@Override
    			public void handleMessage(Message m) {
    				switch(m.getData().getInt("message_type")) {
    					default:
    						return;
    				}
    			}
    		});

    		mPlanetThread.restoreFromDatabase(App.getInstance().getDb());

    	} else {
    		Log.w("PlanetInABottle", "Data locked, trying later.");
    	}
    }
    
    /* Call to kill the PlanetThread cleanly */
    private void endThread() {
    	Log.i("PlanetInABottle", "Surface Destroyed");
    	boolean retry = true;
    	
    	// Wait for thread to finish saving its data
    	PlanetActivity.dataLock();
    	mPlanetThread.setThreadRunning(false);
    	// Retries until the save no longer throws IllegalStateException. This blocks the handler's
    	// thread until the database accepts it.
    	while(retry) {
    		try {
    			mPlanetThread.saveToDatabase(App.getInstance().getDb());
    			retry = false;
    		} catch(IllegalStateException e) {
    			Log.w("PlanetInABottle", "Tried to save when database was unavailable... trying again.");
    		}
    	}

    	PlanetActivity.dataUnlock();
    	Log.d("PlanetInABottle", "Ending Thread");
    	// Now join the thread into the UI thread to terminate
    	if(mPlanetThread != null) {
    		retry = true;
    		// The join is retried after an interrupt, so the method returns only once the thread
    		// has ended. The field is nulled so the next run builds a fresh thread.
    		while(retry) {
    			try {
    				mPlanetThread.join();
    				retry = false;
    				mPlanetThread = null;
    			} catch (InterruptedException e) {

    			}
    		}
    	}
    	Log.d("PlanetInABottle", "Thread ended");
    }

    
}
