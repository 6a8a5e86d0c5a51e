/*
 * Builds one chat row for a log entry. It is a single white text view at 16sp, placed at the left
 * edge and centered vertically, with 25-pixel top and bottom margins.
 */
package com.raltetix.rs.chat;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

class LogItemView extends RelativeLayout
{
    public LogItemView(Context context, ChatMessage chatMessage)
    {
        super(context);
        LayoutParams logLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logLp.setMargins(1, 25, 1, 25);
        logLp.addRule(ALIGN_PARENT_LEFT);
        logLp.addRule(CENTER_VERTICAL);
        LayoutParams messageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageLp.addRule(ALIGN_PARENT_LEFT);
        TextView messageText = new TextView(context);
        messageText.setText("Log item");
        messageText.setTextSize(16.0F);
        messageText.setTextColor(Color.WHITE);
        messageText.setLayoutParams(messageLp);
        // addView with logLp replaces the messageLp set just above, so the container rules (left,
        // centered, margins) are the ones that apply to the text.
        addView(messageText, logLp);
    }
}
