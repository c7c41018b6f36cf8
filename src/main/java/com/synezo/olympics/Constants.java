/*
 * Holds the ad mediation ID and analytics key that MainActivity uses.
 */
package com.synezo.olympics;

public class Constants {
    public static final String ADMOB_MEDIATION_KEY = "YOUR_ADMOB_MEDIATION_ID";
    static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
}
