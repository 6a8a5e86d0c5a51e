package session;

import android.app.Activity;
import android.content.Context;

import com.raltetix.rs.net.web.GateInfo;
import com.raltetix.rs.service.SupportService;

import state.AppState;

/**
 * Changes to AppState that several screens and the service make the same way: the screen in
 * front, the end of a session and the screen lock.
 */
public class AppStateHelper {

    /** Makes the activity the one in front; screens call this each time they resume. */
    public static void register(Activity activity) {
        AppState.current = activity;
        AppState.activityStarted = true;
    }

    /** Drops what the gate and the supporter set for the session that ends. */
    public static void clearSession(Context context) {
        AppState.connectUrl = "";
        AppState.connectPageUrl = "";
        AppState.reconnectTarget = null;
        AppState.serverRecordOption = false;
        AppState.rootingOption = false;
        AppState.fileTransferAgreeOption = false;
        AppState.appLockOption = false;
        AppState.chattingOption = false;
        AppState.priorAgreeOption = false;
        AppState.webMode = false;
        GateInfo.getInstance().sessionUrl = null;
        SupportService.sessionId = null;
        releaseScreenLock(context);
    }

    /** Returns the app to the state it starts in. */
    public static void reset(Context context) {
        clearSession(context);
        AppState.activityStarted = false;
        AppState.closeVisible = false;
        AppState.confirmShowing = false;
        AppState.primaryLockChecked = false;
        AppState.secondaryLockChecked = false;
        AppState.suppressAppLock = false;
        AppState.currentScreen = AppState.DEFAULT_SCREEN;
        AppState.currentState = AppState.idleState;
    }

    /** Brings the lock flags in line with AppState.locked after the user answered a request. */
    public static void refresh(Context context) {
        if (AppState.locked) {
            applyScreenLock(context);
        } else {
            releaseScreenLock(context);
        }
    }

    public static void applyScreenLock(Context context) {
        AppState.locked = true;
        AppState.lockScreenActive = true;
    }

    public static void releaseScreenLock(Context context) {
        AppState.locked = false;
        AppState.lockScreenActive = false;
    }
}
