/*
 * A bold TextView used for a bubble's text and time inside TalkTipLayout. On every measure pass in
 * MODE_NORMAL, it passes its measured width and height to the owning layout's setBubbleSize, which
 * is how the bubble learns its size. MODE_NO_REPORT turns this off for the time labels.
 */
package com.raltetix.rs.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TalkTipTextBox extends TextView {
	private Context context;
	private String title = "";
	private String subtitle = "";
	private Paint textPaint;
	private Paint borderPaint;
	private Bitmap icon;
	private int padding;
	private int leftPadding;
	private int topPadding;
	private TalkTipLayout parentLayout;
	private int mode = 0;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_NO_REPORT = 1;

	private int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) ((dp * scale) + 0.5f);
	}

	public TalkTipTextBox(Context context) {
		super(context);
		init(context);
	}

	public TalkTipTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TalkTipTextBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Only this constructor sets parentLayout. A box made with another constructor must be
	 * switched to MODE_NO_REPORT before it is measured, or reportSize throws NullPointerException.
	 */
	public TalkTipTextBox(Context context, TalkTipLayout parentLayout) {
		super(context);
		this.parentLayout = parentLayout;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		configure();
		System.currentTimeMillis();
	}

	/** Light text, readable on the bubbles' dark fill. */
	public void configure() {
		setTextColor(Color.WHITE);
	}

	private void reportSize() {
		if (mode == MODE_NO_REPORT) {
			return;
		}
		parentLayout.setBubbleSize(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reporting after super.onMeasure means getMeasuredWidth and getMeasuredHeight hold this
		// pass's values.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		reportSize();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

}
