/*
 * Holds the key string under which an app key is looked up.
 */
package com.galbebex.ads.MediationAdapter;

public class Constants {
    public static final String kAppKey           = "key";
}
