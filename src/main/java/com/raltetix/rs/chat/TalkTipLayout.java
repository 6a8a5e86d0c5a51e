/*
 * Draws one chat bubble from two kinds of child: a TalkTipPane that paints the bubble shape and
 * TalkTipTextBox views that show the text. A caller sets the layout type, text, time and message,
 * then calls layoutBubble. That adds the children for type 1 (left), 2 (right) or 3 (centered).
 * While measuring, each text box in normal mode reports its size to setBubbleSize. That method
 * stores the size, pushes the height to the hosting ChattingActivity and the ChatMessage, and
 * hands the size to the pane so it can rebuild its shape. onMeasure then sizes this layout from
 * that height.
 */
package com.raltetix.rs.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.rs.activity.edit.ChattingActivity;

public class TalkTipLayout extends RelativeLayout {
	private Context context;
	private String title = "";
	private String subtitle = "";
	private TalkTipTextBox textBox;
	private TalkTipPane pane;
	private Paint paint;
	private TextView label;
	private int screenWidth;
	private int screenHeight;
	private int layoutType;
	private int bubbleWidth;
	private int bubbleHeight;
	private String text;
	private String time;
	private ChattingActivity activity;
	/**
	 * Must be set through setMessage before the first measure pass, since setBubbleSize writes to
	 * it.
	 */
	ChatMessage message;

	private int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) ((dp * scale) + 0.5f);
	}

	/**
	 * The text box is added twice, once before the pane and once after. Children draw in the order
	 * added, so the pane paints over the first copy and the second copy lands on top. Both copies
	 * report their size, and the textBox field ends up holding the second.
	 */
	private void layoutCentered() {
		int margin = dpToPx(10);
		int adjust = dpToPx(7);
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout.setMargins(centerX(), dpToPx(7) + adjust,
				centerX() - dpToPx(2), 25);
		textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textBox = new TalkTipTextBox(context, this);
		textBox.setLayoutParams(textLayout);
		textBox.setText(text);
		addView(textBox);
		LayoutParams bubbleLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bubbleLayout.setMargins(margin, adjust, 1, 25);
		bubbleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pane = new TalkTipPane(context, this, bubbleWidth, bubbleHeight);
		pane.setLayoutParams(bubbleLayout);
		pane.setFillColor(0xffFCC61B);
		pane.setStyle(layoutType);
		addView(pane);
		LayoutParams textLayout2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout2.setMargins(centerX(), adjust + dpToPx(7),
				centerX() - dpToPx(2), 25);
		textLayout2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textBox = new TalkTipTextBox(context, this);
		textBox.setLayoutParams(textLayout2);
		textBox.setText(text);
		addView(textBox);
	}

	private int centerX() {
		// The screenWidth terms cancel, leaving 20 + dpToPx(80) / 2; at density 2 that is 20 + 160
		// / 2 = 100 pixels.
		return 20 + ((screenWidth - (screenWidth - dpToPx(80))) / 2);
	}

	private void layoutLeftAligned() {
		int margin = dpToPx(10);
		int adjust = dpToPx(7);
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// At density 2 the text starts 20 + 40 = 60 px from the left and 28 px from the top. The
		// pane starts at 20 px and 14 px, and its body begins dpToPx(10) inside it, at 40 px. So
		// the text sits 10 dp inside the body and 7 dp below the pane's top.
		textLayout.setMargins(dpToPx(20) + margin, adjust + dpToPx(7),
				dpToPx(80), 25);
		textBox = new TalkTipTextBox(context, this);
		textBox.setLayoutParams(textLayout);
		textBox.setText(text);
		addView(textBox);
		LayoutParams bubbleLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bubbleLayout.setMargins(margin, adjust, 1, 25);
		pane = new TalkTipPane(context, this, bubbleWidth, bubbleHeight);
		pane.setLayoutParams(bubbleLayout);
		pane.setFillColor(0xffFCC61B);
		pane.setStyle(layoutType);
		addView(pane);
		RelativeLayout.LayoutParams textLayout2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout2.setMargins(margin + dpToPx(20), adjust + dpToPx(7),
				dpToPx(80), 25);
		textBox = new TalkTipTextBox(context, this);
		textBox.setLayoutParams(textLayout2);
		textBox.setText(text);
		addView(textBox);
	}

	private int rightX() {
		// Reduces to dpToPx(80) + 5; at density 2 that is 165 pixels.
		return (screenWidth - (screenWidth - dpToPx(80))) + 5;
	}

	public static String currentTimestamp() {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	public TalkTipLayout(Context context) {
		super(context);
		init(context);
	}

	public TalkTipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TalkTipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The context must be a ChattingActivity, or this cast throws ClassCastException;
		// setBubbleSize calls into it.
		activity = (ChattingActivity) context;
		time = currentTimestamp();
		setBackgroundColor(0xff3C3C3C);
		readScreenSize();
	}

	private void applyMeasuredSize() {
		// The width is the full screen width. The height is the bubble height plus dpToPx(27),
		// which covers the pane's bubbleHeight + dpToPx(20) height and its dpToPx(7) top margin.
		// At density 2, a 100 px bubble gives 154 px.
		setMeasuredDimension(screenWidth, bubbleHeight + dpToPx(27));
	}

	private void readScreenSize() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	private void layoutRightAligned() {
		int margin = dpToPx(10);
		int adjust = dpToPx(7);
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout.setMargins(rightX(), dpToPx(7) + adjust, dpToPx(18) + margin,
				25);
		textBox = new TalkTipTextBox(context, this);
		textBox.setLayoutParams(textLayout);
		textBox.setText(text);
		addView(textBox);
		LayoutParams bubbleLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bubbleLayout.setMargins(1, adjust, +margin, 25);
		bubbleLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The right-hand pane is built without a size, so its shape appears only once a text box
		// reports through setBubbleSize.
		pane = new TalkTipPane(context, this);
		pane.setLayoutParams(bubbleLayout);
		pane.setFillColor(0xffC1C5CF);
		pane.setStyle(layoutType);
		addView(pane);
		RelativeLayout.LayoutParams textLayout2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout2.setMargins(rightX(), adjust + dpToPx(7), margin
				+ dpToPx(18), 25);
		textBox = new TalkTipTextBox(context, this);
		textBox.setLayoutParams(textLayout2);
		textBox.setText(text);
		addView(textBox);
	}

	public void layoutBubble() {
		if (layoutType == 1) {
			layoutLeftAligned();
		} else if (layoutType == 2) {
			layoutRightAligned();
		} else if (layoutType == 3) {
			layoutCentered();
		}
	}

	/**
	 * Adds the time label under the bubble for types 1 and 2. Its top margin includes
	 * bubbleHeight, so it needs a text box to have reported first.
	 */
	public void layoutTime() {
		if (layoutType == 1) {
			layoutTimeLeft();
		} else if (layoutType == 2) {
			layoutTimeRight();
		}
	}

	private void layoutTimeRight() {
		int margin = dpToPx(10);
		int adjust = dpToPx(7);
		RelativeLayout.LayoutParams textLayout2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout2.setMargins(rightX(), adjust + dpToPx(7) + bubbleHeight + 7,
				margin + dpToPx(20), 25);
		textLayout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textBox = new TalkTipTextBox(context, this);
		// MODE_NO_REPORT keeps this label's measured size from overwriting the bubble size.
		textBox.setMode(TalkTipTextBox.MODE_NO_REPORT);
		textBox.setLayoutParams(textLayout2);
		textBox.setText(time);
		textBox.setTextColor(Color.LTGRAY);
		addView(textBox);
	}

	private void layoutTimeLeft() {
		// Until a text box has reported, bubbleHeight is 0 and the left time label is not added.
		if (bubbleHeight <= 0) {
			return;
		}
		int margin = dpToPx(10);
		int adjust = dpToPx(7);
		RelativeLayout.LayoutParams textLayout2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout2.setMargins(margin + dpToPx(20), adjust + dpToPx(7)
				+ bubbleHeight + 7, dpToPx(80), 25);
		textBox = new TalkTipTextBox(context, this);
		textBox.setMode(TalkTipTextBox.MODE_NO_REPORT);
		textBox.setTextColor(Color.GRAY);
		textBox.setLayoutParams(textLayout2);
		textBox.setText(time);
		addView(textBox);
	}

	public int getBubbleWidth() {
		return bubbleWidth;
	}

	public int getBubbleHeight() {
		return bubbleHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure runs first, so the size reports children make during this pass are
		// already in bubbleHeight when the final size is set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		applyMeasuredSize();
	}

	public void setBubbleSize(int width, int height) {
		bubbleWidth = width;
		bubbleHeight = height;
		activity.setBubbleHeight(height);
		message.setBubbleHeight(height);
		// The pane is null until layoutBubble creates it; a report before that only stores the
		// size.
		if (null != pane) {
			pane.setBubbleSize(width, height);
		}
	}

	public void setMessage(ChatMessage message) {
		this.message = message;
	}

	public void setTime(String time) {
		this.time = time;

	}

	public void setText(String text) {
		this.text = text;

	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}
}
