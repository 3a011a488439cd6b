package com.renlevio.planet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * Thread that runs the animation and handles events.  This thread runs the app
 * and is paused/started as appropriate.
 */
public class PlanetThread extends Thread {
	
	/** States for the game thread */
	public static final int STATE_RUNNING = 0;
	public static final int STATE_PAUSED = 1;
	
	/**
	 * Scroll speed in pixels per millisecond: one second of running time moves the stars 10
	 * pixels.
	 */
	private static final float STAR_SCROLL_VELOCITY = 0.01f;

	private SurfaceHolder mSurfaceHolder;
	private Handler mHandler;
	
	// used when modifying the sun
	private boolean mDraggingSun;
	private boolean mRunThread;
	
	private PlanetView mView;
	
	private Bitmap mBackgroundImage;
	private int mGameState;
	private int mCanvasWidth;
	private int mCanvasHeight;

	// horizontal scroll offset of the background image
	private float mBackgroundOffset = 0;
	
	private Planet mPlanet;
	private long mLastTime = 0;
	Vibrator mVibrator;
	private boolean mShowUI;
	
	
	
	public static final int DEFAULT_CANVAS_WIDTH = 320;
	public static final int DEFAULT_CANVAS_HEIGHT = 455;
	
	
	/**
	 * The instance built here has no surface holder, view, background or vibrator, so run(),
	 * drawing, sendPopulationMessage() and the touch handlers must not be used on it.
	 */
	private PlanetThread( Handler handler ) {
		mHandler = handler;
		// this instance has no UI
		mShowUI = false;
	}
	
	public PlanetThread(SurfaceHolder surfaceHolder, PlanetView view, Handler handler) {
        mShowUI = true;

		// get the object that will be used for synchronization and drawing
		mSurfaceHolder = surfaceHolder;
		// get context of parent to get access to its object
		mView = view;
		// get handler, this is how to communicate with the parent thread
        mHandler = handler;
        mGameState = STATE_RUNNING;
        mPlanet = new Planet(this, App.getInstance().getDb().getPlanet(), true);
        // load background image as a Bitmap instance
        mBackgroundImage = BitmapFactory.decodeResource(mView.getResources(), R.drawable.space);
        mVibrator = (Vibrator) mView.getContext().getSystemService( Context.VIBRATOR_SERVICE );
        
	}
	
	/**
	 * The Planet takes the thread in its constructor, so the thread has to exist first and the
	 * planet is attached afterwards.
	 */
	public static PlanetThread serviceFactory( Handler handler ){
        PlanetThread pt = new PlanetThread(handler);
        Planet p = new Planet( pt, App.getInstance().getDb().getPlanet(), false);
        pt.setPlanet( p );
        return pt;
	}
	
	private void setPlanet( Planet p ){
		mPlanet = p;
	}

	public synchronized void start(){
		super.start();
	}
	
	/**
	 * Send a message to the parent UI thread that sets the paused block on the
	 * window
	 * 
	 * @param paused true if should show paused view
	 */
	public void setPausedView( boolean paused ) {
		// The bundle keys "message_type" and "viz" must match what PlanetView's handler reads.
		Message msg = mHandler.obtainMessage();
       	Bundle b = new Bundle();
       	b.putInt("message_type", PlanetView.MESSAGE_TYPE_STATUS );
       	if( paused )
       		b.putInt("viz", View.VISIBLE);
       	else
       		b.putInt("viz", View.INVISIBLE);
       	msg.setData(b);
       	mHandler.sendMessage(msg);
	}
	
	/**
	 * Send a message to the parent thread to show the achievement message
	 * 
	 * @param achievementName name to show in the message
	 */
	public void sendAchievementMessage( String achievementName ) {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("message_type", PlanetView.MESSAGE_TYPE_ACHIEVEMENT );
		b.putString("text", achievementName);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Send a message to the parent thread to show an updated population label
	 */
	public void sendPopulationMessage() {
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("message_type", PlanetView.MESSAGE_TYPE_POPULATION_UPDATE );
		// The population is cast to int, so 12.7 is shown as 12.
		b.putString("text", mView.getContext().getResources().getText( R.string.population_label) +
				" " + String.valueOf( (int) mPlanet.getPopulation() ));
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	
	public void toast( String text ){
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("message_type", PlanetView.MESSAGE_TYPE_TOAST );
		b.putString("text", text);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Send a message to the parent thread to show a dialog
	 * 
	 * @param id id of the dialog to show
	 */
	public void dialog( int id ){
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("message_type", PlanetView.MESSAGE_TYPE_DIALOG );
		b.putInt("id", id);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Drawing loop: updates and draws until the thread is told to stop.
	 */
	public void run() {
		// Checked once per frame. surfaceDestroyed clears it and then joins, so the loop has to
		// come back here for the thread to end.
		while ( mRunThread ) {
			Canvas c = null;
			try {
				 
				// This can return null once the surface is gone. update() still runs, so game time
				// keeps advancing even when nothing is drawn.
				c = mSurfaceHolder.lockCanvas(null);
				synchronized (mSurfaceHolder) {
					update();
					if( c != null )
						onDraw(c);
					else
						Log.w( "PlanetInABottle", "Trying to draw when canvas is unavailable. Probably because the thread is dying.");
				}
			} finally {
				// The canvas is posted in finally, so it is released even if update or draw
				// throws. It is posted only if the lock succeeded.
				if( c != null )
				mSurfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
	
	/**
	 * Passes isLoading, which skips the background scroll. The first call after construction only
	 * records the clock.
	 */
	public void runOnce() {
		update(true);
	}

	/* Setters and getters */
	public void setThreadRunning(boolean runThread) {
		mRunThread = runThread;
	}

	public void setGameState(int gameState) {
		mGameState = gameState;
		// Only the instance with a view reports pause state to the UI.
		if( mShowUI )
			setPausedView( mGameState == STATE_PAUSED );
	}
	
	public int getGameState() {
		return mGameState;
	}
	
	public Vibrator getVibrator(){
		return mVibrator;
	}
	
	/**
	 * Advances the game by the time passed since the last update.
	 */
	
	public void update() {
		update(false);
	}
	
	public void update(boolean isLoading) {
		long now = System.currentTimeMillis();
		// Zero means the clock has not started yet. The first call only seeds mLastTime and
		// applies no elapsed time.
		if( mLastTime == 0 ){
			mLastTime = now;
			return;
		}
		long elapsedMillis = now - mLastTime;
		update( elapsedMillis, isLoading );
		// This is set even while paused, so paused time is dropped rather than applied all at once
		// on resume.
		mLastTime = now;
	}
	
	public void update(long elapsedMillis, boolean isLoading) {
		if ( mGameState == STATE_RUNNING ) {
			if( !isLoading && mShowUI )
				updateBackground( elapsedMillis );
			mPlanet.update( elapsedMillis, isLoading );
		}
	}
	
	private void updateBackground( long elapsedMillis ) {
		// shift the stars
		mBackgroundOffset += elapsedMillis * STAR_SCROLL_VELOCITY;
		// The offset wraps back by one image width. With a 320 px canvas and image, an offset of
		// 320.5 becomes 0.5.
		if (mBackgroundOffset > getCanvasWidth()) {
			mBackgroundOffset -= mBackgroundImage.getWidth();
		}
	}
	
	private void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(mBackgroundOffset, 0);
		canvas.drawBitmap(mBackgroundImage, 0, 0, null);
		canvas.restore();
		canvas.save();
		// The second copy is drawn one image width to the left. It fills the gap opened by the
		// shift, so the two copies tile the screen seamlessly.
		canvas.translate(mBackgroundOffset - mBackgroundImage.getWidth(), 0);
		canvas.drawBitmap(mBackgroundImage, 0, 0, null);
		canvas.restore();
	
		// The planet is drawn last so it sits over the stars.
		mPlanet.onDraw(canvas);
	}
	
	
	public PlanetView getView() {
		return mView;
	}
	
	public Planet getPlanet() {
		return mPlanet;
	}
	
	public int getCanvasHeight() {
		// Falls back to the default until setSurfaceSize has given a positive size.
		return ((mCanvasHeight > 0) ? mCanvasHeight : PlanetThread.DEFAULT_CANVAS_HEIGHT );
	}


	public int getCanvasWidth() {
		return ((mCanvasWidth > 0) ? mCanvasWidth : PlanetThread.DEFAULT_CANVAS_WIDTH );
	}

	public void setSurfaceSize(int width, int height) {
		mCanvasWidth = width;
		mCanvasHeight = height;
		// The image is scaled to the canvas so the wrap in updateBackground lines the two copies
		// up.
		mBackgroundImage = Bitmap.createScaledBitmap( mBackgroundImage, width, height, true );
		mPlanet.setSurfaceSize(width,height);
	}



	public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (mDraggingSun) {
			// The sun takes the fling velocity only if the drag started on it. The drag ends here.
			mPlanet.getSun().setVelocity(velocityX, velocityY);
			mDraggingSun = false;
			Log.d( "PlanetInABottle", "not dragging sun" );
		}
	}


	public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mDraggingSun) {
			
			// place the sun 30 pixels above the touch point
			mPlanet.getSun().setPosition(e2.getX(), e2.getY() - 30);
			// Velocity is zeroed while dragging so the sun follows only the finger. Release
			// velocity comes from onFling.
			mPlanet.getSun().setVelocity(0.0f, 0.0f);
		}
	}


	public void onDownTouch(MotionEvent e) {
		// Dragging begins only when the touch lands inside the sun's rectangle, in the view's
		// coordinates, where the sun is drawn.
		if (mPlanet.getSun().getRect().contains((int) e.getX(), (int) e.getY())) {
			mDraggingSun = true;
			Log.d( "PlanetInABottle", "dragging sun" );
			mPlanet.getSun().setPosition(e.getX(), e.getY() - 30);
			// stop the sun's motion
			mPlanet.getSun().setVelocity(0.0f, 0.0f);
		}
	}


	public void onSingleTapUp(MotionEvent e) {
		
		if( App.INFO )
			Log.i( "PlanetInABottle", "Tap: " + e.getX() + " " + e.getY() );

		// Taps on the sun are ignored. Otherwise the switch, cloud and planet are tested in that
		// order, and only the first hit acts.
		if (!mPlanet.getSun().getRect().contains((int) e.getX(), (int) e.getY())) {
			Rect r;
			if (mPlanet.getSun().getSwitchBounds().contains((int) e.getX(), (int) e.getY())) {
				mPlanet.getSun().setIsOut(!mPlanet.getSun().isOut());
			} else if (mPlanet.getCloud().getTouchArea().contains((int) e.getX(), (int) e.getY())) {
				r = mPlanet.getCloud().getTouchArea();
				Log.i("PlanetInABottle", "cloud area: " + r.left + " " + r.top + " " + r.right + " " + r.bottom);
				mPlanet.rain();
			} else if( mPlanet.getRect().contains((int) e.getX(), (int) e.getY()) ) {
				if( mPlanet.nudge() )
					toast( (String) mView.getContext().getResources().getText(R.string.toast_nudge) );
				else
					toast( (String) mView.getContext().getResources().getText(R.string.toast_nudge_wait) );
			}
		}
		Log.d( "PlanetInABottle", "not dragging sun" );
	}


	public void onUpTouch(MotionEvent e) {
		mDraggingSun = false;
		Log.d( "PlanetInABottle", "not dragging sun" );
	}


	public void restoreFromDatabase( DatabaseAdapter dba ) {
		// Restoring opens and closes the adapter itself.
		dba.open();
		
		mPlanet.restoreFromDatabase( dba );
		
		dba.close();
	}


	public void saveToDatabase( DatabaseAdapter dba ) {
		mPlanet.saveToDatabase( dba );
	}


	public void restartGame() {
		mPlanet.init();
		// Runs after init so the sun is out whatever init leaves.
		mPlanet.getSun().setIsOut(true);
		mPlanet.clearAchievementDisableds();
	}

}
