package com.raltetix.rs.function;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * Lazily created single instance wrapping the text clipboard service; only the context passed on
 * the first call is used.
 */
public class ClipboardHelper {
	private static ClipboardHelper instance;
	private ClipboardManager clipboardManager;
	
	public static ClipboardHelper getInstance(Context ctxt) {
		if (instance == null) {
			instance = new ClipboardHelper(ctxt);
		}
		return instance;
	}
	
	private ClipboardHelper(Context ctxt) {
		clipboardManager = (ClipboardManager) ctxt.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	public String getText() {
		CharSequence text = clipboardManager.getText();
		// Returns null rather than an empty string when the clipboard holds no text.
		return text == null ? null : text.toString();
	}
	
	public boolean hasText() {
		return clipboardManager.hasText();
	}
	
	public void setText(String text) {
		clipboardManager.setText(text);
	}
}
