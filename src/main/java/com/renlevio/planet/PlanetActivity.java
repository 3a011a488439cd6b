/*
 * Runs the game screen. It lays out the planet view, the paused and population labels and an ad
 * banner, then routes menu choices, dialogs and touch gestures to the planet thread that the view
 * owns. Lifecycle callbacks pair calls on the shared App instance: onCreate and onResume call
 * initService, and onPause calls releaseService. Menu labels and the stats dialog are rebuilt only
 * on demand, driven by the mRefreshMenu flag and by removing cached dialogs, so what the user sees
 * follows the planet's current state. A static flag lets other code mark saved data as locked.
 */
package com.renlevio.planet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Registers itself as the planet view's click listener, but its onClick body is empty, so taps
 * reach the game only through the gesture callbacks.
 */
public class PlanetActivity extends Activity implements View.OnClickListener {
    
    public static final String LOG_TAG = "PlanetInABottle";
    
    // Menu item IDs
    private static final int MENU_SUN = 0;
    /**
     * The menu IDs run from 0 to 6 and equal the order values passed to menu.add, so items appear
     * in ID order; onOptionsItemSelected switches on the same values.
     */
    private static final int MENU_RAIN = 1;
    private static final int MENU_STATS = 2;
    private static final int MENU_PAUSE = 3;
    private static final int MENU_ACHIEVEMENTS = 4;
    private static final int MENU_RESTART = 5;
    private static final int MENU_ABOUT = 6;
    
    // Gesture detection
    private GestureDetector mGestureDetector;
    /**
     * Installed on the planet view in onCreate; it feeds every touch event to mGestureDetector.
     */
    View.OnTouchListener mGestureListener;
    
    /**
     * Shown while the game is paused and hidden on resume by the pause menu item; other code can
     * reach it through getPausedView.
     */
    private TextView mPausedView;
    /**
     * Handed to the planet view in onCreate so the view holds the label it is given.
     */
    private TextView mPopulationView;
    
    /**
     * Read only when the achievement dialog is built, so it must be set before that dialog is
     * shown.
     */
    private String mCurrentAchievementName;
    
    private boolean mStarted = false;
    
    /**
     * Starts true so the first menu open builds the items; any action that changes a menu label
     * sets it again.
     */
    private boolean mRefreshMenu = true;
    
    private PlanetView mView;
    
    /**
     * Static, so every instance in the process shares one flag and it outlives this activity; this
     * class only sets and reports it.
     */
    private static boolean mDataLocked = false;
    
    /**
     * True only when the signature check in onCreate matches; it turns off ad loading and is what
     * isPaidVersion returns.
     */
    private boolean mIsKeyPackageInstalled = false;
    
    /**
     * Stays null until the first initAds call, which uses null as its "not yet built" test.
     */
    private AdView mAdView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i(LOG_TAG, "onCreate");
        
        // startService runs before initService; onResume calls initService again, so on first
        // launch it is called twice before any releaseService.
        App.getInstance().startService();
        App.getInstance().initService();
        
        // No application title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Draw our content from XML
        setContentView(R.layout.main);
        
        //----- UI component initialization ------------------------------------------------------
        
        mView = (PlanetView) findViewById(R.id.planet);
        
        // Both labels come from the main layout, so setContentView must run before these lookups.
        mPausedView = (TextView) findViewById(R.id.paused);
        
        mPopulationView = (TextView) findViewById(R.id.population);
        
        // Wiring happens before the database is initialised.
        mView.setPopulationView(mPopulationView);
        
        App.getInstance().initDb();
            
        // checkSignatures returns SIGNATURE_MATCH only when both packages are installed and signed
        // with matching certificates; if the key package is absent the result is
        // SIGNATURE_UNKNOWN_PACKAGE and the flag stays false.
        PackageManager pm = getPackageManager();
        int signatureMatch;
        signatureMatch = 
            pm.checkSignatures("com.renlevio.planetkey", "com.renlevio.planet");
        if (signatureMatch == PackageManager.SIGNATURE_MATCH) {
            mIsKeyPackageInstalled = true;
            Log.i(LOG_TAG,"Key package IS installed.");
        } else {
            Log.i(LOG_TAG,"Key package NOT installed.");
        }
        
        // Must follow the signature check, because initAds reads mIsKeyPackageInstalled to decide
        // whether to request an ad.
        initAds();
        
        //----- Gesture detection -------------------------------------------------------------
        
        final MyGestureDetector gestures = new MyGestureDetector();
        mGestureDetector = new GestureDetector(gestures);
        // The detector's result is returned as the touch result, so an event counts as consumed
        // only when one of the MyGestureDetector callbacks reports it handled. The detector hands
        // onDown only down events, so up events are handed to it here, after a fling is seen.
        mGestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = mGestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The onDown call sits on the left of the || so it runs on every up event,
                    // even when the detector already handled it. For a tap, the detector calls
                    // onDown with the down event, then onSingleTapUp, and this line then sends the
                    // up event on to onUpTouch.
                    handled = gestures.onDown(event) || handled;
                }
                return handled;
            }
        };
        // The touch listener sees events before the view's own handling, so the click listener
        // matters only for events the listener leaves unconsumed.
        mView.setOnClickListener(this);
        mView.setOnTouchListener(mGestureListener);
    }
    
    /**
     * Adds a banner to the ad container and requests an ad only when the key package is absent.
     * This runs from both onCreate and onResume; the banner is added once, by the first call.
     */
    private void initAds() {
        
        // onResume calls this after onCreate already has, so the early return keeps the container
        // from getting a second banner.
        if (mAdView != null) {
            return;
        }
        
        // Create the adView
        AdView adView = mAdView = new AdView(this, AdSize.BANNER, App.getRecString(R.string.admob_id));

        // The banner goes into the layout whether or not an ad is later requested.
        FrameLayout layout = ((FrameLayout)findViewById(R.id.ad_container));
        
        layout.addView(adView);
        
        AdRequest request = new AdRequest();
        
        // Asks for live ads rather than test ads.
        request.setTesting(false);
        
        if (!mIsKeyPackageInstalled) {
            
            // Initiate a generic request to load it with an ad
            adView.loadAd(request);
            
            Log.i(LOG_TAG,"Loading ad");
            
            // The listener is attached only on the branch that loads an ad, so with the key
            // package present no callbacks are set.
            adView.setAdListener(new AdListener() {
                public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode error) {
                    // A failed request is only logged; the view's ad height is left unchanged.
                    Log.w(LOG_TAG,"Failed to receive ad (" + error + ")");
                }
    
                // The planet view learns the ad height only after an ad has actually arrived, so
                // with no ad it keeps whatever height it already had.
                public void onReceiveAd(Ad arg0) {
                    // Now that we're actually receiving ads, we can set these parameters
                    mView.setAdHeight(60);
                    Log.i(LOG_TAG,"Received ad");
                }
    
                public void onDismissScreen(Ad arg0) {
                    // Not used
                }
    
                public void onLeaveApplication(Ad arg0) {
                    // Not used
                }
    
                public void onPresentScreen(Ad arg0) {
                    // Not used
                }
            });
            
        } else {
            Log.i(LOG_TAG,"Ads Disabled");
        }
    }
    
    /**
     * Gives other classes the same label that the pause menu toggles.
     */
    public TextView getPausedView() {
        return mPausedView;
    }
    
    @Override
    protected void onDestroy() {
        
        Log.i(LOG_TAG,"onDestroy");
        
        // destroy frees the banner before the activity itself is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        
        super.onDestroy();
    }
    
    @Override 
    protected void onPause() {
        
        Log.i(LOG_TAG,"onPause");
        
        // Releases the service when the screen loses focus; onResume calls initService again to
        // restore it.
        App.getInstance().releaseService();
        
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        
        Log.i(LOG_TAG,"onResume");
        
        App.getInstance().initService();
        
        // On a plain resume the banner already exists, so this returns at once; it builds one only
        // if onCreate did not.
        initAds();
        
        super.onResume();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        super.onPrepareOptionsMenu(menu);
        
        // Rebuilding only when the flag is set skips rework on opens where no label has changed.
        if (mRefreshMenu) {
            
            PlanetThread thread = mView.getPlanetThread();
            
            // The flag is cleared before the rebuild, so the next open reuses these items unless
            // an action sets it again.
            mRefreshMenu = false;
            
            // The menu object persists between opens, so it is cleared to avoid duplicate items.
            menu.clear();
            
            // The sun item's label names the action the item will perform: hide when the sun is
            // out, show otherwise.
            if ( thread.getPlanet().isSunOut() ) {
                menu.add(0, MENU_SUN, 0, getResources().getText(R.string.menu_hide_sun));
            } else {
                menu.add(0, MENU_SUN, 0, getResources().getText(R.string.menu_show_sun));
            }
                       
            menu.add(0, MENU_RAIN, 1, getResources().getText(R.string.menu_rain));
            menu.add(0, MENU_STATS, 2, getResources().getText(R.string.menu_stats));
            
            // The pause item reads "resume" while paused and "pause" while running.
            if ( thread.getGameState() == PlanetThread.STATE_PAUSED ) {
                menu.add(0, MENU_PAUSE, 3, getResources().getText(R.string.menu_resume));
            } else {
                menu.add(0, MENU_PAUSE, 3, getResources().getText(R.string.menu_pause));
            }
            
            menu.add(0, MENU_ACHIEVEMENTS, 4, getResources().getText(R.string.menu_achievements));
            
            menu.add(0, MENU_RESTART, 5, getResources().getText(R.string.menu_restart));
            menu.add(0, MENU_ABOUT, 6, getResources().getText(R.string.menu_help));
        }
        
        // Runs on every menu open, even when the items are not rebuilt, so a stats dialog shown
        // later is built from current values.
        unCacheDialogs();
        
        return true;
    }
    
    /**
     * Method called when an item on the menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Becomes false only for an unknown item ID, which tells the framework the selection was
        // not handled.
        boolean doExec = true;
        
        PlanetThread thread = mView.getPlanetThread();
        Planet planet = thread.getPlanet();
        
        Resources r = getResources();
        
        boolean isPaused = false;
        
        // Only STATE_PAUSED counts as paused; every other game state lets sun and rain act.
        if ( thread.getGameState() == PlanetThread.STATE_PAUSED ) {
            isPaused = true;
        }
        
        switch (item.getItemId()) {
            case MENU_SUN:
                // While paused, sun and rain are refused with a dialog; stats, pause,
                // achievements, restart and about still work.
                if ( ! isPaused) {
                    planet.setSunOut( ! planet.isSunOut() );
                    // Toggling the sun changes the item's label, so the menu must be rebuilt.
                    mRefreshMenu = true;
                } else {
                    showDialog(DIALOG_PAUSE_BLOCK);
                }
                break;
            case MENU_RAIN:
                if ( ! isPaused) {
                    planet.rain();
                    toast(r.getText(R.string.toast_rain));
                } else {
                    showDialog(DIALOG_PAUSE_BLOCK);
                }
                break;
            case MENU_STATS:
                // This dialog's cache is removed on each menu open, so it is rebuilt here with
                // fresh figures.
                showDialog(DIALOG_STATS);
                break;
            case MENU_PAUSE:
                // Pause toggles both ways: the game state and the paused label's visibility change
                // together.
                if ( isPaused ) {
                    // If we're paused, resume
                    thread.setGameState(PlanetThread.STATE_RUNNING);
                    mPausedView.setVisibility(View.INVISIBLE);
                } else {
                    // Running, so pause
                    thread.setGameState(PlanetThread.STATE_PAUSED);
                    mPausedView.setVisibility(View.VISIBLE);
                }
                // Set on both branches, because the pause item's label flips either way.
                mRefreshMenu = true;
                break;
            case MENU_ACHIEVEMENTS:
                Intent intent = new Intent();
                // The class is named by string, so a rename of AchievementActivity is not caught
                // at compile time.
                intent.setClassName(this, "com.renlevio.planet.AchievementActivity");
                startActivity(intent);
                break;
            case MENU_RESTART:
                // Restart is not done here; it runs only after the user confirms in the dialog.
                showDialog(DIALOG_RESTART_CONFIRM);
                break;
            case MENU_ABOUT:
                showDialog(DIALOG_ABOUT);
                break;
            default:
                doExec = false;
        }

        return doExec;
    }
    
    /**
     * Called only when a dialog needs to be created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        
        // Any NullPointerException while building a dialog is logged and handled by falling
        // through to super.onCreateDialog.
        try {
            Log.i(LOG_TAG,"create dialog");
            Resources r = getResources();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            
            // showDialog calls this only for an ID it has not cached, so each dialog is built once
            // until removeDialog drops it.
            switch(id) {
                // The achievement name is read only when this dialog is built. showDialog caches
                // it, so setCurrentAchievement removes the cached one.
                case DIALOG_ACHIEVED:
                    builder.setMessage(r.getText(R.string.dialog_achievement_1)+" "+
                        mCurrentAchievementName+" "+r.getText(R.string.dialog_achievement_2))
                        .setCancelable(false)
                        .setPositiveButton(r.getText(R.string.button_close),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                        });
                    return builder.create();
                case DIALOG_CATASTROPHIC:
                    builder.setMessage(r.getText(R.string.dialog_error_saved_data))
                        .setCancelable(false)
                        .setPositiveButton(r.getText(R.string.button_close),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    return builder.create();
                // The restart confirmation is not cancelable, so the user must choose restart or
                // cancel.
                case DIALOG_RESTART_CONFIRM:
                    builder.setMessage(r.getText(R.string.dialog_restart))
                    .setCancelable(false)
                    .setPositiveButton(r.getText(R.string.button_restart), 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The flag is set so the next menu open shows the labels for
                                    // the restarted game's sun and pause state.
                                    mRefreshMenu = true;
                                    mView.getPlanetThread().restartGame();
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(r.getText(R.string.button_cancel), 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    return builder.create();
                // The game-over dialog has one button and cannot be cancelled, so the only way out
                // is to restart.
                case DIALOG_GAME_OVER:
                    builder.setMessage(r.getText(R.string.dialog_game_over))
                        .setCancelable(false)
                        .setPositiveButton(r.getText(R.string.button_restart), 
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        mRefreshMenu = true;
                                        mView.getPlanetThread().restartGame();
                                        dialog.cancel();
                                    }
                                });
                    return builder.create();
                case DIALOG_PAUSE_BLOCK:
                    builder.setMessage(r.getText(R.string.dialog_pause_block))
                        .setCancelable(false)
                        .setPositiveButton(r.getText(R.string.button_close), 
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                            });
                    return builder.create();
                case DIALOG_STATS:
                    Dialog alert = new Dialog(this);
                    
                    try {
                        // A null view, thread or planet makes these calls throw; the inner catch
                        // logs it and breaks out to super.onCreateDialog.
                        Planet planet = mView.getPlanetThread().getPlanet();
                
                        alert.setContentView(R.layout.stats_dialog);
                        alert.setTitle(r.getText(R.string.dialog_stats_title));
                        
                        TextView tv;
                        
                        tv = (TextView) alert.findViewById(R.id.population_value);
                        // The cast truncates, so a population of 1234.7 displays as 1234.
                        tv.setText(r.getText(R.string.population_label)+" "+
                                String.valueOf((int)planet.getPopulation()));
                        
                        tv = (TextView) alert.findViewById(R.id.health_value);
                        // Health and happiness are shown against a fixed maximum of 100.
                        tv.setText(String.valueOf((int)planet.getHealth())+" / "+
                                String.valueOf(100));
                        
                        tv = (TextView) alert.findViewById(R.id.hapiness_value);
                        tv.setText(String.valueOf((int)planet.getHapiness())+" / "+
                                String.valueOf(100));
                        
                        // Age is kept in milliseconds; show it in days
                        tv = (TextView) alert.findViewById(R.id.age_value);
                        // Integer division drops the remainder, so an age of 2.2 days shows as 2.
                        tv.setText(String.valueOf(planet.getAge()/Const.MS_DAY)+
                                " "+r.getText(R.string.days_suffix));
                        
                        tv = (TextView) alert.findViewById(R.id.light_value);
                        // The light row shows the planet's temperature, and both it and humidity
                        // are shown against a fixed maximum of 50.
                        tv.setText(String.valueOf((int)planet.getTemperature())+" / "+
                                String.valueOf(50));
                        
                        tv = (TextView) alert.findViewById(R.id.water_value);
                        tv.setText(String.valueOf((int)planet.getHumidity())+" / "+
                                String.valueOf(50));
                        
                        return alert;
                    } catch (NullPointerException e) {
                        Log.w(LOG_TAG,"Tried to create stats dialog when View or Planet " +
                                "object was not available.");
                    }
                    break;
                // The about dialog is never removed, so after its first build the cached copy is
                // reused.
                case DIALOG_ABOUT:
                    alert = new Dialog(this);
                    
                    alert.setContentView(R.layout.about_dialog);
                    alert.setTitle(r.getText(R.string.app_name));
                    
                    return alert;
                default:
            }
        } catch (java.lang.NullPointerException e) {
            Log.w(LOG_TAG,"NullPointer while trying to build dialog");
        }
        
        // Reached for unknown IDs and after a caught exception, leaving the result to the base
        // class.
        return super.onCreateDialog(id);
    }
    
    /**
     * Dropping the cached stats dialog forces onCreateDialog to rebuild it on the next showDialog.
     */
    public void unCacheDialogs() {
        removeDialog(DIALOG_STATS);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean handled = false;
        
        // Back does not finish the activity; it moves the whole task behind other apps, so the
        // instance and its game stay in memory.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(LOG_TAG,"Back button press override. Moving task to background.");
            moveTaskToBack(true);
            handled = true;
        } else {
            // Every other key gets the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Kept empty, so a click on the planet view does nothing itself.
     */
    @Override
    public void onClick(View v) {
    }
    
    /**
     * Display a Toast at the top of the screen from the calling context. This version
     * displays for a long duration.
     * 
     * @param text Text to be displayed.
     */
    public void toast(CharSequence text) {
        // Delegates with LENGTH_LONG.
        toast(text, Toast.LENGTH_LONG);
    }
    
    /**
     * Display a Toast at the top of the screen from the calling context.
     * 
     * @param text Text to be displayed.
     * @param duration How long to display the Toast.
     */
    public void toast(CharSequence text, int duration) {
        Toast toast = Toast.makeText(this, text, duration);
        // Gravity.TOP with zero offsets pins the toast to the top edge instead of the default
        // bottom position.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
    
    /**
     * Forwards each detected gesture to the planet thread and reports it handled only if the
     * forward did not throw a NullPointerException.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Handle a fling gesture.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            boolean handled = false;
            
            try {
                // The detector calls this when the finger lifts fast enough to count as a fling;
                // the touch listener then also passes that same up event to onDown.
                mView.getPlanetThread().onFling(e1, e2, velocityX, velocityY);
                handled = true;
            } catch (NullPointerException e) {
                Log.w(LOG_TAG,"Tried to dispatch fling event when the view, thread, or planet " +
                        "object is not available.");
            }
            
            return handled;
        }
        
        /**
         * Handle a scroll gesture.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, 
                float distanceX, float distanceY) {
            boolean handled = false;
            
            try {
                // The distances are the change since the previous scroll callback, not since the
                // first touch.
                mView.getPlanetThread().onScroll(e1, e2, distanceX, distanceY);
                handled = true;
            } catch (NullPointerException e) {
                Log.w(LOG_TAG,"Tried to dispatch scroll event when the view, thread, or planet " +
                        "object is not available.");
            }
            
            return handled;
        }
        
        @Override
        public boolean onDown(MotionEvent e) {
            
            boolean handled = false;
            
            try {
                // Only down and up events are forwarded; any other action leaves handled false.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(LOG_TAG,"Down Touch at " + String.valueOf(e.getRawX())
                            + String.valueOf(e.getRawY()));
                    // Returning true for the down event makes the touch listener report it
                    // consumed.
                    mView.getPlanetThread().onDownTouch(e);
                    handled = true;
                    
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(LOG_TAG,"Up Touch at " + String.valueOf(e.getRawX())
                            + String.valueOf(e.getRawY()));
                    mView.getPlanetThread().onUpTouch(e);
                    handled = true;
                }
            } catch (NullPointerException e2) {
                Log.w(LOG_TAG,"Tried to dispatch touch event when the view, thread, or planet " +
                        "object is not available.");
            }
            
            return handled;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            
            boolean handled = false;
            
            try {
                // Fires on the lift of a tap that did not turn into a scroll; the touch listener
                // then also forwards that lift to onUpTouch.
                mView.getPlanetThread().onSingleTapUp(e);
                handled = true;
            } catch (NullPointerException e2) {
                Log.w(LOG_TAG,"Tried to dispatch tap event when the view, thread, or planet " +
                        "object is not available.");
            }
            
            return handled;
        }
    }

    /**
     * Reports the signature-check result from onCreate.
     */
    public boolean isPaidVersion() {
        return mIsKeyPackageInstalled;
    }
    
    /**
     * Callers must call this before showDialog(DIALOG_ACHIEVED) for the new name to appear.
     */
    public void setCurrentAchievement(String name) {
        mCurrentAchievementName = name;
        removeDialog(DIALOG_ACHIEVED);
    }
    
    /**
     * Only flips the shared static flag; nothing in this class checks it before acting.
     */
    public static void dataLock() {
        mDataLocked = true;
    }
    
    public static void dataUnlock() {
        mDataLocked = false;
    }
    
    public static boolean isDataLocked() {
        return mDataLocked;
    }
    
    /**
     * Distinct IDs passed to showDialog and removeDialog, and matched in onCreateDialog.
     */
    public static final int DIALOG_ABOUT = 0;
    public static final int DIALOG_GAME_OVER = 1;
    public static final int DIALOG_RESTART_CONFIRM = 2;
    public static final int DIALOG_STATS = 3;
    public static final int DIALOG_PAUSE_BLOCK = 4;
    public static final int DIALOG_ACHIEVED = 5;
    public static final int DIALOG_CATASTROPHIC = 6;
}
