/*
 * Wraps one long-duration Toast built from a context. Static factories create the wrapper, set its
 * text from a string or a string resource, and show it at once. Factories without a context
 * parameter take the context from AppContext. Each factory returns the wrapper, so its text can be
 * changed and the toast shown again.
 */
package com.raltetix.rs.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.raltetix.rs.container.AppContext;

public class ToastMessage {
	private final Context context;
	private final Toast toast;

	/**
	 * AppContext의 getAppContext()를 기반으로 Toast 메시지를 사용한다.
	 */
	public ToastMessage() {
		this(AppContext.getInstance().getAppContext());
	}
	
	public static ToastMessage fromResId(@StringRes int resId) {
		ToastMessage toastMessage = new ToastMessage();
		
		toastMessage.setTextResource(resId);
		toastMessage.show();
		
		return toastMessage;
	}
	
	public static ToastMessage fromResIdWithContext(Context appContext, @StringRes int resId) {
		ToastMessage toastMessage = new ToastMessage(appContext);
		
		toastMessage.setTextResource(resId);
		toastMessage.show();
		
		return toastMessage;
	}

	public static ToastMessage fromTextWithContext(Context appContext, String text) {
		ToastMessage toastMessage = new ToastMessage(appContext);
		
		toastMessage.setText(text);
		toastMessage.show();
		
		return toastMessage;
	}
	
	public static ToastMessage fromText(String text) {
		ToastMessage toastMessage = new ToastMessage();
		
		toastMessage.setText(text);
		toastMessage.show();
		
		return toastMessage;
	}
	
	public void setTextResource(@StringRes int resId) {
		// context.getText resolves the resource as a CharSequence, which keeps any styling in the
		// string.
		toast.setText(context.getText(resId));
	}
	
	public void setText(CharSequence text) {
		toast.setText(text);
	}
	

	public void show() {
		toast.show();
	}
	
	public ToastMessage(Context context) {
		this.context = context;
		// The toast starts with empty text and LENGTH_LONG, and the text is set before show.
		this.toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	}
}
