/*
 * Exercises ApplicationLockActivity for each pending action, and ScreenUnlockDialog, checking the
 * packets each button sends to an in-process EngineService. setUp resets and binds
 * EngineConnectionManager in the same way as the permission tests, starts a connection with
 * "123456", clears the packets, marks the manager linked and gives SupportService a ToastHelper.
 * What each prompt shows is chosen by static fields set before the activity is built:
 * pendingAction, SupportService.lastMessage, lastUri and unlockRequested. AppState flags are read
 * back afterwards. Because setup runs before any button is pressed, actions that act at once
 * (uninstall, user action) are checked straight after building the activity.
 */
package com.raltetix.rs.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.raltetix.rs.activity.edit.UserActionActivity;
import com.raltetix.rs.function.ToastHelper;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResourceIds;
import engine.EngineService;
import state.AppState;

/** The prompts the supporter's requests bring up, and what their buttons tell the engine. */
@RunWith(RobolectricTestRunner.class)
public class LockPromptsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EngineConnectionManager.clearInstance();
        EngineConnectionManager.isConnected = false;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager.getOrCreateInstance(app).bindEngine();
        ShadowLooper.idleMainLooper();
        // The connection is started before the packets are cleared, so its own packets are not
        // counted.
        EngineConnectionManager.getOrCreateInstance(app).startConnect(app, "123456");
        EngineService.packets.clear();
        // Marked linked directly rather than through the engine.
        EngineConnectionManager.isLinked = true;
        // SupportService keeps the helper in a static field, so the test gives it one tied to the
        // test application.
        SupportService.toastHelper = new ToastHelper(app, null);
    }

    /**
     * Sets the static action the activity reads, clears the packets, then builds and resumes the
     * activity. Each call's packet list therefore starts empty, and a test can open several
     * prompts in a row.
     */
    private ApplicationLockActivity prompt(int action) {
        ApplicationLockActivity.pendingAction = action;
        EngineService.packets.clear();
        return Robolectric.buildActivity(ApplicationLockActivity.class, ApplicationLockActivity.createIntent(app))
                .setup().get();
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(ResourceIds.DrawableIds.messageText)).getText().toString();
    }

    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String sent() {
        return EngineService.packets.toString();
    }

    @Test
    public void appLockConfirm() {
        ApplicationLockActivity activity = prompt(ApplicationLockActivity.ACTION_SESSION);
        // The message must be wrapped in a newline on each side.
        assertEquals("\n" + app.getString(ResourceIds.StringIds.lockConfirmMessage) + "\n", text(activity));
        // Showing this prompt must set AppState.confirmShowing; the lockOptions test expects it
        // false after its answer.
        assertTrue(AppState.confirmShowing);
        press(activity, ResourceIds.DrawableIds.okButton);
        // Exact order, so any extra or missing packet on OK fails.
        assertEquals("[231/206, 231/181, 231/207]", sent());
        assertTrue(activity.isFinishing());

        activity = prompt(ApplicationLockActivity.ACTION_SESSION);
        press(activity, ResourceIds.DrawableIds.cancelButton);
        assertTrue(sent().contains("231/182, 231/207"));
        // The home intent is started through the application rather than the activity, so it is
        // read from shadowOf(app).
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void lockOptions() {
        // lastMessage is embedded in the dialog prompts' text; "Mail" is only a marker to search
        // for.
        SupportService.lastMessage = "Mail";
        ApplicationLockActivity activity = prompt(ApplicationLockActivity.ACTION_DIALOG_1);
        assertTrue(text(activity).contains("Mail"));
        // The option check box is present but must stay invisible for ACTION_DIALOG_1.
        assertEquals(View.INVISIBLE, activity.findViewById(ResourceIds.DrawableIds.optionCheck).getVisibility());
        press(activity, ResourceIds.DrawableIds.okButton);
        assertTrue(sent().contains("209/52, 231/207"));
        assertFalse(AppState.confirmShowing);

        activity = prompt(ApplicationLockActivity.ACTION_DIALOG_2);
        press(activity, ResourceIds.DrawableIds.okButton);
        assertTrue(sent().contains("209/54, 231/207"));

        activity = prompt(ApplicationLockActivity.ACTION_DIALOG_3);
        press(activity, ResourceIds.DrawableIds.cancelButton);
        // Exact equality shows that cancelling ACTION_DIALOG_3 sends only these two packets and no
        // option answer.
        assertEquals("[231/206, 231/207]", sent());
    }

    @Test
    public void serviceNotice() {
        SupportService.lastMessage = "backup";
        // The service stop notice must include lastMessage.
        ApplicationLockActivity activity = prompt(ApplicationLockActivity.ACTION_SERVICE_STOP);
        assertTrue(text(activity).contains("backup"));
        press(activity, ResourceIds.DrawableIds.okButton);
        assertTrue(sent().contains("209/56, 231/208, 231/207"));
    }

    @Test
    public void remoteRequestAndSessionTransfer() {
        // Each prompt(...) builds a fresh activity and clears the list, so every contains check
        // sees only that prompt's packets.
        press(prompt(ApplicationLockActivity.ACTION_RESTART), ResourceIds.DrawableIds.okButton);
        assertTrue(sent().contains("212/1, 231/207"));
        press(prompt(ApplicationLockActivity.ACTION_RESTART), ResourceIds.DrawableIds.cancelButton);
        assertTrue(sent().contains("212/2, 231/207"));

        ApplicationLockActivity activity = prompt(ApplicationLockActivity.ACTION_DISCONNECT);
        assertEquals("\n" + app.getString(ResourceIds.StringIds.sessionTransferMessage) + "\n", text(activity));
        press(activity, ResourceIds.DrawableIds.okButton);
        assertTrue(sent().contains("213/7, 231/207"));
        press(prompt(ApplicationLockActivity.ACTION_DISCONNECT), ResourceIds.DrawableIds.cancelButton);
        assertTrue(sent().contains("213/8, 231/207"));
    }

    @Test
    public void assistantPrompt() {
        ApplicationLockActivity activity = prompt(ApplicationLockActivity.ACTION_RECONNECT);
        press(activity, ResourceIds.DrawableIds.cancelButton);
        assertTrue(sent().contains("202/33"));
        // Cancelling the ACTION_RECONNECT prompt opens the system accessibility settings.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        press(prompt(ApplicationLockActivity.ACTION_RECONNECT), ResourceIds.DrawableIds.okButton);
        assertTrue(sent().contains("202/34"));
    }

    @Test
    public void uninstallAndUserAction() {
        // ACTION_CLOSE starts the system delete activity for lastUri during setup, with no button
        // pressed.
        SupportService.lastUri = Uri.parse("package:com.example.game");
        ApplicationLockActivity activity = prompt(ApplicationLockActivity.ACTION_CLOSE);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.DELETE", delete.getAction());
        assertEquals("package:com.example.game", delete.getDataString());

        // Without reconnect data the customer is sent to the user action screen.
        activity = prompt(ApplicationLockActivity.ACTION_USER_ACTIVITY);
        assertEquals(UserActionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingThePromptReportsIt() {
        ApplicationLockActivity.pendingAction = ApplicationLockActivity.ACTION_DISCONNECT;
        EngineService.packets.clear();
        // pause() without any answer stands for leaving the prompt; it must send the same packets
        // as cancelling ACTION_DISCONNECT.
        Robolectric.buildActivity(ApplicationLockActivity.class, ApplicationLockActivity.createIntent(app))
                .setup().pause();
        assertTrue(sent().contains("213/8, 231/207"));
    }

    @Test
    public void unlockPromptShowsWhenTheSupporterAsks() {
        // Both flags are set before building because the dialog reads them during setup, and setup
        // must clear unlockRequested.
        SupportService.unlockRequested = true;
        AppState.locked = true;
        ScreenUnlockDialog dialog = Robolectric.buildActivity(ScreenUnlockDialog.class).setup().get();
        TextView message = dialog.findViewById(ResourceIds.DrawableIds.text_message);
        assertEquals("\n" + app.getString(ResourceIds.StringIds.screen_unlock_message) + "\n", message.getText().toString());
        assertFalse(SupportService.unlockRequested);
        // Permit must send its packet, unlock AppState and close the dialog.
        press(dialog, ResourceIds.DrawableIds.button_permit);
        assertTrue(sent().contains("231/193"));
        assertFalse(AppState.locked);
        assertTrue(dialog.isFinishing());

        SupportService.unlockRequested = true;
        EngineService.packets.clear();
        dialog = Robolectric.buildActivity(ScreenUnlockDialog.class).setup().get();
        press(dialog, ResourceIds.DrawableIds.button_deny);
        // Exact equality: deny sends just this one packet.
        assertEquals("[231/194]", sent());

        // Leaving an unanswered prompt refuses once; a later screen without a request refuses nothing.
        SupportService.unlockRequested = true;
        EngineService.packets.clear();
        // Pausing an unanswered prompt must send the refusal exactly once.
        Robolectric.buildActivity(ScreenUnlockDialog.class).setup().pause();
        assertEquals("[231/194]", sent());

        // Without a request the customer goes to the user action screen.
        ActivityController<ScreenUnlockDialog> next = Robolectric.buildActivity(ScreenUnlockDialog.class).setup();
        assertEquals(UserActionActivity.class.getName(),
                shadowOf(next.get()).getNextStartedActivity().getComponent().getClassName());
        next.pause();
        assertEquals("[231/194]", sent());
    }
}
