/*
 * Feeds a list view from a List of ChatMessage, turning each message's type code into a row view.
 * getView inflates a layout per code and fills it. Code 0 becomes a SupportHeaderBar. Codes 1 and
 * 2 become left and right bubbles and 3 a centered one, drawn by TalkTipLayout unless the layout
 * root is a LinearLayout. Codes 4, 5 and 6 become flat text rows. The list is kept by reference,
 * so the caller's later changes show after notifyDataSetChanged.
 */
package com.raltetix.rs.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ResourceIds;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ChatMessage> messages = null;

	public ChatAdapter(Context context, List<ChatMessage> messages) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when messages are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A fresh view is inflated on every call and convertView is not reused. bindBubble adds
		// child views to the TalkTipLayout each time it runs, so a recycled bubble would collect
		// extra children.
		switch (messages.get(position).getType()) {
		case 0: {
			// The header shows today's date from ChatMessage.currentDate, not the message's own
			// timestamp.
			view = new SupportHeaderBar(context,
					ChatMessage.currentDate());
			break;
		}
		case 5:
			view = inflater.inflate(
					ResourceIds.LayoutIds.chatNoticeItem, parent, false);
			bindText(view, position);
			bindTimestamp(view, position);
			break;
		case 2:
			view = inflater.inflate(
					ResourceIds.LayoutIds.chatBubbleRight, parent, false);
			// If the layout root is a LinearLayout, the body and time TextViews are filled
			// directly. Otherwise the root holds a TalkTipLayout under the messageBody id, which
			// draws the bubble itself.
			if ((view instanceof LinearLayout)) {
				bindTextRow((LinearLayout) view, 1, position);
			} else {
				TalkTipLayout talkTipLayout = (TalkTipLayout) view
						.findViewById(ResourceIds.DrawableIds.messageBody);
				bindBubble(talkTipLayout, 2, position);
			}
			// Every layout used here needs a messageTime TextView, because bindTimestamp casts the
			// findViewById result without a null check.
			bindTimestamp(view, position);
			break;
		case 1:
			view = inflater.inflate(
					ResourceIds.LayoutIds.chatBubbleLeft, parent, false);
			if ((view instanceof LinearLayout)) {
				LinearLayout linearLayout = (LinearLayout) view;
				bindTextRow(linearLayout, 1, position);
			} else {
				TalkTipLayout talkTipLayout = (TalkTipLayout) view
						.findViewById(ResourceIds.DrawableIds.messageBody);
				bindBubble(talkTipLayout, 1, position);
			}
			bindTimestamp(view, position);
			break;
		case 4:
			view = inflater.inflate(
					ResourceIds.LayoutIds.chatTextItem, parent, false);
			bindText(view, position);
			bindTimestamp(view, position);
			break;
		case 6:
			view = inflater.inflate(
					ResourceIds.LayoutIds.chatPlainItem, parent, false);
			TextView textView = (TextView) view.findViewById(ResourceIds.DrawableIds.messageText);
			textView.setText(messages.get(position).getText());
			textView.setEnabled(false);
			bindTimestamp(view, position);
			break;
		case 3:
			view = inflater.inflate(
					ResourceIds.LayoutIds.chatBubbleCenter, parent, false);
			TalkTipLayout talkTipLayout = (TalkTipLayout) view
					.findViewById(ResourceIds.DrawableIds.messageBody);
			bindBubble(talkTipLayout, 3, position);
			bindTimestamp(view, position);
			break;
		default:
			view = null;
		}
		return view;
	}

	/**
	 * Order matters here. Type and text must be set before layoutBubble, which reads them. The
	 * message must be set too, because the text boxes that layoutBubble creates report their size
	 * through setBubbleSize, which writes into it.
	 */
	private void bindBubble(TalkTipLayout layout, int type, int position) {
		layout.setLayoutType(type);
		layout.setText(messages.get(position).getText());
		layout.setTime(messages.get(position).getTimestamp());
		layout.setMessage(messages.get(position));
		layout.layoutBubble();
	}

	/**
	 * Disables the view and paints it the same dark grey that TalkTipLayout uses as its
	 * background.
	 */
	private void bindText(View view, int position) {
		TextView textView = (TextView) view.findViewById(ResourceIds.DrawableIds.messageText);
		textView.setText(messages.get(position).getText());
		textView.setEnabled(false);
		textView.setBackgroundColor(0xff3C3C3C);
	}

	private void bindTimestamp(View view, int position) {
		TextView textView = (TextView) view.findViewById(ResourceIds.DrawableIds.messageTime);
		textView.setText(messages.get(position).getTimestamp());
		textView.setEnabled(false);
		textView.setBackgroundColor(0xff3C3C3C);
	}

	private void bindTextRow(LinearLayout linearLayout, int i, int position) {
		TextView textView = (TextView) linearLayout.findViewById(ResourceIds.DrawableIds.messageBody);
		textView.setText(messages.get(position).getText());
		textView = (TextView) linearLayout.findViewById(ResourceIds.DrawableIds.messageTime);
		textView.setText(messages.get(position).getTimestamp());
	}
}
