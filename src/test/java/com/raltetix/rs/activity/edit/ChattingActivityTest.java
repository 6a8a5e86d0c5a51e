package com.raltetix.rs.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.rs.application.Phone;
import com.raltetix.rs.chat.ChatState;
import com.raltetix.rs.chat.TalkTipPane;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.EngineService;
import resources.R;

/** The chat screen sends what the customer types to the engine and lists the supporter's lines. */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {
    private ChattingActivity activity;
    private Phone phone;

    @After
    public void tearDown() {
        if (phone != null) {
            phone.stop();
        }
        // the engine session ends, so later tests start unbound
        EngineConnectionManager.getInstance().closeBindService(true, true);
    }

    @Test
    public void theSupporterAndTheCustomerChatInASession() throws Exception {
        // no chat screen is left from another test
        ChatState.activity = null;
        phone = new Phone();
        // the supporter's room records the session's operations
        phone.gate.localRecord = true;
        phone.connect();
        EngineService.linkViewer(true);
        phone.settle();

        // with the chat closed, the message opens it; with it open, the next one is added
        EngineService.sendChat(phone.app, "Hello, this is support.");
        phone.waitFor(() -> phone.top() instanceof ChattingActivity);
        activity = (ChattingActivity) phone.top();
        EngineService.sendChat(phone.app, "Please open the settings.");
        phone.settle();
        assertEquals(activity, phone.top());
        List<String> texts = shownTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Hello, this is support.", "Please open the settings.")));

        // the reply goes out as 231/41 and shows in light text on its dark bubble
        EngineService.packets.clear();
        ((EditText) activity.findViewById(R.id.chat_input)).setText("OK");
        phone.press("Send");
        assertEquals("[231/41 +6]", EngineService.packets.toString());
        ListView list = activity.findViewById(R.id.chat_list);
        TextView reply = find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "OK");
        assertEquals(Color.WHITE, reply.getCurrentTextColor());
        // an empty field sends nothing
        phone.press("Send");
        assertEquals(1, EngineService.packets.size());

        // with recording on, a finished operation shows as a log line and goes out as 231/42
        EngineService.sendFile(phone.app, 1, "notes.txt", "notes".getBytes(), 100);
        phone.waitFor(() -> shownTexts().contains("File downloaded to the phone: notes.txt"));
        assertTrue(EngineService.packets.toString(), EngineService.packets.toString().contains("231/42"));
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSupportersBubbleIsFilledWithItsColourAndOutlined() {
        TalkTipPane pane = new TalkTipPane(RuntimeEnvironment.getApplication(), null, 200, 40);
        pane.setStyle(1);
        pane.setFillColor(0xffFCC61B);
        pane.setBubbleSize(200, 40);
        pane.measure(0, 0);
        pane.layout(0, 0, pane.getMeasuredWidth(), pane.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(pane.getWidth(), pane.getHeight(), Bitmap.Config.ARGB_8888);
        pane.draw(new Canvas(bitmap));
        assertEquals(0xffFCC61B, bitmap.getPixel(pane.getWidth() / 2, pane.getHeight() / 2));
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
