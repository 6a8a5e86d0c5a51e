/*
 * Declares one callback that takes an install progress value and returns a boolean.
 */
package com.raltetix.android.plugin.library.callback;

public interface InstallProgressCallback {

    boolean onProgress(final int progress);
}
