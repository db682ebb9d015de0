package com.weltetra.effectssound.model;

/**
 * An audio file: its name, path and duration in milliseconds, and whether it is checked for
 * deletion.
 */
public class AudioModel {
    private String aName;
    private String aPath;
    private long aDuration;
    private boolean checked;

    public AudioModel(String aName, String aPath, long aDuration) {
        this.aName = aName;
        this.aPath = aPath;
        this.aDuration = aDuration;
    }

    public String getaName() {
        return aName;
    }

    public String getaPath() {
        return aPath;
    }

    public long getaDuration() {
        return aDuration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
