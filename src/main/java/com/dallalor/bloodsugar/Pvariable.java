package com.dallalor.bloodsugar;

/**
 * Holds process-wide mutable state shared by the activities: the sound toggle, the reading and its
 * mode, the rating preference keys, and the interstitial countdown.
 */
public class Pvariable {

    public static boolean soundTurnOff = false;
    public static boolean lastActivityFramework = false;

    public static int mode = 0;

    public static final String RATEIT = "RATE";
    public static final String OPENTIMES = "OPENTIMES";

    public static int mgdl = 0;

    public static boolean adShowed   = false;
    public static int     adsCounter = 3;
    public static int     counterVar = 0;
    public static boolean initialized = false;
}
