/*
 * Shows an on-device prompt to permit or deny a pending unlock request, signalled by
 * SupportService.unlockRequested. Without that flag it sends the user to UserActionActivity and
 * closes. With it, any open ApplicationLockActivity is closed, the Permit/Deny layout is shown,
 * the flag is consumed and the static unlockState is set to 1. Permit clears AppState.locked,
 * turns the session option on and reports acceptance. Deny, or being paused while the prompt is
 * still unanswered, reports refusal. Each answer resets unlockState to -1 first, so the pause that
 * follows finish() does not send a second refusal.
 */
package com.raltetix.rs.activity.lock;

import state.AppState;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import app.resources.ResourceIds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.activity.edit.UserActionActivity;
import com.raltetix.rs.function.ApplicationLock;
import com.raltetix.rs.function.ToastHelper;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import session.AppStateHelper;

public class ScreenUnlockDialog extends RCAbstractActivity {

    /**
     * -1 means no prompt is waiting; 1 means the prompt is shown and unanswered.
     */
    private static int unlockState = -1;
    private final String tag = "ScreenUnlockDialog";
    /**
     * Reused for every hit test, so no Rect is allocated per touch.
     */
    private final Rect hitRect = new Rect();
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The state is reset before acting, so the onPause triggered by finish() skips
            // denyAccess.
            resetUnlockState();
            if (v.getId() == ResourceIds.DrawableIds.button_permit) {
                grantAccess();
            } else if (v.getId() == ResourceIds.DrawableIds.button_deny) {
                denyAccess();
            }
        }

    };
    /**
     * A Handler built with no arguments uses the creating thread's looper, so the follow-up toast
     * runs there even after the activity has finished.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppUtil.showToast(ResourceIds.StringIds.access_granted_followup);
        }
    };

    private void denyAccess() {

        RemoteCallLogger.info(tag, "rejectAccess");

        // The refusal is sent only when the manager exists and the link is up; the activity
        // finishes either way.
        if (EngineConnectionManager.getInstance(null) != null) {
            if (EngineConnectionManager.isLinked) {
                if (!AppState.locked)
                    AppState.locked = false;
                if (EngineConnectionManager.getInstance(null) != null)
                    EngineConnectionManager.getInstance(null).processBridge.sendCommand(231, 194);
            }
        }
        finish();
    }

    private boolean isTouchInsideWindow(MotionEvent event) {
        // The decor view's hit rectangle is compared directly with the event's x/y, truncated to
        // ints.
        getWindow().getDecorView().getHitRect(hitRect);
        return hitRect.contains((int) event.getX(), (int) event.getY());
    }

    private void grantAccess() {
        RemoteCallLogger.info(tag, "permitAccess");

        AppState.locked = false;

        // The session option is enabled before the acceptance command is sent.
        EngineConnectionManager.getInstance(null).setSessionOption(true);
        EngineConnectionManager.getInstance(null).processBridge.sendCommand(231, 193);

        AppStateHelper.refresh(getApplicationContext());
        ToastHelper.showNotice(getResources().getString(ResourceIds.StringIds.access_granted));

        // The second toast follows the first after 1500 ms.
        delayHandler.sendEmptyMessageDelayed(0, 1500);
        ApplicationLock.reset();

        finish();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Accessibility services announce the prompt's title; returning true marks the event as
        // filled in.
        event.getText().add(getString(ResourceIds.StringIds.screen_unlock_title));
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void updateOrientation() {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored apart from logging, so the user must choose Permit or Deny.
        RemoteCallLogger.info(tag, "onBackPressed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (SupportService.unlockRequested) {
            // A window feature has to be requested before any content is set, so this comes before
            // super.onCreate.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(savedInstanceState);
        setTitle(getString(ResourceIds.StringIds.screen_unlock_title));

        AppUtil.refresh();
        // Any lock screen still open is closed so this prompt is not hidden behind it.
        ApplicationLockActivity.finishActiveInstance();

        if (!SupportService.unlockRequested) {
            RemoteCallLogger.info(tag, "move user");

            FirebaseCrashlytics.getInstance().log("ScreenUnlockDialog / onCreate / #01");

            startActivity(new Intent(this, UserActionActivity.class));
            finish();

        } else {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            getWindow().setAttributes(layout);
            setContentView(ResourceIds.LayoutIds.activity_lock);

            TextView messageText = (TextView) findViewById(ResourceIds.DrawableIds.text_message);
            // Blank lines above and below pad the message inside the dialog.
            messageText.setText("\n" + getResources().getString(ResourceIds.StringIds.screen_unlock_message) + "\n");

            findViewById(ResourceIds.DrawableIds.button_permit).setOnClickListener(buttonClickListener);
            findViewById(ResourceIds.DrawableIds.button_deny).setOnClickListener(buttonClickListener);

            // The request is consumed, so recreating this activity without a new request redirects
            // instead of prompting again.
            SupportService.unlockRequested = false;

            unlockState = 1;
            // Touching outside the window does not dismiss the prompt.
            setFinishOnTouchOutside(false);
        }
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back is consumed as well, so back cannot skip the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RemoteCallLogger.info(tag, "KEYCODE_BACK");
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Being paused while the prompt is still unanswered counts as a refusal, sent once.
        if (ScreenUnlockDialog.unlockState != -1) {
            resetUnlockState();
            this.denyAccess();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void resetUnlockState() {
        ScreenUnlockDialog.unlockState = -1;
    }
}
