package com.renlevio.planet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

/**
 * View that draws, takes keystrokes, etc. for the game
 * 
 */
public class PlanetView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * These values must match the ints PlanetThread puts under "message_type".
     */
    public static final int MESSAGE_TYPE_STATUS = 0;
    public static final int MESSAGE_TYPE_ACHIEVEMENT = 1;
    public static final int MESSAGE_TYPE_TOAST = 2;
    public static final int MESSAGE_TYPE_DIALOG = 3;
    public static final int MESSAGE_TYPE_POPULATION_UPDATE = 4;
	private PlanetActivity mContext;

	/** The thread that actually draws the animation */
	private PlanetThread mPlanetThread;
	
	private int mCurrentHeight = PlanetThread.DEFAULT_CANVAS_HEIGHT;
	private int mCurrentWidth = PlanetThread.DEFAULT_CANVAS_WIDTH;
	
	private int mAdHeight = 0;


    // the handler passes messages from the game thread to the UI thread
    private PlanetThread getNewPlanetThread() {
    	// Handler() binds to the creating thread's looper, here the one running surfaceCreated.
    	// That is why handleMessage may touch views.
    	return new PlanetThread(getHolder(), this, new Handler() {
            @Override
            public void handleMessage(Message m) {
            	Bundle data = m.getData();
            	switch( data.getInt("message_type") ) {
            		// set paused view
            	case MESSAGE_TYPE_STATUS:
                	mContext.getPausedView().setVisibility(data.getInt("viz"));
                	break;
                // achievement
            	case MESSAGE_TYPE_ACHIEVEMENT:
            		mContext.toast(getResources().getText(R.string.dialog_achievement_1) + " " +
            				data.getString("text") + " " +
            				getResources().getText(R.string.dialog_achievement_2));
            		break;
            	case MESSAGE_TYPE_TOAST:
            		mContext.toast( data.getString("text") );
            		break;
            	case MESSAGE_TYPE_DIALOG:
            		mContext.showDialog( data.getInt("id") );
            		break;
            	case MESSAGE_TYPE_POPULATION_UPDATE:
            		// The population view may not have been set yet.
            		if( mPopulationView != null )
            			mPopulationView.setText(data.getString("text"));
            	}
            }
        });
    }
	
	private TextView mPopulationView;
    
    
    /* Constructor that is called from inflater */
    public PlanetView( Context context, AttributeSet attrs ){
    	super( context, attrs );
    	// need to be able to easily access to the context that started this
    	mContext = (PlanetActivity) context;
    	
    	// register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback( this );
    }
	
	public PlanetThread getPlanetThread() {
		return mPlanetThread;
	}
	

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i( "PlanetInABottle", "Surface Changed");
		// The full size is kept so setAdHeight can recompute the game area later.
		mCurrentHeight = height;
		mCurrentWidth = width;
		// The game area excludes the ad. A 480 px surface with a 50 px ad gives 430.
		mPlanetThread.setSurfaceSize(width, height - mAdHeight);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("PlanetInABottle", "Surface Created");

		boolean retry = true;
		// Blocks until no data lock is held, polling every 600 ms. A failed restore is reported
		// with the saved-data error dialog, and the game goes on with the planet it has.
		while (retry) {
			if (!PlanetActivity.isDataLocked()) {
				try {
					mPlanetThread = getNewPlanetThread();
					// can't create and start thread until we know that there
					// isn't a database operation going on
					synchronized (this.mContext) {
						mPlanetThread.restoreFromDatabase(App.getInstance().getDb());
						retry = false;
					}
				} catch (Exception e) {
					// restoring failed: say so, and go on
					Log.e("PlanetInABottle", "Restoring the planet failed", e);
					mContext.showDialog(PlanetActivity.DIALOG_CATASTROPHIC);
					retry = false;
				}
			} else {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					Log.w("PlanetInABottle", "sleep interrupted");
				}
			}
		}

		// The thread starts only after the restore, so its first update sees the saved planet.
		mPlanetThread.setThreadRunning(true);
		mPlanetThread.start();
	}

	/* Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again! */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("PlanetInABottle", "Surface Destroyed");
		/* Stop the thread and save the planet before the surface goes away */
		PlanetActivity.dataLock();
		mPlanetThread.setThreadRunning(false);
		boolean retry = true;
		// Retries with no delay until the save stops throwing IllegalStateException.
		while (retry) {
			try {
				mPlanetThread.saveToDatabase(App.getInstance().getDb());
				retry = false;
			} catch (java.lang.IllegalStateException e) {
				Log.w("PlanetInABottle", "Tried to save when database was unavailable... trying again.");
			}
		}
		PlanetActivity.dataUnlock();
		Log.d("PlanetInABottle", "Ending Thread");
		if (mPlanetThread != null) {
			retry = true;
			while (retry) {
				try {
					// Join is retried on interrupt. The reference is cleared only once the thread
					// has finished.
					mPlanetThread.join();
					retry = false;
					mPlanetThread = null;
				} catch (InterruptedException e) {
				}
			}
		}
		Log.d("PlanetInABottle", "Thread ended");
	}

	public void setAdHeight(int heightPixels) {
		mAdHeight = heightPixels;
		// call resize
		if( mPlanetThread != null )
			mPlanetThread.setSurfaceSize(mCurrentWidth, mCurrentHeight - mAdHeight);
	}
	
	public int getAdHeight() {
		return mAdHeight;
	}
	
	public void setPopulationView( TextView tv ){
		mPopulationView = tv;
	}
}
