package com.raltetix.rs.chat;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

class LogItemView extends RelativeLayout
{
    public LogItemView(Context context, ChatMessage chatMessage)
    {
        super(context);
        LayoutParams logLp = new LayoutParams(-2, -2);
        logLp.setMargins(1, 25, 1, 25);
        logLp.addRule(9);
        logLp.addRule(15);
        LayoutParams messageLp = new LayoutParams(-2, -2);
        messageLp.addRule(9);
        TextView messageText = new TextView(context);
        messageText.setText("Log item");
        messageText.setTextSize(16.0F);
        messageText.setTextColor(-1);
        messageText.setLayoutParams(messageLp);
        addView(messageText, logLp);
    }
}
