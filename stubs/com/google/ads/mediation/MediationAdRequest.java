/*
 * Stand-in for the legacy AdMob mediation SDK (com.google.ads), which is not to be had here:
 * the request that the SDK hands to a custom event.
 */
package com.google.ads.mediation;

/**
 * Empty; the SDK's carries keywords, location and a test flag.
 */
public class MediationAdRequest {
}
