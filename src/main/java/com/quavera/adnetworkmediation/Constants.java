/*
 * Holds shared string constants: a Unity manager object name and a log tag.
 */
package com.quavera.adnetworkmediation;

public class Constants
{
    public static final String UNITY_MANAGER = "RRAdNetworkMediationManager";
    // LOG Constants
    public static final String LOG_TAG = "com.quavera.rradNetworkMediation";
}
