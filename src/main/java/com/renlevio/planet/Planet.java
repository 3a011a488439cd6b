/*
 * Simulates one planet whose temperature, humidity, happiness, health and population change with
 * elapsed time, and draws it with status bars, a movable sun and a rain cloud. The owning thread
 * passes elapsed milliseconds to update, which banks them until at least a second has built up. It
 * then steps the simulation in a fixed order, where each stage reads the values the stage before
 * it just produced. Bar and RainCloud objects are only created when showUI is true, and the Sun is
 * always created but loads its images only with the UI. saveToDatabase and restoreFromDatabase
 * store the state and achievements as one row, and restoring replays the real time passed since
 * the last save.
 */
package com.renlevio.planet;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class Planet {
    public static final float PLANET_SIZE_RATIO = 0.8f;
    public static final int MAX_PLANET_SIZE = 400;

    public static final float HEALTH_MAX = 100f;
    public static final float HAPINESS_MAX = 100f;
    private static final float HUMID_MAX = 100f;
    private static final float TEMP_MAX = 100f;

    public static final int BAR_HEALTH_BOTTOM_POSITION = 20;
    public static final int BAR_HUMIDITY_BOTTOM_POSITION = 43;
    public static final int BAR_LIGHT_BOTTOM_POSITION = 66;

    public static final float TEMP_IDEAL = 50f;
    public static final float HUMID_IDEAL = 50f;

    /**
     * Fractions of a bar's full range. The bar modes in updateBars compare against these; for
     * two-sided bars they are also mirrored near the top, as 1 - level.
     */
    private static final float CRITICAL_LEVEL = 0.15f;
    private static final float WARNING_LEVEL = 0.35f;
    /**
     * Rates are per simulated millisecond. For example, with the sun out, one hour (3,600,000 ms)
     * raises temperature by 3.6 and lowers humidity by 3.6; with the sun in, humidity drops by
     * 2.16.
     */
    private static final float TEMP_RATE = 0.000001f;
    private static final float EVAP_RATE = 0.0000006f;
    private static final float EVAP_RATE_W_SUN = 0.000001f;
    private static final float HEALTH_MULT = 0.0000001f;
    private static final float HAPINESS_MULT = 0.000001f;
    private static final float POP_RATE = 0.0000001f;
    private static final float HAPINESS_SUN_ENJOYMENT = 0.0002f;
    /**
     * Constant base term in updateHealth's per-step points, before the temperature and humidity
     * penalties and the happiness bonus.
     */
    private static final int HEALTH_ADD = 38;
    /**
     * Offset applied to average health in updatePopulation: the population grows when average
     * health is above 35 and shrinks when it is below.
     */
    private static final int POP_ADD = -35;
    private static final float HEALTH_HAPINESS_MULT = 0.1f;

    private long mAge;
    private double mPopulation;
    private float mHealth;
    private float mHapiness;
    private float mHumidity;
    private float mTemperature;

    /**
     * Values from before the current step. The update methods copy these first and then average
     * old and new values, so that a change within one step counts half.
     */
    private float mHealthLast;
    private float mHapinessLast;
    private float mHumidityLast;
    private float mTemperatureLast;
    /**
     * Row id of the saved planet. A value of -1 makes saveToDatabase insert a new row instead of
     * updating one.
     */
    private int mDbId = -1;

    private static final int NUDGE_VALUE = 30;
    private static final long NUDGE_INTERVAL = Const.MS_HOUR;
    private static final int RAIN_VALUE = 15;
    private long mLastNudge = 0;
    private int mPopulationLevel = 0;

    private Sun mSun;
    private float mRotation = 0;
    private PlanetThread mThread;
    private Drawable mImage;
    private Drawable mGreenImage;
    private Drawable mPopulationImage;
    private Bar mLightBar;
    private Bar mHumidityBar;
    private Bar mHealthBar;
    private RainCloud mRainCloud;
    private boolean mShowUI;
    private DatabaseAdapter.Planet mDatabase;
    private AchievementManager mAchievements;
    private float mPlanetScale = 1f;
    /**
     * Milliseconds received by update but not yet simulated, because they have not reached
     * ELAPSED_CLOCK_RATE.
     */
    private long mPendingElapsedClocked = 0;
    private int[] mPopulationThresholds;
    private int mActualPlanetSize = 0;

    public static final int ELAPSED_CLOCK_RATE = 1000;
    public static final int HEALTH_RANGE_HEALTHY = 90;
    public static final int HEALTH_RANGE_NORMAL = 40;
    public static final int HEALTH_RANGE_SICK = 20;
    public static final int HEALTH_RANGE_DYING = 10;
    /**
     * Degrees per real millisecond: 2 degrees per second, so one full turn takes 180 seconds.
     */
    public static final float ROTATION_VELOCITY = 0.002f;

    public Planet(PlanetThread thread, DatabaseAdapter.Planet planetDatabase,
            boolean showUI) {

        mShowUI = showUI;
        mDatabase = planetDatabase;

        // Stats are reset before anything else, so the simulated values exist even when the UI
        // objects below are skipped.
        init();

        // mThread must be assigned before the bars are built, because the inner Bar constructor
        // reads the outer mThread to load its drawables.
        mThread = thread;
        mAchievements = new AchievementManager();
        if(showUI) {
            mImage = App.getRecDrawable( R.drawable.planet_base );
            mGreenImage = App.getRecDrawable(R.drawable.green_healthy);
            mPopulationImage = App.getRecDrawable(R.drawable.green_none);
            mLightBar = new Bar(true, BAR_LIGHT_BOTTOM_POSITION,
                    mThread.getView().getResources().getDrawable(R.drawable.icon_light));
            mHumidityBar = new Bar(true, BAR_HUMIDITY_BOTTOM_POSITION,
                    mThread.getView().getResources().getDrawable(R.drawable.icon_drop));
            mHealthBar = new Bar(false, BAR_HEALTH_BOTTOM_POSITION,
                    mThread.getView().getResources().getDrawable(R.drawable.icon_leaf));
            mRainCloud = new RainCloud(this);
        }
        mSun = new Sun(mThread, showUI);

        // Lower bounds of the population levels, in ascending order;
        // updatePopulationLevelWithPoints picks the first entry the population is still below. For
        // example, the starting population of 100 is not below 0 but is below 101, so it gives
        // level 1.
        mPopulationThresholds = new int[22];
        mPopulationThresholds[0] = 0;
        mPopulationThresholds[1] = 101;
        mPopulationThresholds[2] = 200;
        mPopulationThresholds[3] = 300;
        mPopulationThresholds[4] = 500;
        mPopulationThresholds[5] = 800;
        mPopulationThresholds[6] = 1100;
        mPopulationThresholds[7] = 1400;
        mPopulationThresholds[8] = 2200;
        mPopulationThresholds[9] = 3000;
        mPopulationThresholds[10] = 4500;
        mPopulationThresholds[11] = 7000;
        mPopulationThresholds[12] = 10000;
        mPopulationThresholds[13] = 20000;
        mPopulationThresholds[14] = 30000;
        mPopulationThresholds[15] = 45000;
        mPopulationThresholds[16] = 60000;
        mPopulationThresholds[17] = 80000;
        mPopulationThresholds[18] = 100000;
        mPopulationThresholds[19] = 120000;
        mPopulationThresholds[20] = 140000;
        mPopulationThresholds[21] = 160000;
    }

    /**
     * Starting state is 100 people, health and happiness of 80, and temperature and humidity at
     * their ideal of 50. The previous-step copies are set equal, so the first averages don't jump.
     */
    public void init() {
        mAge = 0;
        mPopulation = 100;
        mHealth = HEALTH_MAX - 20f;
        mHealthLast = mHealth;
        mHapiness = HAPINESS_MAX - 20f;
        mHapinessLast = mHapiness;
        mTemperature = TEMP_IDEAL;
        mTemperatureLast = mTemperature;
        mHumidity = HUMID_IDEAL;
        mHumidityLast = mHumidity;
        mLastNudge = 0;
    }

    public void clearAchievementDisableds() {
        mAchievements.clearDisableds();
    }

    public float getHealth() {
        return mHealth;
    }

    public float getHumidity() {
        return mHumidity;
    }

    public float getHapiness() {
        return mHapiness;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public double getPopulation() {
        return mPopulation;
    }

    public long getAge() {
        return mAge;
    }

    public Sun getSun() {
        return mSun;
    }

    /**
     * Gets the Retangle containing the planet.
     *
     * @return A rectangle that contains the Planet.  This square is drawn
     *         to the current canvas size and the planet size.
     */
    public Rect getRect() {
        Rect r = new Rect();

        // Square of side mActualPlanetSize centered on the canvas. For example, a 480x800 canvas
        // with size 384 gives left 48, top 208, right 432 and bottom 592.
        r.left = mThread.getCanvasWidth() / 2 - mActualPlanetSize / 2;
        r.top = mThread.getCanvasHeight() / 2 - mActualPlanetSize / 2;
        r.right = r.left + mActualPlanetSize;
        r.bottom = r.top + mActualPlanetSize;

        return r;
    }

    /**
     * Returns the actual planet size. This is the size of the drawn planet,
     * and is calculated based on the canvas size.
     *
     * @return The mActualPlanetSize parameter.
     */
    public int getActualPlanetSize() {
        return mActualPlanetSize;
    }

    /**
     * Advances all elements of the planet simulation by the elapsed
     * milliseconds.
     */
    public void update(long elapsed, boolean isLoading) {
        update(elapsed, isLoading, true);
    }

    /**
     * Advances all elements of the planet simulation by the elapsed
     * milliseconds.  The simulation itself only steps once at least
     * ELAPSED_CLOCK_RATE milliseconds have accumulated.
     *
     *  @param updateUI When false, don't run updates that affect the drawing
     *                  at all (sprites, backgrounds, etc.)
     */
    public void update(long elapsed, boolean isLoading, boolean updateUI) {
        long elapsedClocked = elapsed;

        //they are delivered in milliseconds
        if(mPendingElapsedClocked+elapsedClocked >= ELAPSED_CLOCK_RATE) {
            elapsedClocked = mPendingElapsedClocked + elapsedClocked;
            mPendingElapsedClocked = 0;
        } else {
            mPendingElapsedClocked += elapsedClocked;
            elapsedClocked = 0;
        }

        // The simulated step is scaled by the game speed. The age and all rates therefore use
        // scaled time, while the animations below keep using real elapsed time.
        elapsedClocked *= App.GAME_SPEED;
        if(elapsedClocked > 0) {
            mAge += elapsedClocked;
            updateTemperatureAndHumidity(elapsedClocked);
            updateHappiness(elapsedClocked);
            updateHealth(elapsedClocked);
            updatePopulation(elapsedClocked);
            // The order matters. Health averages the temperature, humidity and happiness just
            // computed, and population averages the health just computed. The planet images then
            // follow the new health and population.
            setHealthLevelWithPoints();
            updatePopulationLevelWithPoints();

            if (updateUI) {
                updateBars();
            }

            List<Integer> achieved = mAchievements.checkAchievements(this);
            // Achievements are only checked after a real step. They are announced one message each
            // and saved only while some population remains, using a database connection that is
            // opened and closed around the save.
            if(achieved.size() > 0 && mPopulation > 0) {
                // announce each newly reached achievement, then persist them
                Iterator<Integer> it = achieved.iterator();
                while(it.hasNext()) {
                    int id = it.next();
                    mThread.sendAchievementMessage(mAchievements.getList().get(id).getName());
                }
                DatabaseAdapter dba = App.getInstance().getDb();
                dba.open();
                mAchievements.saveToDatabase(dba);
                dba.close();
            }
        }

        // Animation runs on every call with the raw elapsed time, even when no simulation step was
        // due. It is skipped while loading, so replayed offline time does not spin the planet or
        // move the sun.
        if(!isLoading && updateUI) {
            mSun.update(elapsed);
            mRainCloud.update(elapsed);
            mRotation += elapsed*ROTATION_VELOCITY;
            // Keeps the angle in the range 0 to 360, since one call at normal frame times never
            // adds more than a few degrees.
            if(mRotation >= 360) {
                mRotation -= 360;
            }
        }
    }

    private void updateTemperatureAndHumidity(long elapsed) {
        mTemperatureLast = mTemperature;
        mHumidityLast = mHumidity;
        // The sun out warms the planet and dries it faster; the sun in cools it and dries it more
        // slowly. Both values are then clamped to the range 0 to the maximum.
        if(mSun.isOut()) {
            //increase temp with sun out
            mTemperature += elapsed*TEMP_RATE;
            //increase evap rate with sun out
            mHumidity -= elapsed*EVAP_RATE_W_SUN;
        } else {
            //decrease temp with sun in
            mTemperature -= elapsed*TEMP_RATE;
            mHumidity -= elapsed*EVAP_RATE;
        }

        if(mTemperature < 0) mTemperature = 0;
        else if(mTemperature > TEMP_MAX) mTemperature = TEMP_MAX;
        if(mHumidity < 0) mHumidity = 0;
        else if(mHumidity > HUMID_MAX) mHumidity = HUMID_MAX;
    }

    private void updateHappiness(long elapsed) {
        mHapinessLast = mHapiness;
        //happiness decays over time
        mHapiness -= elapsed*HAPINESS_MULT;
        //if the sun is moving, hapiness is greater
        if(mShowUI && mSun.isMoving()) mHapiness += HAPINESS_SUN_ENJOYMENT*elapsed;
        //check to see if off bounds
        if(mHapiness < 0) mHapiness = 0;
        else if(mHapiness > HAPINESS_MAX) mHapiness = HAPINESS_MAX;
    }

    private void updateHealth(long elapsed) {
        mHealthLast = mHealth;
        //how far away from the ideal temperature we are (ideal temp = 50)
        float healthPts = 0;

        // Health points are 38, minus how far the average temperature is from 50, minus how far
        // the average humidity is from 50, plus a tenth of the average happiness. Health only
        // falls when the two deviations together exceed 38 + happiness/10.
        float tempAvg = (mTemperature + mTemperatureLast) / 2f;
        //average between the last temperature to see what kind of impact we're making
        if(tempAvg > TEMP_IDEAL) healthPts -= (tempAvg - TEMP_IDEAL);
        else healthPts -= (TEMP_IDEAL - tempAvg);

        //if we're far away from the ideal humidity of 50
        float humidAvg = (mHumidity + mHumidityLast) / 2f;
        if(humidAvg > HUMID_IDEAL) healthPts -= (humidAvg - HUMID_IDEAL);
        else healthPts -= (HUMID_IDEAL  - humidAvg);

        //hapiness average
        float hapinessAvg = (mHapiness + mHapinessLast) / 2f;
        healthPts += HEALTH_ADD;
        healthPts += hapinessAvg*HEALTH_HAPINESS_MULT;

        // For example, at ideal temperature and humidity with happiness 80, the points are 46. A
        // 1000 ms step then adds 0.0046 health, and an hour adds about 16.6, before the clamp to 0
        // to 100.
        mHealth += healthPts * elapsed * HEALTH_MULT; //mHealth can be negative

        if(mHealth < 0) mHealth = 0;
        else if(mHealth > HEALTH_MAX) mHealth = HEALTH_MAX;
    }

    private void updatePopulation(long elapsed) {
        //healthAvg should be a number 0-100
        float healthAvg = (mHealth + mHealthLast) / 2f;
        mPopulation += (POP_ADD + healthAvg)*elapsed*POP_RATE;

        if(mShowUI) {
            // Only the UI instance clamps the population at zero and raises the game-over dialog.
            // This happens again on every step while the population stays at zero or below.
            if(mPopulation <= 0) {
                //death alert
                mPopulation = 0;
                mThread.dialog(PlanetActivity.DIALOG_GAME_OVER);
            }

            //ALSO NEED TO UPDATE THE GUI
            mThread.sendPopulationMessage();
        }
    }

    private void updateBars() {
        float perc;

        if(mShowUI) {
            perc = mTemperature / TEMP_MAX;
            mLightBar.setPercent(perc);
            // Light and humidity bars are two-sided: too low and too high are both bad. For
            // example, humidity 30 gives 0.30, which is warning; 10 gives 0.10, which is critical;
            // 90 gives 0.90, which is critical.
            if(perc < CRITICAL_LEVEL || perc > (1 - CRITICAL_LEVEL)) {
                mLightBar.setMode(Bar.MODE_CRITICAL);
            } else if(perc < WARNING_LEVEL || perc > (1 - WARNING_LEVEL)) {
                mLightBar.setMode(Bar.MODE_WARNING);
            } else {
                mLightBar.setMode(Bar.MODE_NORMAL);
            }

            perc = mHumidity / HUMID_MAX;
            mHumidityBar.setPercent(perc);
            if(perc < CRITICAL_LEVEL || perc > (1 - CRITICAL_LEVEL)) {
                mHumidityBar.setMode(Bar.MODE_CRITICAL);
            } else if(perc < WARNING_LEVEL || perc > (1 - WARNING_LEVEL)) {
                mHumidityBar.setMode(Bar.MODE_WARNING);
            } else {
                mHumidityBar.setMode(Bar.MODE_NORMAL);
            }

            perc = mHealth / HEALTH_MAX;
            mHealthBar.setPercent(perc);
            // Health is one-sided, so only low values raise the warning or critical mode.
            if(perc < CRITICAL_LEVEL) {
                mHealthBar.setMode(Bar.MODE_CRITICAL);
            } else if(perc < WARNING_LEVEL) {
                mHealthBar.setMode(Bar.MODE_WARNING);
            } else {
                mHealthBar.setMode(Bar.MODE_NORMAL);
            }
        }
    }

    public void setSunOut(boolean out) {
        mSun.setIsOut(out);
    }

    public boolean isSunOut() {
        return mSun.isOut();
    }

    public void rain() {
        // Adds without clamping. For example, 95 becomes 110 until the next simulation step clamps
        // it to 100.
        mHumidity += RAIN_VALUE;
        mRainCloud.rain();
    }

    public RainCloud getCloud() {
        return mRainCloud;
    }

    /**
     * Draw the planet into the active canvas.
     * @param canvas The canvas to draw into.
     */
    public void onDraw(Canvas canvas) {
        // The canvas is moved to the screen center and rotated, and the planet layers are drawn
        // around the origin (see setPlanetImagesSize), so they spin about the planet's center.
        canvas.save();
        canvas.translate(mThread.getCanvasWidth() / 2, mThread.getCanvasHeight() / 2);
        canvas.rotate(mRotation);
        mImage.draw(canvas);
        mGreenImage.draw(canvas);
        mPopulationImage.draw(canvas);
        // The canvas is restored before the overlays, so the cloud, sun and bars are drawn
        // unrotated and on top of the planet, in this order.
        canvas.restore();

        mRainCloud.onDraw(canvas);
        mSun.onDraw(canvas);
        mHealthBar.onDraw(canvas);
        mLightBar.onDraw(canvas);
        mHumidityBar.onDraw(canvas);
    }

    /**
     * Update the planet to the designated canvas size.
     *
     * @param width The new canvas width.
     * @param height The new canvas height.
     */
    public void setSurfaceSize(int width, int height) {
        updatePlanetSize(width, height);
        mLightBar.updateOffsets(BAR_LIGHT_BOTTOM_POSITION);
        mHumidityBar.updateOffsets(BAR_HUMIDITY_BOTTOM_POSITION);
        mHealthBar.updateOffsets(BAR_HEALTH_BOTTOM_POSITION);
    }

    private void updatePlanetSize(int canvasWidth, int canvasHeight) {
        // The side is 80% of the width, capped at 400. For example, width 480 gives 384 and width
        // 720 gives 400.
        int size = Math.min(
                (int)(canvasWidth * PLANET_SIZE_RATIO), MAX_PLANET_SIZE);

        if (App.DEBUG) {
            Log.d("PlanetInABottle", "Setting Planet size: " + size);
        }

        // The planet size must be set first, because the rain cloud reads getActualPlanetSize to
        // scale and place itself.
        setPlanetImagesSize(size);
        mRainCloud.setCanvasSize(canvasWidth, canvasHeight);
    }


    /**
     * Set the size of the planet images and update the drawn size proportions
     * to match this size.
     *
     * @param size The desired draw size of the planet.  Note that the planet
     *             should be perfectly square.
     */
    private void setPlanetImagesSize(int size) {
        mActualPlanetSize = size;

        // Bounds are centered on (0,0), because onDraw translates to the canvas center before
        // drawing.
        Rect r = new Rect(-mActualPlanetSize/2, -mActualPlanetSize/2, mActualPlanetSize/2, mActualPlanetSize/2);
        mImage.setBounds(r);
        mGreenImage.setBounds(r);
        mPopulationImage.setBounds(r);

        mPlanetScale = size / (float)MAX_PLANET_SIZE;
    }

    /**
     * This function will update the mHapiness property if enough time
     * has passed since last nudge.
     *
     * @return Returns true if nudge was applied.
     */
    public boolean nudge() {
        boolean nudged = false;
        long now = System.currentTimeMillis();

        // Works at most once per NUDGE_INTERVAL ms. Since mLastNudge starts at 0, the first nudge
        // after init is accepted.
        if(now > (mLastNudge + NUDGE_INTERVAL)) {
            // Not clamped here; updateHappiness limits it to HAPINESS_MAX on the next simulation
            // step.
            mHapiness += NUDGE_VALUE;
            mLastNudge = now;
            nudged = true;
        }

        return nudged;
    }

    public void saveToDatabase(DatabaseAdapter dba) {
        dba.open();
        mAchievements.saveToDatabase(dba);

        ContentValues values = new ContentValues();
        values.put("last_updated",
                System.currentTimeMillis());
        values.put("population", mPopulation);
        values.put("health", mHealth);
        values.put("hapiness", mHapiness);
        values.put("humidity", mHumidity);
        values.put("temperature", mTemperature);
        values.put("age", mAge);
        values.put("sun_out", (mSun.isOut())?1:0);
        values.put("game_state", mThread.getGameState());
        values.put("last_nudge", mLastNudge);

        // Inserts a row when no row id was loaded; otherwise it updates the loaded row by its id.
        if(mDbId == -1) {
            Log.i("PlanetInABottle", "Creating and saving planet");
            mDatabase.insert(dba.getWritableDatabase(), values);
        } else {
            Log.i("PlanetInABottle", "Saving existing planet");
            mDatabase.update(dba.getWritableDatabase(), mDbId, values);
        }

        dba.close();
        Log.d("PlanetInABottle", "Done Saving planet");
    }

    public void restoreFromDatabase(DatabaseAdapter dba) {
        Cursor c = mDatabase.getAll(dba.getWritableDatabase());
        mAchievements.restoreFromDatabase(dba);
        long lastUpdated;

        // With no saved row, the fresh values from init stay in place and the sun starts out.
        if(c.getCount() == 0) {
            //something went horribly wrong (or no planet currently exists in test situation)
            mSun.initIsOut(true);
            Log.w("PlanetInABottle", "No planet in DB. Will insert one on save.");
            mDbId = -1;
        } else {
            c.moveToFirst(); //if it's >1 in count bad things happened.
            Log.i("PlanetInABottle", "Loading existing planet");
            // The id column lookup throws if the column is absent, unlike the other lookups below.
            mDbId = c.getInt(c.getColumnIndexOrThrow("_id"));
            lastUpdated = c.getLong(c.getColumnIndex("last_updated"));
            mPopulation = c.getDouble(c.getColumnIndex("population"));
            mHealth = c.getFloat(c.getColumnIndex("health"));
            mHapiness = c.getFloat(c.getColumnIndex("hapiness"));
            mHumidity = c.getFloat(c.getColumnIndex("humidity"));
            mTemperature= c.getFloat(c.getColumnIndex("temperature"));
            mAge= c.getLong(c.getColumnIndex("age"));
            // A negative stored age is moved up by 2^32 ms. For example, -1 becomes 4294967295.
            if(mAge < 0) {
                mAge += 0x100000000L;
            }
            mSun.initIsOut(c.getInt(c.getColumnIndex("sun_out")) > 0);
            mThread.setGameState(c.getInt(c.getColumnIndex("game_state")));
            mLastNudge = c.getLong(c.getColumnIndex("last_nudge"));

            // Real time since the last save is fed through the thread's update with the loading
            // flag, so the simulation catches up on time spent closed.
            long amountElapsed = System.currentTimeMillis() - lastUpdated;

            mThread.update(amountElapsed, true);

            // The sun's image position and the bars are refreshed once, because the loading update
            // skips UI work.
            if(mShowUI) {
                mSun.update(0);
                updateBars();
            }
        }

        c.close();
    }

    private void setHealthLevelWithPoints() {
        if(mShowUI) {
            // Dividing by 120 keeps the green layer partly transparent even at full health. For
            // example, health 100 gives alpha 212, and health 60 gives 127.
            float perc = mHealth / 120f;
            mGreenImage.setAlpha((int) (0xFF * perc));
        }
    }

    private void updatePopulationLevelWithPoints() {
        // Linear search for the first threshold above the population. A population of 0 also gives
        // level 1, a negative one gives level 0, and anything from 140000 upward gives level 21.
        for(int i=0; i<mPopulationThresholds.length; i++) {
            if(mPopulation < mPopulationThresholds[i]) {
                setPopulationLevel(i);
                return;
            }
        }
        //must be bigger than any threshold
        setPopulationLevel(mPopulationThresholds.length-1);
    }

    private void setPopulationLevel(int populationLevel) {
        // The drawable is only reloaded when the level actually changes, which avoids a resource
        // lookup on every step.
        if(mPopulationLevel != populationLevel) {
            mPopulationLevel = populationLevel;
            if(mShowUI) {
                mPopulationImage = App.getRecDrawable("pop" + Integer.toString(populationLevel));
                // A newly loaded image takes the planet base image's centered bounds, so it lines
                // up with the other layers.
                mPopulationImage.setBounds(mImage.getBounds());
            }
        }
    }

    /**
     * A horizontal bar fixed at a distance from the bottom of the canvas. It has an icon to its
     * left and a fill whose color follows the mode. A balance bar also draws a center mark.
     */
    public class Bar {
        public static final int MODE_NORMAL = 0;
        public static final int MODE_WARNING = 1;
        public static final int MODE_CRITICAL = 2;

        private static final float SCREEN_PORTION = 0.8f;
        private static final int HORIZONTAL_PADDING = 10;

        private int mMode;
        private int mWidth = 0;
        private int mOffsetBottom;
        private int mOffsetLeft;
        private int mFillWidth = 0;
        private boolean mIsBallance = false;
        private Drawable mIconImage;
        private Drawable mBackgroundImage;
        private Drawable mBar;
        private Drawable mWarningBar;
        private Drawable mCriticalBar;
        private Drawable mMidPoint;

        /**
         * Built from within Planet, because it reads the outer mThread for resources and canvas
         * size. The mid mark is only loaded for balance bars.
         */
        public Bar(boolean isBallance, int offsetBottom, Drawable iconImage) {
            mIsBallance = isBallance;
            mIconImage = iconImage;
            mBackgroundImage = mThread.getView().getResources().getDrawable(R.drawable.bar_back);
            mBar = mThread.getView().getResources().getDrawable(R.drawable.bar_green);
            mWarningBar = mThread.getView().getResources().getDrawable(R.drawable.bar_yellow);
            mCriticalBar = mThread.getView().getResources().getDrawable(R.drawable.bar_red);
            if(isBallance)
                mMidPoint = mThread.getView().getResources().getDrawable(R.drawable.mid_mark);
            updateOffsets(offsetBottom);
        }

        public void onDraw(Canvas canvas) {
            int surfaceHeight = mThread.getCanvasHeight();
            int left = mOffsetLeft;
            Drawable bar = mBar;

            // The icon sits HORIZONTAL_PADDING pixels left of the bar, with its bottom on the same
            // line as the bar's bottom.
            mIconImage.setBounds(mOffsetLeft-HORIZONTAL_PADDING-mIconImage.getIntrinsicWidth(),
                    surfaceHeight - mOffsetBottom - mIconImage.getIntrinsicHeight(),
                    mOffsetLeft - HORIZONTAL_PADDING,
                    surfaceHeight - mOffsetBottom);
            mIconImage.draw(canvas);

            mBackgroundImage.setBounds(left, surfaceHeight - mOffsetBottom - mBackgroundImage.getIntrinsicHeight(),
                    left + mWidth, surfaceHeight - mOffsetBottom);
            mBackgroundImage.draw(canvas);

            // An unknown mode keeps the normal green bar chosen above.
            switch(mMode) {
                case MODE_NORMAL:
                    bar = mBar;
                    break;

                case MODE_WARNING:
                    bar = mWarningBar;
                    break;

                case MODE_CRITICAL:
                    bar = mCriticalBar;
                    break;
            }

            bar.setBounds(left,
                    surfaceHeight - mOffsetBottom - bar.getIntrinsicHeight(),
                    left + mFillWidth,
                    surfaceHeight - mOffsetBottom);
            bar.draw(canvas);

            // Only balance bars have mMidPoint loaded; it is centered over the bar's full width.
            if(mIsBallance) {
                //center it above the bar
                left += mWidth/2 - mMidPoint.getIntrinsicWidth()/2;
                mMidPoint.setBounds(left, surfaceHeight - mOffsetBottom - mMidPoint.getIntrinsicHeight(),
                        left + mMidPoint.getIntrinsicWidth(), surfaceHeight - mOffsetBottom);
                mMidPoint.draw(canvas);
            }
        }

        /**
         * Converts a fraction to pixels, clamped to the range 0 to mWidth. For example, a
         * 384-pixel bar at 0.5 fills 192 pixels.
         */
        public void setPercent(float p) {
            if(p > 1.0f) mFillWidth = mWidth;
            else if(p < 0.f) mFillWidth = 0;
            else mFillWidth = (int)(mWidth * p);
        }

        public void updateOffsets(int offsetBottom) {
            // The bar spans 80% of the canvas width and is centered. For example, width 480 gives
            // a 384-pixel bar starting at x 48. The canvas size must be known before this is
            // called.
            mWidth = (int)(mThread.getCanvasWidth() * SCREEN_PORTION);
            mOffsetBottom = offsetBottom;
            mOffsetLeft = (mThread.getCanvasWidth() - mWidth) / 2;
        }

        public void setMode(int mode) {
            mMode = mode;
        }
    }

    /**
     * A sun that bounces around the screen with friction, or eases toward a fixed spot when it
     * goes out or comes back. Two lens flares are drawn on the line between the sun and the screen
     * center. Its out flag drives the temperature and humidity rates.
     */
    public class Sun {
        private static final int INIT_OUT_X = 60;
        private static final int INIT_OUT_Y = 60;
        private static final int INIT_NOT_OUT_X = -350;
        private static final int INIT_NOT_OUT_Y = -100;
        private static final int PADDING = 37;
        private static final float FRICTION = 0.98f;
        private static final int VIBRATE_MS = 30;
        private static final float VELOCITY_MULT = 0.001f;

        private static final int SWITCH_TOP_OFFSET = 10;
        private static final int SWITCH_RIGHT_OFFSET = 10;

        private Image mImage;
        private Image mLenseFlare1;
        private Image mLenseFlare2;
        private FloatVector mAutoMovePosition;
        private FloatVector mPosition;
        private FloatVector mVelocity;
        private FloatVector mLense1Position;
        private FloatVector mLense2Position;
        private Drawable mSwitchImage;
        private PlanetThread mThread;
        /**
         * Starts true; restoreFromDatabase overwrites it through initIsOut.
         */
        private boolean mIsOut = true;

        public Sun(PlanetThread thread, boolean showUI) {
            mThread = thread;
            if(showUI) {
                mImage = new Image(PlanetThread.DEFAULT_CANVAS_WIDTH, PlanetThread.DEFAULT_CANVAS_HEIGHT);
                mImage.setDrawable(mThread.getView().getResources().getDrawable(R.drawable.sun));
                mImage.setHorizontalPosition(Image.POSITION_LEFT);
                mImage.setVerticalPosition(Image.POSITION_TOP);
                mImage.setScaleSize(false);
                mImage.calculateFinalBounds();

                mLenseFlare1 = new Image(PlanetThread.DEFAULT_CANVAS_WIDTH, PlanetThread.DEFAULT_CANVAS_HEIGHT);
                mLenseFlare1.setDrawable(mThread.getView().getResources().getDrawable(R.drawable.lense1));
                mLenseFlare1.setHorizontalPosition(Image.POSITION_LEFT);
                mLenseFlare1.setVerticalPosition(Image.POSITION_TOP);
                mLenseFlare1.setScaleSize(false);
                mLenseFlare1.calculateFinalBounds();

                mLenseFlare2 = new Image(PlanetThread.DEFAULT_CANVAS_WIDTH, PlanetThread.DEFAULT_CANVAS_HEIGHT);
                mLenseFlare2.setDrawable(mThread.getView().getResources().getDrawable(R.drawable.lense2));
                mLenseFlare2.setHorizontalPosition(Image.POSITION_LEFT);
                mLenseFlare2.setVerticalPosition(Image.POSITION_TOP);
                mLenseFlare2.setScaleSize(false);
                mLenseFlare2.calculateFinalBounds();

                mPosition = new FloatVector(0, 0);
                // A fresh sun starts drifting diagonally and slows through friction in update.
                mVelocity = new FloatVector(200, 200);
                mLense1Position = new FloatVector(0, 0);
                mLense2Position = new FloatVector(0, 0);

                mSwitchImage = App.getRecDrawable(R.drawable.sun_button_off);
            }
        }

        /**
         * Animates the change: update moves the sun toward the target until it is within 4 pixels.
         * The switch image is swapped at once.
         */
        public void setIsOut(boolean out) {
            mIsOut = out;
            if(out) {
                easeTo(INIT_OUT_X, INIT_OUT_Y);
            } else {
                easeTo(INIT_NOT_OUT_X, INIT_NOT_OUT_Y);
            }
            setSwitchOn(out);
        }

        /**
         * Places the sun instantly with no motion. Without the UI, only the flag is set, because
         * the position vectors were never created.
         */
        public void initIsOut(boolean out) {
            mIsOut = out;
            if(mShowUI) {
                if(out) {
                    setTo(INIT_OUT_X, INIT_OUT_Y);
                } else {
                    setTo(INIT_NOT_OUT_X, INIT_NOT_OUT_Y);
                }
                setSwitchOn(out);
            }
        }

        public boolean isOut() {
            return mIsOut;
        }

        public void update(long elapsed) {
            // Images are centered on the position from before this call's movement, so the drawn
            // sun lags its simulated position by one update.
            mImage.setHorizontalPosition(Image.POSITION_LEFT,
                    (int)(mPosition.x - mImage.getDrawable().getIntrinsicWidth() / 2));
            mImage.setVerticalPosition(Image.POSITION_TOP,
                    (int)(mPosition.y - mImage.getDrawable().getIntrinsicHeight() / 2));
            mImage.calculateFinalBounds();

            mLenseFlare1.setHorizontalPosition(Image.POSITION_LEFT,
                    (int)(mLense1Position.x - mLenseFlare1.getDrawable().getIntrinsicWidth() / 2));
            mLenseFlare1.setVerticalPosition(Image.POSITION_TOP,
                    (int)(mLense1Position.y - mLenseFlare1.getDrawable().getIntrinsicHeight() / 2));
            mLenseFlare1.calculateFinalBounds();

            mLenseFlare2.setHorizontalPosition(Image.POSITION_LEFT,
                    (int)(mLense2Position.x - mLenseFlare2.getDrawable().getIntrinsicWidth() / 2));
            mLenseFlare2.setVerticalPosition(Image.POSITION_TOP,
                    (int)(mLense2Position.y - mLenseFlare2.getDrawable().getIntrinsicHeight() / 2));
            mLenseFlare2.calculateFinalBounds();

            // While easing, velocity is reset each call to the full offset to the target. For
            // example, a 100-pixel gap over a 16 ms frame moves 1.6 pixels, so the motion slows as
            // the target gets closer.
            if(mAutoMovePosition != null) {
                mVelocity.set(mAutoMovePosition.x - mPosition.x,
                        mAutoMovePosition.y - mPosition.y);
            }

            mPosition.add(mVelocity.x*VELOCITY_MULT*elapsed, mVelocity.y*VELOCITY_MULT*elapsed);
            // Friction is applied once per call, whatever the elapsed time, so slowing depends on
            // the frame rate.
            mVelocity.multiply(FRICTION);
            // Bouncing only applies to a visible, free-moving sun. It is pushed back to PADDING
            // pixels from the edge, its velocity on that axis is reversed, and the device vibrates
            // briefly.
            if(mIsOut && mAutoMovePosition == null) {
                if(mPosition.x + PADDING > mThread.getCanvasWidth()) {
                    mPosition.x = mThread.getCanvasWidth() - PADDING;
                    mVelocity.setInverseX();
                    mThread.getVibrator().vibrate(VIBRATE_MS);
                } else if(mPosition.x - PADDING < 0) {
                    mPosition.x = PADDING;
                    mVelocity.setInverseX();
                    mThread.getVibrator().vibrate(VIBRATE_MS);
                }

                if(mPosition.y + PADDING > mThread.getCanvasHeight()) {
                    mPosition.y = mThread.getCanvasHeight() - PADDING;
                    mVelocity.setInverseY();
                    mThread.getVibrator().vibrate(VIBRATE_MS);
                } else if(mPosition.y - PADDING < 0) {
                    mPosition.y = PADDING;
                    mVelocity.setInverseY();
                    mThread.getVibrator().vibrate(VIBRATE_MS);
                }
            }

            // Easing ends within 4 pixels of the target: the position is left where it is, and
            // motion stops.
            if(mAutoMovePosition != null && mAutoMovePosition.closeTo(mPosition, 4f)) {
                mAutoMovePosition = null;
                mVelocity.set(0, 0);
            }

            FloatVector middle = new FloatVector(mThread.getCanvasWidth()/2, mThread.getCanvasHeight()/2);
            // The first flare sits halfway between the screen center and the sun, and the second
            // halfway between the first flare and the sun. For example, center (240,400) and sun
            // (60,60) give (150,230) and (105,145).
            mLense1Position.set((middle.x + mPosition.x)/2, (middle.y + mPosition.y)/2);
            mLense2Position.set((mLense1Position.x + mPosition.x)/2, (mLense1Position.y + mPosition.y)/2);
        }

        public void onDraw(Canvas canvas) {
            mImage.draw(canvas);
            mLenseFlare1.draw(canvas);
            mLenseFlare2.draw(canvas);
            // The switch bounds are recomputed on each draw, because setSwitchOn can swap in an
            // image of a different size.
            mSwitchImage.setBounds(getSwitchBounds());
            mSwitchImage.draw(canvas);
        }

        public void easeTo(int x, int y) {
            mAutoMovePosition = new FloatVector(x, y);
        }

        public void setTo(int x, int y) {
            mPosition.set(x, y);
            mVelocity.set(0, 0);
        }

        public Rect getRect() {
            return new Rect((int)mPosition.x - PADDING, (int)mPosition.y - PADDING,
                    (int)mPosition.x + PADDING, (int)mPosition.y + PADDING);
        }

        public void setPosition(float x, float y) {
            // Outside changes to the position and velocity are ignored while an ease is running,
            // so they cannot interrupt it.
            if(mAutoMovePosition == null)
                mPosition.set(x, y);
        }

        public void setVelocity(float x, float y) {
            if(mAutoMovePosition == null)
                mVelocity.set(x, y);
        }

        public boolean isMoving() {
            // Only exact zeros count as stopped. Friction alone shrinks the velocity by 2% per
            // call, while setTo and the end of an ease set it to zero directly.
            return mVelocity.x != 0 || mVelocity.y != 0;
        }

        private void setSwitchOn(boolean on) {
            if(on) {
                mSwitchImage = App.getRecDrawable(R.drawable.sun_button_on);
            } else {
                mSwitchImage = App.getRecDrawable(R.drawable.sun_button_off);
            }
        }

        /**
         * The switch sits in the top-right corner, 10 pixels from the top and right edges, at its
         * image's own size.
         */
        public Rect getSwitchBounds() {
            return new Rect(mThread.getCanvasWidth() - (mSwitchImage.getIntrinsicWidth() + SWITCH_RIGHT_OFFSET),
                    SWITCH_TOP_OFFSET,
                    mThread.getCanvasWidth() - SWITCH_RIGHT_OFFSET,
                    mSwitchImage.getIntrinsicHeight() + SWITCH_TOP_OFFSET);
        }
    }

    /**
     * A rain cloud sprite above the planet. It stays stopped until rain() and then plays once
     * without repeating. Its size and place follow the planet size.
     */
    public class RainCloud {
        public static final int SPRITE_SIZE = 150;
        public static final int MAX_CLOUD_SIZE = 150;
        public static final float PLANET_RATIO_TOP_OFFSET = 0.45f;

        private Planet mPlanet;
        private Sprite mSprite;
        private int mPositionX;
        private int mPositionY;

        public RainCloud(Planet planet) {
            mPlanet = planet;

            Bitmap bmp = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.rain_cloud);
            // The sprite is left stopped here; rain() starts it.
            mSprite = new Sprite(bmp, SPRITE_SIZE, SPRITE_SIZE, 5, 1);
            mSprite.setRepeating(false);
            mSprite.stop();

        }

        public void setCanvasSize(int canvasWidth, int canvasHeight) {
            // Scales with the planet and sits above its center by 45% of the planet size. For
            // example, a 480x800 canvas with planet size 384 gives size 144, left 168 and top 155.
            float scale = mPlanet.getActualPlanetSize() / (float)MAX_PLANET_SIZE;
            int size = (int)(SPRITE_SIZE * scale);
            int left = canvasWidth/2 - size / 2;
            int top = (int)(canvasHeight/2 - size / 2 - mPlanet.getActualPlanetSize() * PLANET_RATIO_TOP_OFFSET);

            Rect r = new Rect(left, top,
                    left + size, top + size);
            mSprite.setTargetRect(r);
        }

        public void update(long elapsed) {
            mSprite.update(elapsed);
        }

        public void onDraw(Canvas canvas) {
            mSprite.draw(canvas);
        }

        public void rain() {
            mSprite.start();
        }

        /**
         * Copies the sprite's rect and keeps only its top half, so changing the result leaves the
         * sprite unchanged.
         */
        public Rect getTouchArea() {
            Rect r = new Rect(mSprite.getTargetRect());
            r.bottom = r.top + r.height() / 2;

            return r;
        }
    }

}
