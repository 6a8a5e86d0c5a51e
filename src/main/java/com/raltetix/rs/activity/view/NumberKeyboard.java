/*
 * Provides an on-screen numeric keypad as a RelativeLayout: twelve buttons in four rows of three
 * (1-2-3, 4-5-6, 7-8-9, then backspace, 0 and done) that edit a bound EditText in place. The
 * constructor runs init, which builds the keys with layoutKeysFitScreen; layoutKeysWide and
 * layoutKeysNarrow build the same grid with other sizes, and relayoutKeys recomputes the
 * fit-to-screen positions on buttons that already exist. Digit keys go through insertText and
 * backspace goes through deleteChar; both splice the text at the cursor and then clamp the new
 * cursor to the text length. The EditText must be supplied with setEditText before a key is
 * pressed, and the done key hands control to the current ManualConnActivity.
 */
package com.raltetix.rs.activity.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.resources.ResourceIds;

import com.raltetix.rs.activity.edit.ManualConnActivity;
import com.raltetix.rs.util.AppUtil;

/**
 * Keys are added without any RelativeLayout alignment rules, so each one is anchored at the
 * parent's top-left corner and its left and top margins act as absolute x and y offsets in pixels.
 */
public class NumberKeyboard
  extends RelativeLayout
{
  private final int rowCount = 5;
  private Button button0;
  private Button button1;
  private Button button2;
  private Button button3;
  private Button button4;
  private Button button5;
  private Button button6;
  private Button button7;
  private Button button8;
  private Button button9;
  private Button backspaceButton;
  private Button doneButton;
  private Paint paint;
  /**
   * Target of every key press; it stays null until setEditText is called, so key handlers must not
   * run before then.
   */
  private EditText editText;
  /**
   * Stored by init before any key is built, because every Button and every display-width lookup
   * goes through it.
   */
  private Context context;
  /**
   * Display width in pixels, read once in init.
   */
  private int screenWidth;
  private int keyHeight;
  
  /**
   * Two-argument constructor of the kind used when the view is inflated from XML; it builds the
   * full key grid straight away through init.
   */
  public NumberKeyboard(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  /**
   * Each digit handler passes exactly one character to insertText, which is what lets insertText
   * advance the cursor by a fixed 1.
   */
  private void inputFive()
  {
    insertText("5");
  }
  
  private void inputSix()
  {
    insertText("6");
  }
  
  private void inputSeven()
  {
    insertText("7");
  }
  
  private void inputEight()
  {
    insertText("8");
  }
  
  private void inputNine()
  {
    insertText("9");
  }
  
  /**
   * Backspace key target; all editing logic lives in deleteChar.
   */
  private void handleBackspace()
  {
    deleteChar();
  }
  
  /**
   * Done key target. It works only while AppUtil.activity holds a ManualConnActivity; any other
   * activity there makes the cast throw ClassCastException on the click.
   */
  private void confirmConnection()
  {
    ((ManualConnActivity)AppUtil.activity).onKeyboardDone();
  }
  
  /**
   * Mutates the button's existing layout params in place instead of creating new ones, so the
   * button must already carry margin-capable params, which every build method gives it through
   * RelativeLayout.LayoutParams. The right margin is 1 and the bottom margin is 0, so after a
   * relayout the first three rows lose the 25-pixel bottom margin the build methods gave them.
   */
  private void setButtonLayout(Button button, int leftMargin, int topMargin, int width)
  {
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
    layoutParams.width = width;
    layoutParams.setMargins(leftMargin, topMargin, 1, 0);
  }
  
  /**
   * Inserts at the selection start and replaces the whole text. Example: text "12" with the cursor
   * at 1 and input "5" gives "1" + "5" + "2" = "152", and the cursor moves to clampCursor(2) = 2,
   * just after the new digit.
   */
  private void insertText(String text)
  {
    int cursorPos = editText.getSelectionStart();
    String currentText = editText.getText().toString();
    String newText = currentText.substring(0, cursorPos) + text + currentText.substring(cursorPos);
    editText.setText(newText);
    // Setting the text resets the selection, so the cursor has to be placed again explicitly;
    // clamping keeps it within the new text length.
    editText.setSelection(clampCursor(cursorPos + 1));
  }
  
  /**
   * Converts density-independent pixels to whole pixels, rounding to the nearest value by adding
   * 0.5 before truncating. Example: at density 2.0, 52 dp gives 104.0 + 0.5 = 104.5, which becomes
   * 104; at density 1.5, 5 dp gives 7.5 + 0.5 = 8.
   */
  private int dpToPx(float dp)
  {
    float density = getResources().getDisplayMetrics().density;
    return (int)(dp * density + 0.5F);
  }
  
  /**
   * Caps only the upper end at the current text length. The lower end is left to the callers:
   * deleteChar returns before it could pass a value below 0.
   */
  private int clampCursor(int position)
  {
    int textLength = editText.getText().toString().length();
    return position > textLength ? textLength : position;
  }
  
  /**
   * Removes the one character just before the cursor. Example: text "152" with the cursor at 2
   * gives "1" + "2" = "12", and the cursor moves to 1.
   */
  private void deleteChar()
  {
    int cursorPos = editText.getSelectionStart();
    // With the cursor at the very start there is nothing before it to delete, and substring(0, -1)
    // would throw, so the text is left unchanged.
    if (cursorPos < 1) {
      return;
    }
    String currentText = editText.getText().toString();
    String newText = currentText.substring(0, cursorPos - 1) + currentText.substring(cursorPos);
    editText.setText(newText);
    editText.setSelection(clampCursor(cursorPos - 1));
  }
  
  /**
   * Splits the display width, minus a 20 dp total gutter, into three equal key widths, with
   * integer division dropping the remainder. Example: 1080 px at density 3.0 gives 20 dp = 60 px,
   * so (1080 - 60) / 3 = 340 px per key.
   */
  private int computeButtonWidth()
  {
    int screenWidthPx = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    return (screenWidthPx - dpToPx(20.0F)) / 3;
  }
  
  private void inputZero()
  {
    insertText("0");
  }
  
  private void inputOne()
  {
    insertText("1");
  }
  
  private void inputTwo()
  {
    insertText("2");
  }
  
  private void inputThree()
  {
    insertText("3");
  }
  
  private void inputFour()
  {
    insertText("4");
  }
  
  /**
   * Swaps the edit target; later presses edit the new field, and the previous field keeps whatever
   * text it has.
   */
  public void setEditText(EditText editText)
  {
    this.editText = editText;
  }
  
  /**
   * Acts on the buttons the most recent build method stored in the fields, done and backspace
   * included, so all twelve keys switch together.
   */
  public void setKeysEnabled(boolean enabled)
  {
    button0.setEnabled(enabled);
    button1.setEnabled(enabled);
    button2.setEnabled(enabled);
    button3.setEnabled(enabled);
    button4.setEnabled(enabled);
    button5.setEnabled(enabled);
    button6.setEnabled(enabled);
    button7.setEnabled(enabled);
    button8.setEnabled(enabled);
    button9.setEnabled(enabled);
    backspaceButton.setEnabled(enabled);
    doneButton.setEnabled(enabled);
  }
  
  /**
   * Builds the grid with WRAP_CONTENT keys, so each key's size comes from its background resource,
   * placed on a fixed 107 dp column step and 52 dp row step. Example at density 2.0: left offsets
   * 4, 218 and 432 px, and top offsets 10, 114, 218 and 322 px.
   */
  public void layoutKeysWide()
  {
    int topMargin1 = dpToPx(5.0F);
    int leftMargin1 = dpToPx(2.0F);
    int columnStep = dpToPx(107.0F);
    int rowHeight = dpToPx(52.0F);
    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The bottom margin of 25 and the right margin of 1 are raw pixels, not scaled by dpToPx; keys
    // in the last row use a bottom margin of 0 instead.
    params1.setMargins(leftMargin1, topMargin1, 1, 25);
    button1 = new Button(context);
    button1.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputOne();
      }
    });
    button1.setBackgroundResource(ResourceIds.DimenIds.numpad_1);
    button1.setLayoutParams(params1);
    addView(button1);
    // Each later column is the previous left offset plus one column step, so column positions grow
    // linearly from the first key.
    int leftMargin2 = leftMargin1 + columnStep;
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params2.setMargins(leftMargin2, topMargin1, 1, 25);
    button2 = new Button(context);
    button2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputTwo();
      }
    });
    button2.setBackgroundResource(ResourceIds.DimenIds.numpad_2);
    button2.setLayoutParams(params2);
    addView(button2);
    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params3.setMargins(leftMargin2 + columnStep, topMargin1, 1, 25);
    button3 = new Button(context);
    button3.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputThree();
      }
    });
    button3.setBackgroundResource(ResourceIds.DimenIds.numpad_3);
    button3.setLayoutParams(params3);
    addView(button3);
    // Each row starts one row step below the previous one, and the left offset restarts at the
    // same 2 dp for the first key of the row.
    int topMargin2 = topMargin1 + rowHeight;
    int leftMargin3 = dpToPx(2.0F);
    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params4.setMargins(leftMargin3, topMargin2, 1, 25);
    button4 = new Button(context);
    button4.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputFour();
      }
    });
    button4.setBackgroundResource(ResourceIds.DimenIds.numpad_4);
    button4.setLayoutParams(params4);
    addView(button4);
    int leftMargin4 = leftMargin3 + columnStep;
    RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params5.setMargins(leftMargin4, topMargin2, 1, 25);
    button5 = new Button(context);
    button5.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputFive();
      }
    });
    button5.setBackgroundResource(ResourceIds.DimenIds.numpad_5);
    button5.setLayoutParams(params5);
    addView(button5);
    RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params6.setMargins(leftMargin4 + columnStep, topMargin2, 1, 25);
    button6 = new Button(context);
    button6.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputSix();
      }
    });
    button6.setBackgroundResource(ResourceIds.DimenIds.numpad_6);
    button6.setLayoutParams(params6);
    addView(button6);
    int topMargin3 = topMargin2 + rowHeight;
    int leftMargin5 = dpToPx(2.0F);
    RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params7.setMargins(leftMargin5, topMargin3, 1, 25);
    button7 = new Button(context);
    button7.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputSeven();
      }
    });
    button7.setBackgroundResource(ResourceIds.DimenIds.numpad_7);
    button7.setLayoutParams(params7);
    addView(button7);
    int leftMargin6 = leftMargin5 + columnStep;
    RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params8.setMargins(leftMargin6, topMargin3, 1, 25);
    button8 = new Button(context);
    button8.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputEight();
      }
    });
    button8.setBackgroundResource(ResourceIds.DimenIds.numpad_8);
    button8.setLayoutParams(params8);
    addView(button8);
    RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params9.setMargins(leftMargin6 + columnStep, topMargin3, 1, 25);
    button9 = new Button(context);
    button9.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputNine();
      }
    });
    button9.setBackgroundResource(ResourceIds.DimenIds.numpad_9);
    button9.setLayoutParams(params9);
    addView(button9);
    int topMargin4 = topMargin3 + rowHeight;
    int leftMargin7 = dpToPx(2.0F);
    RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Bottom row of backspace, 0 and done, with the bottom margin dropped to 0.
    params10.setMargins(leftMargin7, topMargin4, 1, 0);
    backspaceButton = new Button(context);
    backspaceButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        handleBackspace();
      }
    });
    backspaceButton.setBackgroundResource(ResourceIds.DimenIds.numpad_backspace);
    backspaceButton.setLayoutParams(params10);
    addView(backspaceButton);
    int leftMargin8 = leftMargin7 + columnStep;
    RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params11.setMargins(leftMargin8, topMargin4, 1, 0);
    button0 = new Button(context);
    button0.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputZero();
      }
    });
    button0.setBackgroundResource(ResourceIds.DimenIds.numpad_0);
    button0.setLayoutParams(params11);
    addView(button0);
    RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params12.setMargins(leftMargin8 + columnStep, topMargin4, 1, 0);
    doneButton = new Button(context);
    doneButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        confirmConnection();
      }
    });
    doneButton.setBackgroundResource(ResourceIds.DimenIds.numpad_done);
    doneButton.setLayoutParams(params12);
    addView(doneButton);
  }
  
  /**
   * Lets the base class measure the children and compute a height first, then replaces the
   * measured width with the full display width in pixels, whatever width the parent offered; the
   * height from the base pass is kept.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int screenWidthPx = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    setMeasuredDimension(screenWidthPx, getMeasuredHeight());
  }
  
  /**
   * Only defers to the base class; the keypad does nothing extra when window visibility changes.
   */
  @Override
  protected void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
  }
  
  /**
   * Builds the grid with a fixed 185-pixel key width and a 195-pixel column step, both raw pixels,
   * while the left offset, top offset and row step are scaled from dp. Example at density 2.0:
   * left offsets 16, 211 and 406 px, so the third key ends at 591 px whatever the screen width.
   */
  public void layoutKeysNarrow()
  {
    int topMargin1 = dpToPx(5.0F);
    int leftMargin1 = dpToPx(8.0F);
    int rowHeight = dpToPx(52.0F);
    // A 195-pixel step against 185-pixel keys leaves a 10-pixel gap between columns.
    int columnStep = 195;
    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params1.setMargins(leftMargin1, topMargin1, 1, 25);
    button1 = new Button(context);
    button1.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputOne();
      }
    });
    button1.setBackgroundResource(ResourceIds.DimenIds.numpad_1);
    button1.setLayoutParams(params1);
    addView(button1);
    int leftMargin2 = leftMargin1 + columnStep;
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params2.setMargins(leftMargin2, topMargin1, 1, 25);
    button2 = new Button(context);
    button2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputTwo();
      }
    });
    button2.setBackgroundResource(ResourceIds.DimenIds.numpad_2);
    button2.setLayoutParams(params2);
    addView(button2);
    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params3.setMargins(leftMargin2 + columnStep, topMargin1, 1, 25);
    button3 = new Button(context);
    button3.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputThree();
      }
    });
    button3.setBackgroundResource(ResourceIds.DimenIds.numpad_3);
    button3.setLayoutParams(params3);
    addView(button3);
    int topMargin2 = topMargin1 + rowHeight;
    int leftMargin3 = dpToPx(8.0F);
    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params4.setMargins(leftMargin3, topMargin2, 1, 25);
    button4 = new Button(context);
    button4.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputFour();
      }
    });
    button4.setBackgroundResource(ResourceIds.DimenIds.numpad_4);
    button4.setLayoutParams(params4);
    addView(button4);
    int leftMargin4 = leftMargin3 + columnStep;
    RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params5.setMargins(leftMargin4, topMargin2, 1, 25);
    button5 = new Button(context);
    button5.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputFive();
      }
    });
    button5.setBackgroundResource(ResourceIds.DimenIds.numpad_5);
    button5.setLayoutParams(params5);
    addView(button5);
    RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params6.setMargins(leftMargin4 + columnStep, topMargin2, 1, 25);
    button6 = new Button(context);
    button6.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputSix();
      }
    });
    button6.setBackgroundResource(ResourceIds.DimenIds.numpad_6);
    button6.setLayoutParams(params6);
    addView(button6);
    int topMargin3 = topMargin2 + rowHeight;
    int leftMargin5 = dpToPx(8.0F);
    RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params7.setMargins(leftMargin5, topMargin3, 1, 25);
    button7 = new Button(context);
    button7.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputSeven();
      }
    });
    button7.setBackgroundResource(ResourceIds.DimenIds.numpad_7);
    button7.setLayoutParams(params7);
    addView(button7);
    int leftMargin6 = leftMargin5 + columnStep;
    RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params8.setMargins(leftMargin6, topMargin3, 1, 25);
    button8 = new Button(context);
    button8.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputEight();
      }
    });
    button8.setBackgroundResource(ResourceIds.DimenIds.numpad_8);
    button8.setLayoutParams(params8);
    addView(button8);
    RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params9.setMargins(leftMargin6 + columnStep, topMargin3, 1, 25);
    button9 = new Button(context);
    button9.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputNine();
      }
    });
    button9.setBackgroundResource(ResourceIds.DimenIds.numpad_9);
    button9.setLayoutParams(params9);
    addView(button9);
    int topMargin4 = topMargin3 + rowHeight;
    int leftMargin7 = dpToPx(8.0F);
    RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params10.setMargins(leftMargin7, topMargin4, 1, 0);
    backspaceButton = new Button(context);
    backspaceButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        handleBackspace();
      }
    });
    backspaceButton.setBackgroundResource(ResourceIds.DimenIds.numpad_backspace);
    backspaceButton.setLayoutParams(params10);
    addView(backspaceButton);
    int leftMargin8 = leftMargin7 + columnStep;
    RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params11.setMargins(leftMargin8, topMargin4, 1, 0);
    button0 = new Button(context);
    button0.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputZero();
      }
    });
    button0.setBackgroundResource(ResourceIds.DimenIds.numpad_0);
    button0.setLayoutParams(params11);
    addView(button0);
    RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(185, LayoutParams.WRAP_CONTENT);
    params12.setMargins(leftMargin8 + columnStep, topMargin4, 1, 0);
    doneButton = new Button(context);
    doneButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        confirmConnection();
      }
    });
    doneButton.setBackgroundResource(ResourceIds.DimenIds.numpad_done);
    doneButton.setLayoutParams(params12);
    addView(doneButton);
  }
  
  /**
   * Default build: the key widths follow the display width. Example at 1080 px and density 3.0:
   * keyWidth is 340, the step is 340 + 15 = 355, so the left offsets are 15, 370 and 725, and the
   * third key ends at 1065, leaving 15 px (5 dp) on the right, matching the 5 dp margin on the
   * left.
   */
  public void layoutKeysFitScreen()
  {
    int leftMargin1 = dpToPx(5.0F);
    int topMargin1 = dpToPx(5.0F);
    int keyWidth = computeButtonWidth();
    // A 5 dp gap between keys. Together with the 5 dp left margin and the 5 dp left free on the
    // right, this makes up the 20 dp that computeButtonWidth subtracts: 5 + 5 + 5 + 5 dp.
    int columnStep = keyWidth + dpToPx(5.0F);
    int rowHeight = dpToPx(52.0F);
    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params1.setMargins(leftMargin1, topMargin1, 1, 25);
    button1 = new Button(context);
    button1.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputOne();
      }
    });
    button1.setBackgroundResource(ResourceIds.DimenIds.numpad_1);
    button1.setLayoutParams(params1);
    addView(button1);
    int leftMargin2 = leftMargin1 + columnStep;
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params2.setMargins(leftMargin2, topMargin1, 1, 25);
    button2 = new Button(context);
    button2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputTwo();
      }
    });
    button2.setBackgroundResource(ResourceIds.DimenIds.numpad_2);
    button2.setLayoutParams(params2);
    addView(button2);
    int leftMargin3 = leftMargin2 + columnStep;
    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params3.setMargins(leftMargin3, topMargin1, 1, 25);
    button3 = new Button(context);
    button3.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputThree();
      }
    });
    button3.setBackgroundResource(ResourceIds.DimenIds.numpad_3);
    button3.setLayoutParams(params3);
    addView(button3);
    // In this build the three left offsets are computed once and reused for every row, so the
    // columns line up by construction.
    int topMargin2 = topMargin1 + rowHeight;
    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params4.setMargins(leftMargin1, topMargin2, 1, 25);
    button4 = new Button(context);
    button4.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputFour();
      }
    });
    button4.setBackgroundResource(ResourceIds.DimenIds.numpad_4);
    button4.setLayoutParams(params4);
    addView(button4);
    RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params5.setMargins(leftMargin2, topMargin2, 1, 25);
    button5 = new Button(context);
    button5.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputFive();
      }
    });
    button5.setBackgroundResource(ResourceIds.DimenIds.numpad_5);
    button5.setLayoutParams(params5);
    addView(button5);
    RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params6.setMargins(leftMargin3, topMargin2, 1, 25);
    button6 = new Button(context);
    button6.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputSix();
      }
    });
    button6.setBackgroundResource(ResourceIds.DimenIds.numpad_6);
    button6.setLayoutParams(params6);
    addView(button6);
    int topMargin3 = topMargin2 + rowHeight;
    RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params7.setMargins(leftMargin1, topMargin3, 1, 25);
    button7 = new Button(context);
    button7.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputSeven();
      }
    });
    button7.setBackgroundResource(ResourceIds.DimenIds.numpad_7);
    button7.setLayoutParams(params7);
    addView(button7);
    RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params8.setMargins(leftMargin2, topMargin3, 1, 25);
    button8 = new Button(context);
    button8.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputEight();
      }
    });
    button8.setBackgroundResource(ResourceIds.DimenIds.numpad_8);
    button8.setLayoutParams(params8);
    addView(button8);
    RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params9.setMargins(leftMargin3, topMargin3, 1, 25);
    button9 = new Button(context);
    button9.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputNine();
      }
    });
    button9.setBackgroundResource(ResourceIds.DimenIds.numpad_9);
    button9.setLayoutParams(params9);
    addView(button9);
    // The bottom row reuses the same three columns with a bottom margin of 0.
    int topMargin4 = topMargin3 + rowHeight;
    RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params10.setMargins(leftMargin1, topMargin4, 1, 0);
    backspaceButton = new Button(context);
    backspaceButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        handleBackspace();
      }
    });
    backspaceButton.setBackgroundResource(ResourceIds.DimenIds.numpad_backspace);
    backspaceButton.setLayoutParams(params10);
    addView(backspaceButton);
    RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params11.setMargins(leftMargin2, topMargin4, 1, 0);
    button0 = new Button(context);
    button0.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputZero();
      }
    });
    button0.setBackgroundResource(ResourceIds.DimenIds.numpad_0);
    button0.setLayoutParams(params11);
    addView(button0);
    RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT);
    params12.setMargins(leftMargin3, topMargin4, 1, 0);
    doneButton = new Button(context);
    doneButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        confirmConnection();
      }
    });
    doneButton.setBackgroundResource(ResourceIds.DimenIds.numpad_done);
    doneButton.setLayoutParams(params12);
    addView(doneButton);
  }
  
  /**
   * Repeats the layoutKeysFitScreen arithmetic on the existing buttons instead of creating new
   * ones, so the keys follow a display width that has changed, for example after rotation. A build
   * method must have run first, as init ensures, or the button fields are null.
   */
  public void relayoutKeys(Configuration config)
  {
    int leftMargin1 = dpToPx(5.0F);
    int topMargin1 = dpToPx(5.0F);
    int keyWidth = computeButtonWidth();
    int columnStep = keyWidth + dpToPx(5.0F);
    int rowHeight = dpToPx(52.0F);
    // Positions and width are assigned in the same row-major order as the build, with backspace, 0
    // and done in the last row.
    setButtonLayout(button1, leftMargin1, topMargin1, keyWidth);
    int leftMargin2 = leftMargin1 + columnStep;
    setButtonLayout(button2, leftMargin2, topMargin1, keyWidth);
    int leftMargin3 = leftMargin2 + columnStep;
    setButtonLayout(button3, leftMargin3, topMargin1, keyWidth);
    int topMargin2 = topMargin1 + rowHeight;
    setButtonLayout(button4, leftMargin1, topMargin2, keyWidth);
    setButtonLayout(button5, leftMargin2, topMargin2, keyWidth);
    setButtonLayout(button6, leftMargin3, topMargin2, keyWidth);
    int topMargin3 = topMargin2 + rowHeight;
    setButtonLayout(button7, leftMargin1, topMargin3, keyWidth);
    setButtonLayout(button8, leftMargin2, topMargin3, keyWidth);
    setButtonLayout(button9, leftMargin3, topMargin3, keyWidth);
    int topMargin4 = topMargin3 + rowHeight;
    setButtonLayout(backspaceButton, leftMargin1, topMargin4, keyWidth);
    setButtonLayout(button0, leftMargin2, topMargin4, keyWidth);
    setButtonLayout(doneButton, leftMargin3, topMargin4, keyWidth);
  }
  
  /**
   * Called from the constructor; each call also runs layoutKeysFitScreen, which creates twelve new
   * buttons, adds them to this view and points the fields at them.
   */
  public void init(Context ctx)
  {
    // Writes the system sound-effects setting to 1 every time a keyboard is built, where the app
    // may write system settings (without that grant the write throws). This changes a device-wide
    // value, not only this view's behaviour.
    if (Settings.System.canWrite(ctx))
      Settings.System.putInt(ctx.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
    // Must come before the display lookup and the key build below, both of which go through this
    // context.
    context = ctx;
    int screenWidthPx = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    screenWidth = screenWidthPx;
    paint = new Paint();
    paint.setAntiAlias(true);
    // Fit-to-screen is the layout every keypad starts with; the other build methods are available
    // to callers separately.
    layoutKeysFitScreen();
  }
}
