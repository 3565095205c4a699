package com.mireren.commtools;

import android.app.Activity;

/**
 * Base of the application's screens.
 */
public class HeapActivity extends Activity {
}
