/*
 * Stand-in for the Talravik ad SDK (com.talravik.android.lsmsdk), which is not to be had here:
 * the source of a banner event.
 */
package com.talravik.android.lsmsdk;

public interface BannerAdapter<T> {
}
