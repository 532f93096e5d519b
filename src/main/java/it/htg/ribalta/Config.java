/*
 * Holds compile-time settings for timeouts, retries, scan state values, sampling and the
 * preferences file name, all as constants.
 */
package it.htg.ribalta;

public class Config {

    public static final boolean SHOW_MESSAGE_DIALOG = true;
    public static final boolean PLAY_NOTIFICATION_SOUND = true;

    public static final int TASK_TIME_OUT = 1000; // 1000 ms
    public static final int SPLASH_TIME_OUT= 2000; // 2000ms
    public static final int APP_TIME_OUT= 60000; // 1min

    public static final int STATE_IDLE = 0;
    public static final int STATE_DECODE = 1;

    public static final int MIN_SCAN_INTERVAL_MS = 500;

    public final static int MY_SOCKET_TIMEOUT_MS = 5000;

    public final static int DEFAULT_TIMEOUT_MS = 2500;
    public final static int DEFAULT_MAX_RETRIES = 1;
    public final static float DEFAULT_BACKOFF_MULT = 1f;

    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    public final static long SAMPLING_PERIOD = 5*60*1000;
    public final static int DEFAULT_TIMEOUT_ALARM = 500;

    public static final String PREFS_NAME = "MyPrefsFiles";

}
