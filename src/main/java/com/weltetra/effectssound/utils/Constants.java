/*
 * Shared compile-time constants: four sort codes, two preference key strings, storage folder
 * paths, permission request codes, file-name prefixes and an asset font path.
 */
package com.weltetra.effectssound.utils;

public class Constants  {
    /**
     * The four sort codes are the distinct ints 1 to 4, so a stored int maps back to one of them,
     * and 0 matches none.
     */
    public static final int S_NAME_ASC = 1;
    public static final int S_NAME_DSC = 2;
    public static final int S_DATE_ASC = 3;
    public static final int S_DATE_DSC = 4;
    public static final String KEY_SORT_STATE_IMPORT_AUDIO = "SORT_STATE_I";
    public static final String KEY_SORT_STATE_MY_AUDIO = "SORT_STATE_M";
    /**
     * Each folder path starts with a slash, so it reads as a suffix to append to a base directory
     * path.
     */
    public static final String FOLDER_RECORDINGS = "/com.weltetra.effectssound/recordings";
    public static final String FOLDER_RINGTONE = "/com.weltetra.effectssound/recordings";
    public static final String FOLDER_MYAUDIO = "/com.weltetra.effectssound";
    public static final String FOLDER_EFFECT_CHANGED = "/com.weltetra.effectssound/effect_changed";
    /**
     * The request codes 10, 11 and 12 differ, so a permission result can be matched to its request
     * by code.
     */
    public static final int REQUEST_PERMISSION_READ_CODE = 10;
    public static final int REQUEST_PERMISSION_WRITE_CODE = 11;
    public static final int REQUEST_PERMISSION_RECORD_CODE = 12;
    public static final String HEAD_RECORD_NAME = "Record_";
    public static final String HEAD_TTS_NAME = "TTS_";
    public static final String HEAD_EFFECT_NAME = "Effect_";
    public static final String HEAD_RINGTONE_NAME = "Ringtone_";
    public static final String HEAD_NOTIFICATION_NAME = "Notification_";


    public static final String PRIVACY_POLICY = "";
    public static final String ABOUT_APP = "";
    public static final String HELP_CENTER = "";
    /**
     * This asset-relative path already ends in .ttf, so FontCache.getTypeface loads it on the
     * first try.
     */
    public static final String DEFAULT_FONT = "fonts/Sarabun-Regular.ttf";
}
