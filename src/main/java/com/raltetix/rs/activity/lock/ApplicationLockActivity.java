/*
 * Full-screen lock activity whose behaviour is picked by the static pendingAction. onCreate shows
 * the lock layout and registers the instance so finishActiveInstance can close it from outside.
 * onResume runs dispatchPendingAction only once the engine manager, its process bridge and the
 * link are all up; this sets a layout and opens the matching ConfirmDialogs screen. onPause
 * reports the action to the engine through sendDisplayState, dismisses any held dialog and
 * finishes. onStop then resets pendingAction to ACTION_USER_ACTIVITY, so the order pause-then-stop
 * decides which action gets reported.
 */
package com.raltetix.rs.activity.lock;

import state.AppState;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;

import app.resources.ResourceIds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.activity.edit.UserActionActivity;
import com.raltetix.rs.config.ConfirmDialogs;
import com.raltetix.rs.function.OperationRecord;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;

public class ApplicationLockActivity extends RCAbstractActivity {

    private final String tag = "ApplicationLockActivity";

    /**
     * Action codes stored in pendingAction; 0 is also the value resetState restores.
     */
    public static final int ACTION_USER_ACTIVITY = 0;
    public static final int ACTION_DIALOG_1 = 1;
    public static final int ACTION_DIALOG_2 = 2;
    public static final int ACTION_DIALOG_3 = 3;
    public static final int ACTION_DIALOG_4 = 4;
    public static final int ACTION_SERVICE_STOP = 5;
    public static final int ACTION_RESTART = 6;
    public static final int ACTION_DISCONNECT = 7;
    public static final int ACTION_SESSION = 8;
    public static final int ACTION_CLOSE = 9;
    public static final int ACTION_RECONNECT = 10;

    public static int savedState;
    /**
     * Shared by every instance; read on resume and pause, and reset to 0 on stop.
     */
    public static int pendingAction;

    /**
     * Holds the most recently created instance; finishActiveInstance uses it to close that
     * instance from static code.
     */
    private static ApplicationLockActivity instance;
    /**
     * Set after onPause has already called finish, so onStop does not finish again; onResume
     * clears it.
     */
    private static boolean finishOnStop;
    /**
     * Kept so onPause can dismiss whatever dialog was registered through setDialog.
     */
    private Dialog dialog;

    private boolean hasReconnectInfo() {
        // Missing keys read as empty strings, so a device with no saved reconnect data returns
        // false.
        SharedPreferences reconnectPrefs = AppUtil.context.getSharedPreferences("reconnect.info", Context.MODE_PRIVATE);
        String roomId = reconnectPrefs.getString("roomid", "");
        String agentId = reconnectPrefs.getString("agentid", "");
        // Both ids must be non-empty; for example a saved room id with an empty agent id still
        // yields false.
        return roomId.length() > 0 && agentId.length() > 0;
    }

    private void runLockConfirm() {
        ConfirmDialogs.showLockConfirm(this);
    }

    private void runAssistantPrompt() {
        ConfirmDialogs.showAssistantPrompt(this);
    }

    private void runDialogAction(int actionId) {
        ConfirmDialogs.showLockOptions(this, actionId);
    }

    private void runServiceStop() {
        ConfirmDialogs.showServiceNotice(this);
        SupportService.lastMessage = null;
    }

    private void finishWithUserAction() {
        // UserActionActivity is opened only when no reconnect is pending, but this activity
        // finishes in both cases.
        if (!hasReconnectInfo()) {
            RemoteCallLogger.info(tag, "call UserActionActivity");

            FirebaseCrashlytics.getInstance().log("ApplicationLockActivity / procNull / #01");

            startActivity(new Intent(ApplicationLockActivity.this, UserActionActivity.class));
        }
        this.finish();
    }

    private void runRequestConfirm() {
        ConfirmDialogs.showRequestConfirm(this);
    }

    private void runUninstallRequest() {
        // The activity finishes before the uninstall request starts, and lastUri is cleared
        // afterwards so a stale target is not reused.
        finish();
        ConfirmDialogs.requestUninstall(this, SupportService.lastUri);
        SupportService.lastUri = null;
    }

    private void runDisconnectAction() {
        ConfirmDialogs.showSessionTransferConfirm(this);
    }

    private void dispatchPendingAction() {
        // The layout is set before the handler runs so any dialog opens over the right content. A
        // value outside 0–10 matches neither switch and does nothing.
        applyContentLayout(pendingAction);
        switch (pendingAction) {
            case ACTION_USER_ACTIVITY:
                finishWithUserAction();
                break;

            case ACTION_DIALOG_1:
            case ACTION_DIALOG_2:
            case ACTION_DIALOG_3:
            case ACTION_DIALOG_4:
                runDialogAction(pendingAction);
                break;

            case ACTION_SERVICE_STOP:
                runServiceStop();
                break;

            case ACTION_RESTART:
                runRequestConfirm();
                break;

            case ACTION_DISCONNECT:
                runDisconnectAction();
                break;

            case ACTION_SESSION:
                runLockConfirm();
                break;

            case ACTION_CLOSE:
                runUninstallRequest();
                break;

            case ACTION_RECONNECT:
                runAssistantPrompt();
                break;
        }
    }


    /**
     * Reports the current pendingAction to the engine. It must run before onStop resets that
     * field, or every pause would report action 0.
     */
    private void sendDisplayState() {
        // enginemanager가 null이면 처리안함
        if (EngineConnectionManager.getInstance(null) == null)
            return;

        // processbridge가 null이면 처리안함
        if (EngineConnectionManager.getInstance(null).processBridge == null)
            return;

        RemoteCallLogger.infoInt(tag, pendingAction);

        // Actions 0, 9 and 10 send no action-specific command. Dialog actions 1 and 3 share one
        // code, 2 and 4 share another, and both pairs also log record 16 with
        // SupportService.lastMessage.
        switch (pendingAction) {
            case ACTION_USER_ACTIVITY:
                break;

            case ACTION_SERVICE_STOP:
                EngineConnectionManager.getInstance(null).processBridge.sendCommand(209, 57);
                break;

            case ACTION_DIALOG_1:
            case ACTION_DIALOG_3:
                EngineConnectionManager.getInstance(null).processBridge.sendCommand(209, 53);
                OperationRecord.getInstance().logCodeWithArg(16, SupportService.lastMessage);
                break;
            case ACTION_DIALOG_2:
            case ACTION_DIALOG_4:
                EngineConnectionManager.getInstance(null).processBridge.sendCommand(209, 55);
                OperationRecord.getInstance().logCodeWithArg(16, SupportService.lastMessage);
                break;

            case ACTION_SESSION:
                EngineConnectionManager.getInstance(null).processBridge.sendCommand(231, 182);
                break;

            case ACTION_RESTART:
                EngineConnectionManager.getInstance(null).processBridge.sendCommand(212, 2);
                break;

            case ACTION_DISCONNECT:
                EngineConnectionManager.getInstance(null).processBridge.sendCommand(213, 8);
                break;
        }

        // Every report that passes the two guards ends with this same command and clears the
        // lock-screen flag.
        EngineConnectionManager.getInstance(null).processBridge.sendCommand(231, 207);
        AppState.lockScreenActive = false;
    }

    private void applyContentLayout(int action) {
        // Dialog actions use the options layout; every other known action uses the plain lock
        // layout.
        switch (pendingAction) {
            case ACTION_SESSION:
            case ACTION_RESTART:
            case ACTION_DISCONNECT:
            case ACTION_SERVICE_STOP:
            case ACTION_USER_ACTIVITY:
            case ACTION_CLOSE:
            case ACTION_RECONNECT:
                setContentView(ResourceIds.LayoutIds.activity_lock);
                break;

            case ACTION_DIALOG_1:
            case ACTION_DIALOG_2:
            case ACTION_DIALOG_3:
            case ACTION_DIALOG_4:
                setContentView(getLayoutResId());
                break;
        }
    }

    /**
     * Does nothing if no instance was ever created.
     */
    public static void finishActiveInstance() {
        if (instance != null) {
            instance.finish();
        }
    }

    public static Intent createIntent(Context ctx) {
        Intent intent = new Intent(ctx, ApplicationLockActivity.class);
        // NEW_TASK lets the intent start from a non-activity context, and CLEAR_TASK removes
        // whatever was already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private int getLayoutResId() {
        return ResourceIds.LayoutIds.activity_lock_options;
    }

    private void showLockScreen() {
        // Moves toasts to the given position while the lock screen is up.
        SupportService.toastHelper.setPosition(0, 0, 150);
        WindowManager.LayoutParams layParam = getWindow().getAttributes();
        getWindow().setAttributes(layParam);
        setContentView(ResourceIds.LayoutIds.activity_lock);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void updateOrientation() {
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the deny button when the current layout has one; otherwise it is only
        // logged and the activity stays open.
        Button button = (Button) findViewById(ResourceIds.DrawableIds.button_deny);
        if (button != null) {
            button.performClick();
        }
        RemoteCallLogger.info("ApplicationLockDialog", "onBackPressed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock layout is shown before the instance is registered, so a close arriving through
        // finishActiveInstance hits an activity that already has content.
        showLockScreen();

        instance = this;

        AppUtil.refresh();
    }

    @Override
    protected void onPause() {
        RemoteCallLogger.info(tag, "onPause");

        super.onPause();
        // Reporting happens on pause rather than on stop so the engine hears about it as soon as
        // the lock screen loses focus.
        sendDisplayState();

        if (dialog != null)
            dialog.dismiss();

        this.finish();
        finishOnStop = true;
    }

    public void resetState() {
        pendingAction = 0;
    }

    @Override
    protected void onResume() {
        RemoteCallLogger.info(tag, "onResume start");
        super.onResume();

        // Cleared so that only a pause that follows this resume can suppress the finish in onStop.
        finishOnStop = false;

        // If any guard fails, no action runs and the plain lock layout from onCreate stays on
        // screen.
        if (EngineConnectionManager.getInstance(null) == null)
            return;

        if (EngineConnectionManager.getInstance(null).processBridge == null)
            return;

        // 링크가 성공하였을 때만 처리한다.
        if (EngineConnectionManager.isLinked != true)
            return;

        dispatchPendingAction();
    }

    @Override
    public void onStop() {
        RemoteCallLogger.info(tag, "onStop");

        // After this, a later launch that sets no new action falls back to ACTION_USER_ACTIVITY.
        this.resetState();

        if (!finishOnStop)
            this.finish();

        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes only ACTION_DOWN, which claims touches that reach the activity; every other
        // event type returns false.
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
