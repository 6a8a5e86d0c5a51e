/*
 * Sizes the text field so that its width comes from the normal measure pass and its height is a
 * fixed 230 scaled by screen height over the 640 design height. Measuring reads the display
 * through the context saved by the constructors.
 */
package com.raltetix.rs.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;

public class CusEditText extends EditText {

	private final int designHeight = 640, designWidth = 480;
	private Context context;

	private int dpToPx(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * metrics.density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
		// density 1.5 gives 15.0 and is stored as 15.
		return (int) (px + 0.5f);
	}

	private int scaleToScreenHeight(int height) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float screenHeight = display.getHeight();
		float scaleY = screenHeight / designHeight;
		// For example, a display 1280 pixels tall gives a scale of 2.0, so 230 becomes 460. The
		// int cast drops any fraction.
		return (int) (scaleY * height);
	}

	public CusEditText(Context context) {
		super(context);
		setContext(context);
	}

	public CusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// The width from super.onMeasure is kept, and only the height is replaced.
		setMeasuredDimension(getMeasuredWidth(), scaleToScreenHeight(230));
	}

}
