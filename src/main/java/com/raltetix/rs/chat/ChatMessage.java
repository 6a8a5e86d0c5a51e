/*
 * Holds one chat entry: a type code that ChatAdapter uses to pick the row layout, the text, a
 * timestamp string, and the bubble height measured by TalkTipLayout.
 */
package com.raltetix.rs.chat;

public class ChatMessage {
	public int type;
	public String extra;
	public String text;
	public String timestamp;
	public int bubbleHeight;
	public String label;

	public static String currentDate() {
		// Four-digit year, then two-digit month and day, each followed by a dot; used by the
		// support header.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy. MM. dd.");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	public static String currentTimestamp() {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	public int getBubbleHeight() {
		return bubbleHeight;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getLabel() {
		return label;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	/**
	 * Holds the height the bubble reports, which TalkTipLayout passes on.
	 */
	public void setBubbleHeight(int height) {
		bubbleHeight = height;
	}

	public ChatMessage(int type, String text, String date) {
		this.type = type;
		this.text = text;
		this.timestamp = date;
	}

	/**
	 * Stamps the message with the current time in yyyy-MM-dd HH:mm:ss form.
	 */
	public ChatMessage(int type, String text) {
		this.type = type;
		this.text = text;
		this.timestamp = currentTimestamp();
	}

}
