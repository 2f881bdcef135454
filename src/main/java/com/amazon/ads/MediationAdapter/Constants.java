/*
 * Holds the key strings for an app key, a testing-enabled flag and an eCPM value.
 */
package com.amazon.ads.MediationAdapter;

public class Constants {
    public static final String kAppKey                     = "key";
    public static final String kTestingEnabled             = "isTestingEnabled";
    public static final String kEcpm                          = "ecpm";
}
