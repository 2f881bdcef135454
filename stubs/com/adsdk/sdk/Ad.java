/*
 * Stand-in for the AdServe ad SDK (com.adsdk.sdk), which is not to be had here:
 * an ad that was served.
 */
package com.adsdk.sdk;

public interface Ad {
}
