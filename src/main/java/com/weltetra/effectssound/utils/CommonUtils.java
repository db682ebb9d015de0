package com.weltetra.effectssound.utils;

import java.util.Locale;

public class CommonUtils {

    /**
     * Milliseconds as "mm:ss"; minutes past an hour keep counting.
     */
    public static String convertMillisecondsToMinForm(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
