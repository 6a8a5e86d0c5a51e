/*
 * Draws a clear icon in a square at the right end of the text field and empties the text when a
 * touch both starts and ends in the right-hand zone. The icon rectangle is recomputed on every
 * draw from the current size and scroll. Touches are always passed on to the normal EditText
 * handling as well.
 */
package com.raltetix.rs.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.raltetix.rs.config.ConfirmDialogs;
import com.raltetix.rs.util.AppUtil;

public class CustomEditText extends EditText {

	private Bitmap clearIcon;
	private boolean clearPressed;
	private Rect clearRect;

	private Context context;

	private final int paddingX = 10;
	private final int paddingY = 10;

	private int horizontalMargin() {
		return AppUtil.dpToPx(context, paddingX);
	}

	private int verticalMargin() {
		return AppUtil.dpToPx(context, paddingY);
	}

	// The clear icon occupies a square at the right end of the field.
	private void updateClearRect() {
		if (clearRect == null)
			clearRect = new Rect();
		// The left and right edges add getScrollX because the canvas is in scrolled content
		// coordinates. For example, with width 400, height 60, scroll 0 and a 15 px margin, the
		// icon spans x 355 to 385 and y 15 to 45.
		clearRect.left = getScrollX() + getWidth() - getHeight() + horizontalMargin();
		clearRect.top = verticalMargin();
		clearRect.right = getScrollX() + getWidth() - horizontalMargin();
		clearRect.bottom = getHeight() - verticalMargin();
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		clearIcon = ConfirmDialogs.loadIconBitmap(this);
	}

	public CustomEditText(Context context) {
		this(context, null);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		updateClearRect();
		// The icon is drawn before super.onDraw, so the text is painted over it.
		canvas.drawBitmap(clearIcon, null, clearRect, null);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Event coordinates are relative to the view, so there is no scroll offset here. The
			// zone is the rightmost height-minus-15 pixels across the full height.
			if (x > getWidth() - getHeight() + 15 && x < getWidth()
					&& y > 0 && y < getHeight()) {
				clearPressed = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (clearPressed) {
				if (x > getWidth() - getHeight() + 15 && x < getWidth()
						&& y > 0 && y < getHeight()) {
					setText("");
				}

			}
			// The flag is reset on every up, so a clear needs a fresh down inside the zone.
			clearPressed = false;
			break;
		}

		return super.onTouchEvent(event);
	}

}
