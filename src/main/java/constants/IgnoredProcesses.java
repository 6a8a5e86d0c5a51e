package constants;

/**
 * Platform processes left out of the process list sent to the supporter; lowercase, as
 * ProcessMonitor compares them with the lowercased process name.
 */
public class IgnoredProcesses {
    public static final String[] NAMES = {
            "system",
            "com.android.systemui",
            "com.android.phone",
            "android.process.acore",
            "android.process.media",
            "com.android.launcher3",
            "com.android.inputmethod.latin",
            "com.google.android.gms.persistent",
            "com.google.process.gapps",
    };
}
