package com.weltetra.effectssound.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens that host its lists.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
