/*
 * Shows the achievement list with a detail dialog per entry and a menu action that resets every
 * achieved flag. onCreate starts a background load that builds an AchievementManager from the
 * database, and when it finishes on the UI thread the list view is filled from getAchievements.
 * Dialog ids double as achievement ids, with one negative id kept for the clear confirmation. A
 * banner ad is requested only when a key package signed with this app's certificate is not
 * installed.
 */
package com.renlevio.planet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AchievementActivity extends Activity {
	
	AchievementView mView;
	AchievementManager mAchievements;
	DatabaseAdapter mDb;
	private ProgressDialog mLoadingModal;
	private boolean mIsKeyPackageInstalled = false;
	
	private static boolean mDataLocked = false;
	
	// Menu item constants
	public static final int MENU_CLEAR_ACHIEVEMENTS = 0;	// Clear achievements
	
	// Dialog constants
	public static final int DAILOG_CLEAR_ACHIEVEMENTS = -999;	// kinda hacky, but it will work.
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PackageManager pm = getPackageManager();
        // SIGNATURE_MATCH requires both packages to be installed and signed with the same
        // certificate, so a missing key package counts as not installed.
        if (pm.checkSignatures(App.KEY_PACKAGE_NAME, App.PACKAGE_NAME)==PackageManager.SIGNATURE_MATCH) {
        	mIsKeyPackageInstalled = true;
        	Log.i(App.LOG_TAG, "Key package IS installed.");
        } else {
        	Log.w(App.LOG_TAG, "Key package NOT installed.");
        }
        
        // Database Access
		mDb = new DatabaseAdapter(this);
		
		// restore runs before setContentView, yet mView is set in time, because onPostExecute is
		// posted to this UI thread and cannot run until onCreate has returned.
		restore();
                
        setContentView(R.layout.achievements);
        mView = (AchievementView) findViewById(R.id.list);
        
        // Setup ads.
        initAds();
    }
    
    private void initAds() {
        // Create the adView
        AdView mAdView = new AdView(this, AdSize.BANNER, App.getRecString(R.string.admob_id));
        // Lookup the ad container layout
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.ad_container);
        // Add the adView to it
        mainLayout.addView(mAdView);
        // Initiate a generic request to load it with an ad
        AdRequest aRequest = new AdRequest();
        aRequest.setTesting(App.TEST_ADS);
        // The AdView is added to the layout either way; only the request is skipped when the key
        // package is present.
        if (!mIsKeyPackageInstalled) {
	        mAdView.loadAd(aRequest);
	        
	        Log.i(App.LOG_TAG, "Loading ad");
	        
	        mAdView.setAdListener(new AdListener() {
	
	        	@Override
				public void onReceiveAd(Ad ad) {
					Log.i(App.LOG_TAG, "Received ad");
				}

				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
					Log.w(App.LOG_TAG, "Failed to receive ad ("+error+")");
				}
        		
				@Override
				public void onDismissScreen(Ad arg0) {
				}
	
				@Override
				public void onLeaveApplication(Ad arg0) {
				}
	
				@Override
				public void onPresentScreen(Ad arg0) {
				}
	        });
        } else {
        	if (App.INFO) {
        		Log.i(App.LOG_TAG, "Ads Disabled");	
        	}
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
		menu.add(Menu.NONE, MENU_CLEAR_ACHIEVEMENTS, Menu.NONE, getResources().getText(R.string.ach_menu_clear));
	
		return true;
    }
    
    /**
     * Handles the options menu; clearing achievements asks for confirmation first.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	boolean success = true;
		switch (item.getItemId()) {
			case MENU_CLEAR_ACHIEVEMENTS:
				showDialog(DAILOG_CLEAR_ACHIEVEMENTS);
				break;
			default:
				success = false;
				break;
		}
		
		// Returning false for other ids lets the default menu handling run.
		return success;
    }
    
    /**
     * Builds the clear confirmation dialog, or a detail dialog for the achievement with the given id.
     */
    @Override
    protected Dialog onCreateDialog (int id) {
    	Dialog alert;
    	
		switch(id) {
			case(DAILOG_CLEAR_ACHIEVEMENTS):
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getText(R.string.ach_dialog_clear))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getText(R.string.button_yes), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Only the achieved flags are reset; disabled flags are written
				        	   // back unchanged, and the list is rebuilt so every star shows
				        	   // empty.
				        	   mDb.open();
				        	   mAchievements.clearAchievements();
				        	   mAchievements.saveToDatabase(mDb);
				        	   mDb.close();
				        	   mView.initListContent();
				        	   dialog.cancel();
				           }
				       })
				       .setNegativeButton(getResources().getText(R.string.button_no), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				alert = builder.create();
	        	break;
			default:
				// The dialog id is the achievement id, and getForId indexes the list directly, so
				// an id outside 0 to 22 throws.
				Achievement ach = mAchievements.getForId(id);
		    	
		    	alert = new Dialog(this);
		    	
		    	
		    	alert.setContentView(R.layout.achievement_dialog);
		    	
		    	alert.setTitle(getResources().getText(R.string.ach_dialog_achievement));
		    	
		        TextView tv = (TextView) alert.findViewById(R.id.name);
		        tv.setText(ach.getName());
		        
		        TextView description = (TextView) alert.findViewById(R.id.description);
		        description.setText(ach.getDescription());
		        
		        // Only achieved entries get the filled star; otherwise the image from the dialog
		        // layout stays.
		        if (ach.isAchieved()) {
		        	ImageView image = (ImageView) alert.findViewById(R.id.achieved_image);
			        image.setImageResource(R.drawable.filled_star);
		        }
				break;
	    }
        return alert;
    }
    
    public AchievementManager getAchievements () {
    	return mAchievements;
    }
    
	public void restore () {
		
		AsyncTask<Void, Void, Void> loadData = new AsyncTask<Void, Void, Void> () {

			@Override
			protected void onPreExecute() {
				showLoadingModal();

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... args) {
				// Any exception from opening or reading leads to a 600 ms pause and a new attempt
				// with a fresh manager, so the task returns only after one complete load.
				boolean tryAgain = true;
				while (tryAgain) {
	        		try {
	        			mDb.open();
	        			// getAchievements returns null until this assignment, and the new manager
	        			// may be only partly restored until the next line completes.
	        			mAchievements = new AchievementManager ();
	    				mAchievements.restoreFromDatabase(mDb);
	    				mDb.close();
	    				tryAgain = false;
	        		} catch (Exception e) {
	    				try {
	    					Thread.sleep(600);
	    				} catch (InterruptedException exc) {
	    					Log.w(App.LOG_TAG, "sleep interrupted");
	    				}
	    			}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				onLoaded();
				dismissLoadingModal();
				
				super.onPostExecute(result);
			}
		};
		
		loadData.execute();
	}
	
	public synchronized void showLoadingModal() {
		// The dialog is created once and shown again on later calls; this four-argument
		// ProgressDialog.show makes it indeterminate and not cancelable.
		if (mLoadingModal == null) {
			mLoadingModal = ProgressDialog.show(this, "", "Loading. Please wait...", true);	
		} else {
			mLoadingModal.show();
		}
	}
	
	public synchronized void dismissLoadingModal() {
		if (mLoadingModal != null) {
			try {
				mLoadingModal.dismiss();
			} catch(IllegalArgumentException iae) {
				Log.w(App.LOG_TAG, "IllegalArgumentException when trying to close loading modal");
			}
		}
	}
	
	public void onLoaded () {
		// Builds a fresh adapter over the loaded manager's list.
		mView.initListContent();
	}
}
