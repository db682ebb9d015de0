/*
 * Static helpers over one private SharedPreferences file that store and read strings, booleans,
 * floats, longs and ints, plus a Firebase Analytics event logger. Each put opens an editor, stores
 * one value and saves it with apply(). Each get reads the same file and falls back to a fixed
 * default, except the int getter, which takes the default from the caller.
 */
package com.weltetra.effectssound.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ShareUtils {


    /**
     * Every getter and setter uses this file name, so all keys share one namespace. Reading a key
     * as a type other than the one it was stored with throws ClassCastException.
     */
    private static final String PREFERENCES = "VOICECHANGE";

    public static final String COUNT = "COUNT";
    public static final String Is_RATE_C = "Is_RATE_C";
    public static final String Is_RATE = "Is_RATE";
    public static final String Is_Sub_FREE = "Is_Sub_FREE";
    public static final String Sub_STATUS = "Sub_STATUS";
    public static final String Sub_PAID = "Sub_PAID";
    public static final String Sub_NOT = "Sub_NOT";
    public static final String Sub_TRIAL = "Sub_TRIAL";

    /**
     * valueEvent is used as the event name and as both the key and the value of its single
     * parameter. For example, "open" logs the event "open" with {open: "open"}.
     */
    public static void putEventFirebase(FirebaseAnalytics firebaseAnalytics, String valueEvent) {
        Bundle bundle = new Bundle();
        bundle.putString(valueEvent, valueEvent);
        firebaseAnalytics.logEvent(valueEvent, bundle);

    }

    public static void putStringValue(String key, String value, Context context) {
        // apply() writes in the background, but later reads in this process already see the value.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the empty string when the key is absent.
     */
    public static String getStringValue(String key, Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }


    public static void putBooleanValue(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBooleanValue(String key, Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * SharedPreferences.Editor.putFloat takes a primitive float, so a null value unboxes and
     * throws NullPointerException.
     */
    public static void putFloatValue(String key, Float value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as 0. The int literal widens to 0f, and the result is boxed to Float, as
     * getLongValue boxes to Long.
     */
    public static Float getFloatValue(String key, Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getFloat(key, 0);
    }

    public static void putLongValue(String key, long value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static Long getLongValue(String key, Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void putIntValue(String key, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Unlike the other getters, this one takes its default for a missing key from the caller.
     */
    public static int getIntValue(String key, Context context, int defValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
