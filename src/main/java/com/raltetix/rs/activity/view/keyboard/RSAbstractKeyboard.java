/*
 * A View that hit-tests touches from up to two pointers against an array of KeyButton and turns
 * them into press (state 100) and release (state 101) changes. Every change goes through
 * setButtonState, which skips repeats and calls onKeyEvent. onKeyEvent clicks the view on release,
 * then passes the event to the subclass's handleKeyEvent and then to the registered listener.
 * activeButton follows the key under the first pointer and secondaryButton the one under the
 * second. Subclasses build the buttons and their layout, and the measured height never exceeds the
 * keyboard_height dimension.
 */
package com.raltetix.rs.activity.view.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import resources.R;

import com.raltetix.rs.util.NetUtil;
import com.raltetix.rs.util.RemoteCallLogger;

public abstract class RSAbstractKeyboard extends View implements View.OnTouchListener, KeyboardListener, View.OnClickListener {
    private final String tag = "RSAbstractKeyboard";
    protected Context context;
    protected KeyboardListener listener = null;
    protected KeyButton[] buttons = null;
    protected KeyButton activeButton = null;
    protected KeyButton secondaryButton = null;
    protected boolean enabled = false;
    protected int mode = 0;
    protected int flags = 0;
    /**
     * Defaults, later replaced by configureSpacing according to screen size.
     */
    protected int gapX = 8;
    protected int gapY = 10;

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void releaseAllButtons() {
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                // A key that was down is released through onKeyEvent, so the listener hears it.
                setButtonState(this.buttons[i], 101);
            }
        }
    }

    private KeyButton findButtonAt(float x, float y) {
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                // Edges are inclusive and the first match in array order wins, so a point on an
                // edge shared by two keys goes to the earlier one.
                if (x >= this.buttons[i].getLeft() && x <= this.buttons[i].getLeft() + this.buttons[i].getWidth() && y >= this.buttons[i].getTop() && y <= this.buttons[i].getTop() + this.buttons[i].getHeight()) {
                    return this.buttons[i];
                }
            }
            return null;
        }
        return null;
    }

    private int getKeyboardHeight() {
        return this.context.getResources().getDimensionPixelSize(R.dimen.keyboard_height);
    }

    private void init(Context context) {
        this.context = context;
        setOnTouchListener(this);
        // createButtons and initLayout run from the View constructor, before a subclass's own
        // field initializers. createButtons also runs before configureSpacing, so it still sees
        // the default gaps of 8 and 10, while initLayout sees the final gaps.
        createButtons(context);
        setOnClickListener(this);
        configureSpacing(context);
        this.enabled = true;
        initLayout(context);
    }

    /**
     * Releases other, through onKeyEvent, when it differs from current; nothing happens when either
     * is null.
     */
    private void releaseIfDifferent(KeyButton current, KeyButton other) {
        if (other != null && current != null && other != current) {
            setButtonState(other, 101);
        }
    }

    private void setButtonState(KeyButton button, int state) {
        // Setting a key to the state it already has sends no event, so listeners never hear the
        // same change twice in a row.
        if (button != null && button.getState() != state) {
            button.setState(state);
            onKeyEvent(button);
        }
    }

    private void configureSpacing(Context context) {
        // The cast requires the view to be created with an Activity context; any other Context
        // throws ClassCastException here.
        if (NetUtil.isLargeScreen((Activity) context)) {
            this.gapX = 8;
            this.gapY = 10;
        } else {
            this.gapX = 3;
            this.gapY = 5;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onKeyEvent(KeyboardEvent event) {
        if (event.getState() == 101) {
            // performClick runs the OnClickListener (here this view's empty onClick) and
            // accessibility click handling on every release.
            performClick();
        }
        handleKeyEvent(event);
        if (this.listener != null) {
            this.listener.onKeyEvent(event);
        }
    }

    protected abstract void createButtons(Context context);

    protected abstract void initLayout(Context context);

    protected abstract void handleKeyEvent(KeyboardEvent keyEvent);

    public void destroy() {
        // The listener is cleared, and afterwards buttons is null, so onDraw and onTouch find no
        // keys and send no events.
        this.listener = null;
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                this.buttons[i].release();
                this.buttons[i] = null;
            }
        }
        this.buttons = null;
        this.activeButton = null;
        this.secondaryButton = null;
    }

    public void recycleButtons() {
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                // Unlike onDraw, there is no null check here, so every entry must be non-null.
                this.buttons[i].recycleBitmaps();
            }
        }
    }

    public void reloadButtons() {
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                this.buttons[i].reloadBitmaps();
            }
        }
    }

    public void setKeyboardEnabled(boolean isEnabled) {
        // While false, onTouch still consumes touches but changes no key.
        this.enabled = isEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                KeyButton currentButton = this.buttons[i];
                if (currentButton != null) {
                    currentButton.draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the smaller of the offered size and keyboard_height, forced exact: 800 offered
        // with a 300 dimension gives 300.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(heightMeasureSpec), getKeyboardHeight()), View.MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // More than two pointers, or a disabled keyboard, skips all handling but still returns
        // true, consuming the event.
        if (event.getPointerCount() <= 2 && this.enabled) {
            try {
                findButtonAt(event.getX(), event.getY());
                KeyButton touchedButton;
                // getAction keeps the pointer index bits, so ACTION_POINTER_2_DOWN and
                // ACTION_POINTER_2_UP match only the pointer at index 1. For those two actions the
                // hit test uses the second pointer's coordinates.
                if (event.getPointerCount() > 1 && (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_UP)) {
                    touchedButton = findButtonAt(event.getX(event.getPointerId(1)), event.getY(event.getPointerId(1)));
                } else {
                    touchedButton = findButtonAt(event.getX(), event.getY());
                }
                // A touch outside every key changes nothing, except on ACTION_UP, where every
                // pressed key is released.
                if (touchedButton == null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        releaseAllButtons();
                        invalidate();
                    }
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setButtonState(touchedButton, 100);
                        this.activeButton = touchedButton;
                        break;
                    // Releases the key under the lifting point and any tracked key that differs
                    // from it.
                    case MotionEvent.ACTION_UP:
                        setButtonState(touchedButton, 101);
                        releaseIfDifferent(touchedButton, this.activeButton);
                        releaseIfDifferent(touchedButton, this.secondaryButton);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With one pointer, sliding onto another key releases the old one and
                        // presses the new one.
                        if (event.getPointerCount() == 1) {
                            releaseIfDifferent(touchedButton, this.activeButton);
                            releaseIfDifferent(touchedButton, this.secondaryButton);
                            setButtonState(touchedButton, 100);
                            this.activeButton = touchedButton;
                        }
                        break;
                    // Matches only a pointer at index 0 going down: both tracked keys are released
                    // before the new key is pressed and becomes active.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        setButtonState(this.activeButton, 101);
                        setButtonState(this.secondaryButton, 101);
                        setButtonState(touchedButton, 100);
                        this.activeButton = touchedButton;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        setButtonState(touchedButton, 101);
                        releaseIfDifferent(touchedButton, this.activeButton);
                        break;
                    // A second finger releases the first finger's key, presses its own and records
                    // it as secondaryButton.
                    case MotionEvent.ACTION_POINTER_2_DOWN:
                        setButtonState(this.activeButton, 101);
                        setButtonState(touchedButton, 100);
                        this.secondaryButton = touchedButton;
                        break;
                    case MotionEvent.ACTION_POINTER_2_UP:
                        setButtonState(touchedButton, 101);
                        releaseIfDifferent(touchedButton, this.secondaryButton);
                        break;
                }
                // Redraws so each key shows its new state.
                invalidate();
            } catch (Exception e) {
                // Any failure releases every key, reporting each one that was down, so the drawn
                // state matches what was last reported.
                RemoteCallLogger.logException("RSAbstractKeyboard", e);
                releaseAllButtons();
                invalidate();
            }
        }
        return true;
    }

    public void setKeyEventListener(KeyboardListener callback) {
        this.listener = callback;
    }

    public RSAbstractKeyboard(Context context) {
        super(context);
        init(context);
    }

    public RSAbstractKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RSAbstractKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
