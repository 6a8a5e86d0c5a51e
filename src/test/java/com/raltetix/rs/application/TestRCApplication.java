package com.raltetix.rs.application;

import java.io.File;

/**
 * Robolectric starts this in place of RCApplication (its Test-prefix rule) to do the one part of
 * the phone it leaves out: Android gives the app its native library folder before it starts.
 */
public class TestRCApplication extends RCApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = new File(getApplicationInfo().dataDir, "lib").getPath();
        super.onCreate();
    }
}
