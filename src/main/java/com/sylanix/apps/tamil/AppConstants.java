/*
 * String constants whose values equal their own names, so each is used directly as a preference
 * key.
 */
package com.sylanix.apps.tamil;

/**
 * Preference keys for the rate-us prompt and the exit popup.
 */
public class AppConstants {
    public static final String RATEUS_APP_CURRENT_VERSION_NO = "RATEUS_APP_CURRENT_VERSION_NO";
    public static final String RATEUS_HAS_USER_RATED = "RATEUS_HAS_USER_RATED";
    /**
     * The test also writes this key as a boolean straight into the history preferences.
     */
    public static final String RATEUS_HAS_USER_DENIED = "RATEUS_HAS_USER_DENIED";
    public static final String RATEUS_TOTAL_TIMES_OPENED = "RATEUS_TOTAL_TIMES_OPENED";
    public static final String EXIT_POPUP_SHOWN_INDEX = "EXIT_POPUP_SHOWN_INDEX";
}
