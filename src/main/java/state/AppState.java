package state;

import android.app.Activity;
import android.app.Notification;

/**
 * Process-wide state of the app: the options the gate sent for this session, the screen in front
 * and the lock and dialog flags the screens and the service share.
 */
public class AppState {
    public static final String DEFAULT_SCREEN = "main";
    public static final int idleState = 0;

    /** Screen in front ("agree", "about", ...), DEFAULT_SCREEN or null once the user has left. */
    public static String currentScreen = DEFAULT_SCREEN;
    public static int currentState = idleState;
    public static Activity current;

    // Options from the gate's client configuration
    public static boolean serverRecordOption;
    public static boolean rootingOption;
    public static boolean fileTransferAgreeOption;
    public static boolean appLockOption;
    public static boolean chattingOption;
    public static boolean priorAgreeOption;

    public static String connectUrl = "";
    public static String connectPageUrl = "";
    public static String reconnectTarget;
    /** Carrier name to report instead of the one the phone reads; null or "" reports the phone's. */
    public static String customCarrier;
    public static boolean webMode;

    public static boolean activityStarted;
    public static boolean closeVisible;
    public static boolean confirmShowing;
    public static boolean primaryLockChecked;
    public static boolean secondaryLockChecked;

    public static boolean screenLockEnabled;
    public static boolean locked;
    public static boolean lockScreenActive;
    public static boolean suppressAppLock;

    public static Notification notification;
}
