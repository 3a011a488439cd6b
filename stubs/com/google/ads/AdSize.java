/* Stand-in for the ad SDK: no ad service is reached; only the members this app calls. */
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
