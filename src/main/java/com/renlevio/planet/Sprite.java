package com.renlevio.planet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Shows one frame of a sheet of cols by rows equal-sized frames, scaled into the target rectangle.
 */
public class Sprite {

    public static final long DEFAULT_FRAME_RATE = 100;

    private Rect mSrcRect;
    private Rect mTargetRect;
    private Bitmap mSprite;

    private int mCols;
    private int mRows;

    private boolean mRepeat = true;
    private boolean mMirrored = false;
    private long mFrameRate = DEFAULT_FRAME_RATE;

    private int mCurrentCol = 0;
    private int mCurrentRow = 0;
    private boolean mLimitToRow = false;

    /* How much time has passed... only the time beyond the length of a frame is kept and counted for the
       next frame */
    private int mElapsed = 0;

    private boolean mRunning = true;

    // frames are read in from left to right, top to bottom
    public Sprite(Bitmap spriteSheet, int frameWidth, int frameHeight, int cols, int rows) {
        mSprite = spriteSheet;
        // use the input dimensions
        mSrcRect = new Rect( 0, 0, frameWidth, frameHeight );
        // default target size
        mTargetRect = new Rect(0,0,400,400);
        mRows = rows;
        mCols = cols;
    }

    public Sprite(Bitmap spriteSheet, int frameWidth, int frameHeight, int cols, int rows, boolean limitToRow) {
        this( spriteSheet, frameWidth, frameHeight, cols, rows );
        mLimitToRow = limitToRow;
    }

    public Sprite setRepeating(boolean repeat) {
        mRepeat = repeat;
        return this;
    }

    public Sprite setTargetPosition(int x, int y ){
    	// Moves the target while keeping its size.
    	mTargetRect.offsetTo(x, y);
    	return this;
    }

    public Sprite setTargetRect(Rect rect) {
        // Keeps the caller's Rect itself, so a later setTargetPosition moves that Rect too.
        mTargetRect = rect;
        return this;
    }

    public Rect getTargetRect(){
    	return mTargetRect;
    }

    /**
     * @param frameRate time between frames in milliseconds
     */
    public Sprite setFrameRate(long frameRate) {
        mFrameRate = frameRate;
        return this;
    }

    /**
     * This changes the row and resets the frame position
     * @param row row to use
     */
    public Sprite setRow(int row){
        // The source rectangle is not moved here. The new row appears at the next frame advance.
        mCurrentRow = row;
        mCurrentCol = 0;
        mElapsed = 0;
        return this;
    }

    public void update(long elapsedMillis) {
        // A frame rate of 0 holds the sprite on the first frame.
        if( mFrameRate == 0 ){
            reset();
        }
        else if(mRunning) {
            mElapsed += elapsedMillis;
            // At most one frame per call. With a rate of 100 and 250 ms elapsed, one frame
            // advances and 150 ms carry over.
            if( mElapsed >= mFrameRate ) {  // (if enough time has passed)
                advanceFrame();
                updateSrcRect();
                mElapsed -= mFrameRate;
            }
        }
    }

    // move to the next frame in the sheet
    private void advanceFrame() {
        // go to next column
        mCurrentCol++;
        if( mCurrentCol >= mCols ){
            // we reached the end of the row
            mCurrentCol = 0;
            // When limited to a row, the columns cycle forever and mRepeat is never consulted.
            if( !mLimitToRow ){
                // advance the frame
                mCurrentRow++;
                if( mCurrentRow >= mRows ){
                    // we reached the last row in the sheet
                    mCurrentRow = 0;

                    // The wrap has already set the first frame, so a non-repeating sprite stops
                    // showing frame 0.
                    if( !mRepeat )
                        stop();
                }
            }
        }
    }

    // Call to make sure the source rect is correct
    private void updateSrcRect() {
        // With 32x32 frames, row 2 and column 3 give x 96 and y 64.
        int y = mCurrentRow * mSrcRect.height();
        int x = mCurrentCol * mSrcRect.width();
        mSrcRect.offsetTo(x, y);
    }

    public void draw(Canvas canvas) {
        canvas.save();
            if( mMirrored ) {
                // Mirrors about the target's vertical centre line, so the sprite stays in its target.
                canvas.translate(mTargetRect.left + mTargetRect.right,0);
                canvas.scale(-1,1);
            }

            canvas.drawBitmap(mSprite, mSrcRect, mTargetRect, null);
        canvas.restore();
    }

    /**
     * Empty drawing hook for subclasses.
     *
     * @param canvas
     */
    protected void onDraw( Canvas canvas ) {

    }

    /**
     * start animation
     */
    public Sprite start() {
        mRunning = true;
        return this;
    }

    /**
     * stop animation and set the frame back to the first
     */
    public void stop() {
        mRunning = false;
        reset();
    }

    // go back to beginning of sheet
    public void reset(){
        mCurrentCol = 0;
        mCurrentRow = 0;
        mElapsed = 0;
        updateSrcRect();
    }

    /**
     * mirrors the bitmap horizontally
     */
    public Sprite setMirrored(boolean mirrored) {
        mMirrored = mirrored;
        return this;
    }

    public boolean getMirrored() {
        return mMirrored;
    }

    public boolean isRunning() {
        return mRunning;
    }

    // origin always is at 0
    public int getFrameWidth(){
        return mSrcRect.width();
    }

    public int getFrameHeight(){
        return mSrcRect.height();
    }

}
