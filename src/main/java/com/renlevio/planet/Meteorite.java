/*
 * Represents a meteorite tied to a planet and to the thread that created it, with a position and a
 * direction vector that both start at the origin.
 */
package com.renlevio.planet;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Meteorite {
	public static final int APPEAR_LOWER_LEFT = 0;
	public static final int APPEAR_LOWER_RIGHT = 1;
	public static final int START_DISTANCE = 100; 
	
	private PlanetThread mThread;
	private Planet mPlanet;
	private Drawable mImage;
	private FloatVector mPosition;
	private FloatVector mDirection;
	private float mDistance;
	private boolean mShowUI;


	
	public Meteorite(PlanetThread thread, Planet p, boolean showUI) {
		mThread = thread;
		mPlanet = p;
		mShowUI = showUI;
		if (showUI) {
			// The drawable is loaded only for the on-screen case, so a meteorite built without UI
			// never asks the App for resources.
			mImage = App.getRecDrawable(R.drawable.meteorite);
		}
		mPosition = new FloatVector(0, 0);
		mDirection = new FloatVector(0, 0);
	}
	
	public void update(long elapsed) {
		
	}

	/**
	 * Only call this on a meteorite built with showUI true, because mImage is null otherwise.
	 */
	public void onDraw(Canvas c) {
		mImage.draw(c);
	}
	
}
