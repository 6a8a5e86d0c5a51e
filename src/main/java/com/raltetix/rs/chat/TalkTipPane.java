/*
 * Paints the shape of a chat bubble inside a TalkTipLayout. The shape depends on style: 1 is a
 * body with a tail on the left, 2 a body with a tail on the right, and 3 a white rounded ring. The
 * shape becomes the background drawable only when setBubbleSize arrives, because its height comes
 * from bubbleHeight. For styles 1 and 2, onDraw then draws an extra path over it. The measured
 * width is the screen width minus dpToPx(80), and the height is the bubble height plus dpToPx(20).
 */
package com.raltetix.rs.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class TalkTipPane extends View {
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private Paint textPaint;
	private Paint strokePaint;
	private Paint highlightPaint;
	private Paint accentPaint;
	private Paint fillPaint;
	private int backgroundColor;
	private String title = "";
	private String subtitle = "";
	private Bitmap bitmap;
	private RectF rect;
	private int padding;
	private int margin;
	private int fillColor;
	private int style;
	private TalkTipLayout layout;
	private int bubbleWidth;
	private int bubbleHeight;

	private int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) ((dp * scale) + 0.5f);
	}

	/**
	 * A style outside 1 to 3 leaves the background unchanged.
	 */
	private void applyStyle() {
		if (style == 1) {
			applyLeftStyle();
		} else if (style == 2) {
			applyRightStyle();
		} else if (style == 3) {
			applyCenterStyle();
		}
	}

	private void drawRoundRect() {
		// Outer and inner radii are 10 px on every corner and the inset is 3 px on each side, so
		// RoundRectShape draws a 3 px ring with a hollow middle. The ring is white, not fillColor.
		int roundness = 10;
		float[] outerRadii = new float[] { roundness, roundness, roundness,
				roundness, roundness, roundness, roundness, roundness };
		float[] innerRadii = new float[] { roundness, roundness, roundness,
				roundness, roundness, roundness, roundness, roundness };
		RectF inset = new RectF(3, 3, 3, 3);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
				outerRadii, inset, innerRadii));
		drawable.getPaint().setColor(0xffffffff);
		backgroundColor = 0xffffffff;
		textPaint.setColor(backgroundColor);
		setBackgroundDrawable(drawable);
	}

	private void applyRightStyle() {
		buildRightBubble();
	}

	/**
	 * strokePaint keeps the default stroke width, so this is a hairline black outline sized from
	 * the view's own width and height. It starts at the tail's lower end, runs out to the tip at
	 * (5, 16) dp and back, then goes round the body.
	 */
	private void drawLeftBubble(Canvas canvas) {
		int lineWidth = dpToPx(1);
		int left = dpToPx(12);
		int right = getWidth() - dpToPx(2);
		int top = lineWidth;
		int bottom = getHeight() - lineWidth;
		int radius = dpToPx(16);
		int rx = right;
		int lx = left;
		Path path = new Path();
		path.moveTo(dpToPx(12), dpToPx(23));
		path.lineTo(dpToPx(5), dpToPx(16));
		path.lineTo(dpToPx(11), dpToPx(13));
		path.cubicTo(lx, top, lx, top, lx + radius, top);
		path.lineTo(rx - radius, top);
		path.cubicTo(rx, top, rx, top, rx, radius);
		path.lineTo(rx, bottom - radius);
		path.cubicTo(rx, bottom, rx, bottom, rx - radius, bottom);
		path.lineTo(lx + radius, bottom);
		path.cubicTo(lx, bottom, lx, bottom, lx, bottom - radius);
		path.lineTo(lx, bottom - radius);
		canvas.drawPath(path, strokePaint);
	}

	/**
	 * Fills the right bubble in solid black with fillPaint. Unlike the left outline, it is sized
	 * from the screen width and bubbleHeight rather than from the view.
	 */
	private void drawRightBubble(Canvas canvas) {
		int radius = dpToPx(16);
		int left = dpToPx(1);
		int top = dpToPx(1);
		int right = screenWidth - dpToPx(80) - dpToPx(11);
		int bottom = getBubbleHeight() + dpToPx(20) - top;
		int rx = right;
		int lx = left;
		Path path = new Path();
		path.moveTo(lx, radius);
		path.cubicTo(lx, top, lx, top, lx + radius, top);
		path.lineTo(rx - radius, top);
		path.cubicTo(rx, top, rx, top, rx, radius);
		path.lineTo(rx, dpToPx(13));
		path.lineTo(rx + dpToPx(8), dpToPx(16));
		path.lineTo(rx, dpToPx(24));
		path.lineTo(rx, bottom - radius);
		path.cubicTo(rx, bottom, rx, bottom, rx - radius, bottom);
		path.lineTo(lx + radius, bottom);
		path.cubicTo(lx, bottom, lx, bottom, lx, bottom - radius);
		path.lineTo(lx, bottom - radius);
		canvas.drawPath(path, fillPaint);
	}

	private void drawEmpty(Canvas canvas) {

	}

	public static String currentTimestamp() {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	public TalkTipPane(Context context) {
		super(context);
		init(context);
	}

	public TalkTipPane(Context context, TalkTipLayout layout) {
		super(context);
		this.layout = layout;
		init(context);
	}

	public TalkTipPane(Context context, TalkTipLayout layout,
			int bubbleWidth, int bubbleHeight) {
		super(context);
		this.layout = layout;
		this.bubbleWidth = bubbleWidth;
		// Left and centered panes get the size known at creation; otherwise both stay 0 until
		// setBubbleSize.
		this.bubbleHeight = bubbleHeight;
		init(context);
	}

	public TalkTipPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TalkTipPane(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(2);
		textPaint.setTextSize(17);
		textPaint.setFakeBoldText(true);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(0xff000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(0xff000000);
		accentPaint = new Paint();
		accentPaint.setAntiAlias(true);
		accentPaint.setColor(0xff000000);
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		rect = new RectF(1, 1, 100, 20);
	}

	private void drawBubble(Canvas canvas) {
		if (style == 1) {
			drawLeftBubble(canvas);
		} else if (style == 2) {
			drawRightBubble(canvas);
		}
	}

	/**
	 * The body's right edge is screenWidth - dpToPx(90), and the tail reaches dpToPx(10) past it.
	 * That makes PathShape's standard width equal the measured width, and bottom equals the
	 * measured height. At density 2 on a 1080 px screen, both widths are 920, so the path is drawn
	 * without scaling.
	 */
	private void buildRightBubble() {
		int left = dpToPx(0);
		int right = screenWidth - dpToPx(80) - dpToPx(10);
		int radius = dpToPx(16);
		int bottom = getBubbleHeight() + dpToPx(20);
		int top = 0;
		int rx = right;
		int lx = left;
		Path path = new Path();
		path.moveTo(lx, radius);
		path.cubicTo(lx, top, lx, top, lx + radius, top);
		path.lineTo(rx - radius, top);
		path.cubicTo(rx, top, rx, top, rx, top + radius);
		path.lineTo(rx, dpToPx(12));
		path.lineTo(rx + dpToPx(10), dpToPx(16));
		path.lineTo(rx, dpToPx(24));
		path.lineTo(rx, bottom - radius);
		path.cubicTo(rx, bottom, rx, bottom, rx - radius, bottom);
		path.lineTo(lx + radius, bottom);
		path.cubicTo(lx, bottom, lx, bottom, lx, bottom - radius);
		path.lineTo(lx, bottom - radius);
		ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, rx
				+ dpToPx(10), bottom));
		drawable.getPaint().setColor(fillColor);
		setBackgroundDrawable(drawable);
	}

	private void applyMeasuredSize() {
		// At density 2 on a 1080 px screen with a 100 px bubble, this gives 920 by 140.
		setMeasuredDimension(screenWidth - dpToPx(80), getBubbleHeight()
				+ dpToPx(20));
	}

	private void applyLeftStyle() {
		buildLeftBubble();
	}

	private void applyCenterStyle() {
		drawRoundRect();
	}

	/**
	 * The tail runs from the body's edge at dpToPx(10) out to dpToPx(3). Here the PathShape
	 * standard width is rx alone, while the view is dpToPx(10) wider, so the path is stretched to
	 * the bounds. At density 2 on a 1080 px screen, 900 scales to 920.
	 */
	private void buildLeftBubble() {
		int left = dpToPx(10);
		int right = screenWidth - dpToPx(80) - dpToPx(10);
		int radius = dpToPx(16);
		int bottom = getBubbleHeight() + dpToPx(20);
		int top = 0;
		int rx = right;
		int lx = left;
		Path path = new Path();
		path.moveTo(dpToPx(10), dpToPx(24));
		path.lineTo(dpToPx(3), dpToPx(16));
		path.lineTo(dpToPx(10), dpToPx(12));
		path.cubicTo(lx, top, lx, top, lx + radius, top);
		path.lineTo(rx - radius, top);
		path.cubicTo(rx, top, rx, top, rx, top + radius);
		path.lineTo(rx, bottom - radius);
		path.cubicTo(rx, bottom, rx, bottom, rx - radius, bottom);
		path.lineTo(lx + radius, bottom);
		path.cubicTo(lx, bottom, lx, bottom, lx, bottom - radius);
		path.lineTo(lx, bottom - radius);
		ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, rx,
				bottom));
		drawable.getPaint().setColor(fillColor);
		setBackgroundDrawable(drawable);
	}

	public int getBubbleWidth() {
		return bubbleWidth;
	}

	public int getBubbleHeight() {
		return bubbleHeight;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// View.draw has already painted the background drawable before onDraw, so these paths land
		// on top of it.
		drawBubble(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		applyMeasuredSize();

	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	/**
	 * Rebuilds the background on every size report, so the shape follows the text's latest
	 * measured height.
	 */
	public void setBubbleSize(int width, int height) {
		bubbleWidth = width;
		bubbleHeight = height;
		applyStyle();
	}

	public void setStyle(int style) {
		this.style = style;
	}

}
