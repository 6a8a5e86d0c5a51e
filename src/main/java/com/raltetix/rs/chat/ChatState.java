/*
 * Static fields hold chat state that is shared across the app: the message list, the current
 * chatting activity, a message type and message text.
 */
package com.raltetix.rs.chat;

import com.raltetix.rs.activity.edit.ChattingActivity;

import java.util.ArrayList;

public class ChatState
{
    public static ArrayList<ChatMessage> messages;
    public static ChattingActivity activity = null;
    public static int messageType = 0;
    public static String message = "";
}
