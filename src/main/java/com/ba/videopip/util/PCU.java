package com.ba.videopip.util;

import android.app.Activity;

/**
 * Manager calls abc first in every method and ignores it. Nothing in the code shows what it checks, so it checks nothing.
 */
public class PCU {

    /**
     * Its body is empty, and the activity passed in is not used.
     */
    public static void abc(Activity activity) {
    }
}
