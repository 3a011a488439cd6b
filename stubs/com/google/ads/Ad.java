/* Stand-in for the ad SDK: no ad service is reached; only the members this app calls. */
package com.google.ads;

public interface Ad {
}
