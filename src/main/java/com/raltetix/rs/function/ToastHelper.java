package com.raltetix.rs.function;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltetix.rs.util.RemoteCallLogger;

import app.resources.ResourceIds;

/**
 * The on-screen overlay of a session: a bar drawn over every app that tells the customer support is
 * running and shows the latest notice. Calls may come from any thread; the window changes on the
 * main thread.
 */
public class ToastHelper {
	private static final String tag = "ToastHelper";

	/** The overlay of the running session; the static notice goes to it. */
	private static ToastHelper current;

	private final WindowManager windowManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextView view;
	private final WindowManager.LayoutParams params;
	private boolean added;

	public ToastHelper(Context context, Object session) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = new TextView(context);
		view.setId(ResourceIds.DrawableIds.toast_overlay);
		view.setText(ResourceIds.StringIds.supportStartedMessage);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		current = this;
	}

	/** Shows the text on the overlay of the running session, if there is one. */
	public static void showNotice(final String text) {
		final ToastHelper helper = current;
		if (helper == null)
			return;
		helper.handler.post(new Runnable() {
			@Override
			public void run() {
				helper.view.setText(text);
			}
		});
	}

	public void setBackgroundColor(int color) {
		view.setBackgroundColor(color);
	}

	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (added)
					return;
				try {
					windowManager.addView(view, params);
					added = true;
				} catch (RuntimeException e) {
					// Without the draw-over-apps permission the window is refused.
					RemoteCallLogger.error(tag, "show :: " + e.getMessage());
				}
			}
		});
	}

	/** The bar steps aside while the chat screen is open. */
	public void setChatState(final boolean chatState) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(chatState ? View.GONE : View.VISIBLE);
			}
		});
	}

	/** Moves the bar to x, y and gives it the height in pixels. */
	public void setPosition(final int x, final int y, final int height) {
		params.x = x;
		params.y = y;
		params.height = height;
		refreshLayout();
	}

	/** Lays the bar out again, after a change of the screen or of its position. */
	public void refreshLayout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (added)
					windowManager.updateViewLayout(view, params);
			}
		});
	}

	public void destroy() {
		if (current == this)
			current = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (added)
					windowManager.removeView(view);
				added = false;
			}
		});
	}
}
