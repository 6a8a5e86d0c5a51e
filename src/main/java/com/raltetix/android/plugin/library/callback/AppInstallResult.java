package com.raltetix.android.plugin.library.callback;

import android.content.pm.PackageInstaller;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Result codes of a package installation.
 * Codes 0 to 6 have the values of the {@link PackageInstaller} status constants,
 * codes from 100 are library specific failures.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public final class AppInstallResult {

    /** the installation succeeded. */
    public static final int SUCCESS = PackageInstaller.STATUS_SUCCESS;

    /** the operation failed. */
    public static final int FAILURE = PackageInstaller.STATUS_FAILURE;

    /** the operation failed because it was blocked. */
    public static final int FAILURE_BLOCKED = PackageInstaller.STATUS_FAILURE_BLOCKED;

    /** the operation failed because it was aborted. */
    public static final int FAILURE_ABORTED = PackageInstaller.STATUS_FAILURE_ABORTED;

    /** the operation failed because the package was invalid. */
    public static final int FAILURE_INVALID = PackageInstaller.STATUS_FAILURE_INVALID;

    /** the operation failed because it conflicted with another package already installed on the device. */
    public static final int FAILURE_CONFLICT = PackageInstaller.STATUS_FAILURE_CONFLICT;

    /** the operation failed because of storage issues. */
    public static final int FAILURE_STORAGE = PackageInstaller.STATUS_FAILURE_STORAGE;

    /**
     * Library codes start at 100, so they stay clear of the PackageInstaller status values above.
     */
    public static final int FAILURE_DOWNLOAD_APK_FAIL = 100;
    public static final int FAILURE_DOWNLOAD_METADATA_FAIL = 101;
    public static final int FAILURE_PERMISSION_NOT_DECLARED = 102;
    public static final int FAILURE_UNKNOWN = 103;

    private AppInstallResult() {}
}
