package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.rs.chat.ChatState;
import com.raltetix.rs.function.OperationRecord;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import engine.EngineService;
import resources.R;

/** The chat screen sends what the customer types to the engine and lists the supporter's lines. */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {
    private ChattingActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        EngineConnectionManager.clearInstance();
        EngineService.packets.clear();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager manager = EngineConnectionManager.getOrCreateInstance(app);
        manager.bindEngine();
        ShadowLooper.idleMainLooper();
        manager.startConnect(app, "123456");
        ChatState.messages = null;
        ChatState.activity = null;
        ChatState.message = "";
        activity = Robolectric.buildActivity(ChattingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the engine session ends, so later tests start unbound
        EngineConnectionManager.getInstance().closeBindService(true, true);
    }

    /** Texts the list shows, row by row. */
    private List<String> shownTexts() {
        ListView list = activity.findViewById(R.id.chat_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void typedMessageReachesTheEngine() {
        ((EditText) activity.findViewById(R.id.chat_input)).setText("hi");
        activity.findViewById(R.id.chat_send).performClick();

        EngineService.Packet packet = EngineService.packets.get(EngineService.packets.size() - 1);
        assertEquals(0xE7, packet.type);
        assertEquals(41, packet.code);
        // UTF-16LE and a two-byte terminator
        assertArrayEquals(new byte[] {'h', 0, 'i', 0, 0, 0}, packet.data);
        assertEquals("", ((EditText) activity.findViewById(R.id.chat_input)).getText().toString());
        assertTrue(shownTexts().contains("hi"));

        // an empty field sends nothing
        int sent = EngineService.packets.size();
        activity.findViewById(R.id.chat_send).performClick();
        assertEquals(sent, EngineService.packets.size());
    }

    @Test
    public void supporterMessageAndOperationLineShow() {
        Message message = Message.obtain();
        message.obj = new Object[] { 3, "Hello from support" };
        ChatState.activity.handleMessageUpdate(message);
        AppUtil.context = activity;
        OperationRecord.getInstance().logText("Screen capture started");
        ShadowLooper.idleMainLooper();

        List<String> texts = shownTexts();
        assertTrue(texts.toString(), texts.contains("Hello from support"));
        assertTrue(texts.toString(), texts.contains("Screen capture started"));
        assertEquals("", ChatState.message);
    }

    @Test
    public void linesForAChatNotYetShownWaitForIt() {
        // the operation log makes the chat object before the screen opens; the line is kept for it
        ChatState.messages = null;
        ChatState.activity = new ChattingActivity(RuntimeEnvironment.getApplication());
        Message message = Message.obtain();
        message.obj = new Object[] { 4, "File sent" };
        ChatState.activity.handleMessageUpdate(message);
        assertEquals("", ChatState.message);

        activity = Robolectric.buildActivity(ChattingActivity.class).setup().get();
        assertTrue(shownTexts().contains("File sent"));
        assertEquals(activity, ChatState.activity);
    }
}
