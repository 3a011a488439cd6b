/* Stand-in for the ad SDK: no ad service is reached; only the members this app calls. */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST }

    /** Test ads and real ads are the same here: the stand-in serves none. */
    public void setTesting(boolean testing) {
    }
}
