package com.raltetix.rs.chat;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

class TalkItemView extends RelativeLayout
{
    public TalkItemView(Context context, ChatMessage chatMessage)
    {
        super(context);
        LayoutParams containerLp = new LayoutParams(-2, -2);
        containerLp.setMargins(1, 25, 1, 25);
        containerLp.addRule(9);
        containerLp.addRule(15);
        LayoutParams textLp = new LayoutParams(-2, -2);
        textLp.addRule(9);
        String displayText = "talk item : " + chatMessage.text;
        TextView messageText = new TextView(context);
        messageText.setText(displayText);
        messageText.setTextSize(16.0F);
        messageText.setTextColor(-1);
        messageText.setLayoutParams(textLp);
        addView(messageText, containerLp);
    }
}
