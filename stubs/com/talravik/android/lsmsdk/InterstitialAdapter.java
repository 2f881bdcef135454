/*
 * Stand-in for the Talravik ad SDK (com.talravik.android.lsmsdk), which is not to be had here:
 * the source of an interstitial event.
 */
package com.talravik.android.lsmsdk;

public interface InterstitialAdapter<T> {
}
