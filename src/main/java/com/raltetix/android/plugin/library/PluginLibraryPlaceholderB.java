/*
 * Declares an empty final class with no members or behavior.
 */
package com.raltetix.android.plugin.library;

public final class PluginLibraryPlaceholderB {
}
