/* Stand-in for the ad SDK: no ad service is reached; only the members this app calls. */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A plain view; loadAd reports a received ad to the listener once the caller's turn has ended. */
public class AdView extends View implements Ad {
    private AdListener mListener;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.onReceiveAd(AdView.this);
                }
            }
        });
    }

    /** Releases the banner: a load still pending reports nothing. */
    public void destroy() {
        mListener = null;
    }
}
