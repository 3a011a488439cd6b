/*
 * Places a drawable on a canvas from a horizontal and a vertical anchor plus offsets. Bounds are
 * worked out in the coordinates of the initial canvas and then, when scaling is on, stretched to
 * the final canvas size. setCanvasSize supplies the final size and triggers the calculation. draw
 * falls back to the initial size when no bounds exist yet. For example, on a 320x480 initial
 * canvas and a 640x960 final canvas, a 50-wide centred image gets left 135 and right 185, which
 * become 270 and 370.
 */
package com.renlevio.planet;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Image {
	
	public static final int POSITION_LEFT = 0;
	public static final int POSITION_RIGHT = 1;
	public static final int POSITION_CENTER = 2;
	public static final int POSITION_TOP = 3;
	public static final int POSITION_BOTTOM = 4;
	

	/**
	 * Anchor constants pair with an axis: LEFT, RIGHT and CENTER are handled horizontally, and
	 * TOP, BOTTOM and CENTER vertically. Any other value leaves that edge at 0.
	 */
	private int mHorizontalPosition = POSITION_LEFT;
	private int mHorizontalOffset = 0;
	private int mVerticalPosition = POSITION_TOP;
	private int mVerticalOffset = 0;
	
	// If we specify a size, we need to set a width and height that is is always relative
	// to our initial canvas size because scaling with larger canvas (high res)
	// won't have proper units.
	private int mWidth = -1;
	private int mHeight = -1;
	
	/**
	 * When false, bounds are used as calculated, without stretching. Centring then uses the final
	 * canvas size, while right and bottom anchoring still use the initial size.
	 */
	private boolean mScaleSize = true;
	
	private int mInitialCanvasWidth;
	private int mInitialCanvasHeight;
	private int mFinalCanvasWidth;
	private int mFinalCanvasHeight;
	
	private Drawable mDrawable;
	private Rect mInitialBounds;
	private Rect mFinalBounds;
	
	
	public Image(int initialCanvasWidth, int initialCanvasHeight) {
		mInitialBounds = new Rect();
		mInitialBounds.setEmpty();
		mFinalBounds = new Rect();
		mFinalBounds.setEmpty();
		mInitialCanvasWidth = initialCanvasWidth;
		mInitialCanvasHeight = initialCanvasHeight;
	}
	


	public void setDrawable(Drawable d) {
		mDrawable = d;
	}

	public void setHorizontalPosition(int position) {
		setHorizontalPosition(position, 0);
	}
	public void setHorizontalPosition(int position, int offset) {
		mHorizontalPosition = position;
		mHorizontalOffset = offset;
	}


	public void setVerticalPosition(int position) {
		setVerticalPosition(position, 0);
	}
	public void setVerticalPosition(int position, int offset) {
		mVerticalPosition = position;
		mVerticalOffset = offset;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setScaleSize(boolean b) {
		mScaleSize = b;
	}
	
	public Drawable getDrawable() {
		return mDrawable;
	}
	
	public int getWidth() {
		// -1 means no explicit width, so the drawable's intrinsic width is used. A drawable must
		// be set before any bounds are calculated.
		return mWidth > -1 ? mWidth : mDrawable.getIntrinsicWidth();
	}
	
	public int getHeight() {
		return mHeight > -1 ? mHeight : mDrawable.getIntrinsicHeight();
	}

	public int getVerticalOffset() {
		return mVerticalOffset;
	}
	
	public int getVerticalPosition() {
		return mVerticalPosition;
	}
	
	public int getHorizontalOffset() {
		return mHorizontalOffset;
	}
	
	public int getHorizontalPosition() {
		return mHorizontalPosition;
	}
	
	/* Calculations
	 * 
	 *  Positions are set relative to the initial canvas and
	 *  scaled to the final canvas afterwards.
	 *  
	 * */
	 
	/* Updates the bounds for the image */
	private void calculateVertical() {
    	int top = 0;
    	switch (mVerticalPosition) {
    	case POSITION_CENTER:
    		// Scaled, the centre is taken on the initial canvas and scaled afterwards; unscaled, it is
    		// taken on the final canvas, so setCanvasSize must store that height first.
    		top = ((mScaleSize ? mInitialCanvasHeight : mFinalCanvasHeight) / 2 - getHeight() / 2) + mVerticalOffset;
    		break;
    	case POSITION_TOP:
    		top = mVerticalOffset;
    		break;
    	case POSITION_BOTTOM:
    		// Example: with an initial height of 480, offset 10 and image height 50, top is 420
    		// and bottom is 470.
    		top = mInitialCanvasHeight - mVerticalOffset - (getHeight());
    		break;
    	}
    	int bottom = top + getHeight();
    	mInitialBounds.top = top;
    	mInitialBounds.bottom = bottom;
	}

	private void calculateHorizontal() {
    	int left = 0;
    	switch (mHorizontalPosition) {
    	case POSITION_CENTER:
    		left = ((mScaleSize ? mInitialCanvasWidth : mFinalCanvasWidth) / 2 - getWidth() / 2) + mHorizontalOffset;
    		break;
    	case POSITION_LEFT:
    		left = mHorizontalOffset;
    		break;
    	case POSITION_RIGHT:
    		// The offset is measured inward from the right edge. Width 320, offset 0 and image
    		// width 50 give left 270.
    		left = mInitialCanvasWidth - mHorizontalOffset - (getWidth());
    		break;
    	}

    	int right = left + getWidth();
    	mInitialBounds.left = left;
    	mInitialBounds.right = right;
	}	
	
	/**
	 * Scaling divides the final size by the initial size. If no final size has been set, the
	 * ratios are 0 and every edge becomes 0.
	 */
	public void calculateFinalBounds() {
		calculateHorizontal();
		calculateVertical();
		if (mScaleSize) {
			float wratio = (float) mFinalCanvasWidth / (float) mInitialCanvasWidth;
			float hratio = (float) mFinalCanvasHeight / (float) mInitialCanvasHeight;
			// The casts truncate, so scaled edges round toward zero. For example, 135 * 1.5 gives
			// 202.
			mFinalBounds.left = (int) ((float) mInitialBounds.left * wratio);
			mFinalBounds.right = (int) ((float) mInitialBounds.right * wratio);
			mFinalBounds.top = (int) ((float) mInitialBounds.top * hratio);
			mFinalBounds.bottom = (int) ((float) mInitialBounds.bottom * hratio);
		}
		else {
			mFinalBounds.set(mInitialBounds);
		}
	}
	
	public void setCanvasSize(int width, int height) {
		// Recalculation happens only when the size actually changes. After changing position, size
		// or scaling, call calculateFinalBounds directly to refresh the bounds.
		if (mFinalCanvasWidth != width || mFinalCanvasHeight != height) {
			mFinalCanvasWidth = width;
			mFinalCanvasHeight = height;
			calculateFinalBounds();
		}
	}


	public void draw(Canvas c) {
		if (mDrawable != null) {
			if (mFinalBounds == null || mFinalBounds.isEmpty()) {
				// With the initial size as the final size, both ratios are 1, so the initial
				// bounds are used as they are.
				setCanvasSize(mInitialCanvasWidth, mInitialCanvasHeight);
			}
			mDrawable.setBounds(mFinalBounds);
			mDrawable.draw(c);
		}
	}

	/**
	 * Returns the live Rect, not a copy, so changes made by a caller affect later draws.
	 */
	public Rect getFinalBounds() {
		return mFinalBounds;
	}

/* End Calculations */

	
}
