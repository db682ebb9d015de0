// Stand-in for the maker's voice changer SDK logger (not to be had here): writes to android.util.Log.
package com.weltetra.voicechangersdk;

public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
