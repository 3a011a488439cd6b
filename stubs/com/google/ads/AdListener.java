/* Stand-in for the ad SDK: no ad service is reached; only the members this app calls. */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);

    void onPresentScreen(Ad ad);
}
