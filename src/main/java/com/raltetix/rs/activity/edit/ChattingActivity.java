/*
 * Shows the support chat screen and keeps its entries in the shared ChatState.messages list, which
 * outlives any one instance of this screen. Text typed by the user is sent over the engine
 * connection as a UTF-16LE packet and added to the list locally. Lines from other threads arrive
 * through ChatState.message and are added on the UI thread by the handlers or handleMessageUpdate.
 * Text left in ChatState.message while the screen is paused is added in onResume. Each addition
 * calls notifyDataSetChanged and moves the list to position messageCount.
 */
package com.raltetix.rs.activity.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import resources.R;

import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.chat.ChatAdapter;
import com.raltetix.rs.chat.ChatMessage;
import com.raltetix.rs.chat.ChatState;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.RemoteCallLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChattingActivity extends RCAbstractActivity {

    private ChatAdapter adapter;
    private ListView listView;
    private EditText inputField;
    private ScrollView scrollView;
    private boolean active;
    /**
     * Counts only the entries this instance added and is used as the list position to jump to, so
     * it can differ from the size of the shared list.
     */
    private int messageCount;
    private int bubbleHeight;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so requestSentUpdate
     * can be called from any thread and the entry is still added there; the text is read from
     * ChatState.message only when the message is handled.
     */
    private Handler sentHandler = new Handler() {
        public void handleMessage(Message message) {
            appendSentMessage();
        }
    };
    private Handler receivedHandler = new Handler() {
        public void handleMessage(Message message) {
            appendReceivedMessage();
        }
    };

    public Handler scrollHandler = new Handler();
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    };

    /**
     * Both constructors only seed the shared list; views and the adapter exist only after
     * onCreate.
     */
    public ChattingActivity() {
        initChatList();
    }

    public ChattingActivity(Context context) {
        initChatList();
    }

    /**
     * Turns the pending ChatState.message into a type 4 entry and clears it so it is not added
     * again; before onCreate there is no adapter, so the list only grows and is shown later.
     */
    private void appendSentMessage() {
        if (ChatState.messages == null) {
            ChatState.messages = new ArrayList();
        }

        ChatMessage chatMessage = new ChatMessage(4, ChatState.message);
        ChatState.messages.add(chatMessage);
        messageCount++;
        ChatState.message = "";

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.setSelectionFromTop(messageCount, 0);
        }
    }

    private void appendReceivedMessage() {
        if (ChatState.messages == null) {
            ChatState.messages = new ArrayList();
        }

        ChatMessage chatMessage = new ChatMessage(3, ChatState.message);
        ChatState.messages.add(chatMessage);
        messageCount++;
        ChatState.message = "";

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.setSelectionFromTop(messageCount, 0);
        }
    }

    /**
     * Seeds the shared list with one type 0 entry with empty text, and only when the list does not
     * exist yet, so a new instance keeps the earlier conversation.
     */
    private void initChatList() {
        if (ChatState.messages != null) {
            return;
        }

        ChatState.messages = new ArrayList();
        ChatMessage chatMessage = new ChatMessage(0, "");
        ChatState.messages.add(chatMessage);
    }

    /**
     * For "hi" the encoding gives 4 bytes, and the payload is 6 bytes, the last two left zero by
     * the new array; payload.length is passed as the packet length.
     */
    private void sendChatRequest(String text) {
        byte[] textBytes = null;
        byte[] payload = null;
        if (text != null) {
            try {
                textBytes = text.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // UTF-16LE text followed by a two-byte zero terminator
            payload = new byte[textBytes.length + 2];
            System.arraycopy(textBytes, 0, payload, 0, textBytes.length);
        }

        // The packet goes through rcpChannel of the shared connection instance, with 0xE7 and 41
        // passed as given.
        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendPacket(0xE7, 41, payload, payload.length);
        Log.i("ChattingActivity", "rcpMobileMessageChatRequest : " + text);
    }

    public void requestSentUpdate() {
        sentHandler.sendEmptyMessage(0);
    }

    /**
     * Takes a line for the list as Object[] { type, text } on the UI thread: type 3 is the
     * supporter's message, any other an operation line (type 4). It is added at once, so lines
     * that come one after another do not overwrite ChatState.message.
     */
    public void handleMessageUpdate(Message message) {
        Object[] payload = (Object[])message.obj;
        ChatState.message = (String)payload[1];
        if ((Integer)payload[0] == 3) {
            appendReceivedMessage();
        } else {
            appendSentMessage();
        }
    }

    public void requestReceivedUpdate() {
        receivedHandler.sendEmptyMessage(0);
    }

    /**
     * Only stored and returned here; nothing in this class reads the value.
     */
    public int getBubbleHeight() {
        return bubbleHeight;
    }

    public boolean getActive() {
        return active;
    }

    /**
     * The scroll is posted to scrollHandler, so it runs on the thread that built this activity
     * whatever thread calls it.
     */
    public void scrollToBottom() {
        scrollHandler.post(scrollRunnable);
    }

    public void scrollToBottomDelayed() {
        // Waits 200 ms on a new thread and then posts the scroll, giving the list time to lay out
        // new rows; an interrupt only cuts the wait short.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                }
                scrollToBottom();
            }
        }.start();
    }

    public void setBubbleHeight(int bubbleHeight) {
        this.bubbleHeight = bubbleHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogTag("ChattingActivity");
        super.onCreate(savedInstanceState);
        RemoteCallLogger.info(logTag, "onCreate");
        // The window feature has to be requested before setContentView, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chatting);
        active = true;
        // Publishes this instance through ChatState so code outside the screen can reach the live
        // chat.
        ChatState.activity = this;

        if (ChatState.messages == null) {
            ChatState.messages = new ArrayList();

            ChatMessage chatMessage = new ChatMessage(0, "");
            ChatState.messages.add(chatMessage);
        }

        // The adapter wraps the shared list itself, so every later add followed by
        // notifyDataSetChanged appears without building a new adapter.
        adapter = new ChatAdapter(this, ChatState.messages);

        listView = (ListView)findViewById(R.id.chat_list);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(0xFF3C3C3C);

        inputField = (EditText)findViewById(R.id.chat_input);
        scrollView = (ScrollView)findViewById(R.id.chat_scroll);

        Button sendButton = (Button)findViewById(R.id.chat_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Empty input sends nothing and adds no entry.
                if (inputField.getText().toString().length() <= 0) {
                    return;
                }

                String text = inputField.getText().toString();
                // The text is sent first and then added as a type 2 entry; the input field is
                // cleared before the entry is added.
                sendChatRequest(text);
                inputField.setText("");

                ChatMessage chatMessage = new ChatMessage(2, text);
                ChatState.messages.add(chatMessage);
                messageCount++;
                adapter.notifyDataSetChanged();
                listView.setSelectionFromTop(messageCount, 0);
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes home instead of closing the chat, and returning false reports the key as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onNewIntent(Intent intent) {
        Log.i("ChattingActivity", "onNewIntent");
        // A set skipUserAction flag swallows one new intent and is reset; otherwise a pending user
        // action restarts SupportService with the type "useraction" extra.
        if (UserActionActivity.skipUserAction) {
            UserActionActivity.skipUserAction = false;
        } else if (EngineConnectionManager.userActionPending) {
            intent = new Intent(this, SupportService.class);
            intent.putExtra("type", "useraction");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        }
    }

    protected void onPause() {
        super.onPause();
        // active stays false while paused, and getActive reports it to other code.
        active = false;
    }

    protected void onResume() {
        super.onResume();
        active = true;
        // Text that arrived while the screen was paused is shown on resume. ChatState.messageType
        // picks the entry type: 3 and 4 keep their own type, and every other value becomes type 1.
        if (ChatState.message.length() > 0) {
            // messageCount is raised before the entry is added, and the jump below uses the new
            // count.
            messageCount++;

            ChatMessage chatMessage;
            int type = ChatState.messageType;
            if (type == 1) {
                chatMessage = new ChatMessage(1, ChatState.message);
            } else if (type == 3) {
                chatMessage = new ChatMessage(3, ChatState.message);
            } else if (type == 4) {
                chatMessage = new ChatMessage(4, ChatState.message);
            } else {
                chatMessage = new ChatMessage(1, ChatState.message);
            }

            ChatState.message = "";
            ChatState.messages.add(chatMessage);

            // Rebuilds the adapter if it is missing, using the same list setup as onCreate.
            if (adapter == null) {
                adapter = new ChatAdapter(this, ChatState.messages);

                listView.setDivider(null);
                listView.setAdapter(adapter);
                listView.setBackgroundColor(0xFF3C3C3C);
            }

            adapter.notifyDataSetChanged();
            listView.setSelectionFromTop(messageCount, 0);
        }

        adapter.notifyDataSetChanged();
    }
}
