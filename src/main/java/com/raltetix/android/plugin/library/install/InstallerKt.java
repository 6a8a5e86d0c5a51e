/*
 * Holds a public install action string and a private integer request code.
 */
package com.raltetix.android.plugin.library.install;

public final class InstallerKt {
    private static final int REQUEST_CODE = 356545;
    public static final String INSTALL_ACTION = "raltetix.install.application";
}
