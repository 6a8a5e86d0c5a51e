/*
 * Builds one chat row for a talk message. It shows the message text behind a fixed prefix in a
 * white 16sp text view, placed at the left edge, centered vertically, with 25-pixel top and bottom
 * margins.
 */
package com.raltetix.rs.chat;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

class TalkItemView extends RelativeLayout
{
    public TalkItemView(Context context, ChatMessage chatMessage)
    {
        super(context);
        LayoutParams containerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerLp.setMargins(1, 25, 1, 25);
        containerLp.addRule(ALIGN_PARENT_LEFT);
        containerLp.addRule(CENTER_VERTICAL);
        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(ALIGN_PARENT_LEFT);
        // For text "hi" the row reads "talk item : hi". A null text shows as "talk item : null",
        // because string concatenation turns null into that word.
        String displayText = "talk item : " + chatMessage.text;
        TextView messageText = new TextView(context);
        messageText.setText(displayText);
        messageText.setTextSize(16.0F);
        messageText.setTextColor(Color.WHITE);
        messageText.setLayoutParams(textLp);
        // The containerLp passed here replaces the textLp set on the line above.
        addView(messageText, containerLp);
    }
}
