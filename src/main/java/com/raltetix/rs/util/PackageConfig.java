package com.raltetix.rs.util;

/**
 * Package name of the running app, set by RCApplication at start.
 */
public class PackageConfig {
    private static String packageName;

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }
}
