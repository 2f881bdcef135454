/*
 * Holds the key strings for an ad unit id and an eCPM value.
 */
package com.admob.ads.MediationAdapter;

public class Constants {
    public static final String kAdUnitId         = "id";
    public static final String kEcpm             = "ecpm";
}
