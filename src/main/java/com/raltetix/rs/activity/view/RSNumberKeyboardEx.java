/*
 * Twelve-key numeric pad like RSNumberKeyboard, but laid out with gaps: gapY, inherited from
 * RSAbstractKeyboard, serves as the outer margin and gapX as the spacing between keys. Each key
 * gets the same overlay image for its normal and pressed states, so the two states differ only in
 * the background images, and no insets are set. Editing works the same way: digits are inserted at
 * the cursor, key 10 deletes the character before it and key 11 changes nothing.
 */
package com.raltetix.rs.activity.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import app.resources.ResourceIds;

import com.raltetix.rs.activity.view.keyboard.KeyButton;
import com.raltetix.rs.activity.view.keyboard.KeyboardEvent;
import com.raltetix.rs.activity.view.keyboard.RSAbstractKeyboard;
import com.raltetix.rs.util.RemoteCallLogger;

public class RSNumberKeyboardEx extends RSAbstractKeyboard {
  /**
   * Same log tag as RSNumberKeyboard, so log lines from both classes appear under one name.
   */
  private final String tag = "RSNumberKeyboard";
  private final int keyCount = 12;

  private EditText targetEditText = null;

  public void setEditText(EditText editText) {
    this.targetEditText = editText;

  }

  public RSNumberKeyboardEx(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public RSNumberKeyboardEx(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RSNumberKeyboardEx(Context context) {
    super(context);
  }

  @Override
  protected void createButtons(Context context) {
    RemoteCallLogger.info(tag, "createButton");
    buttons = new KeyButton[keyCount];
    final String pkgName = context.getPackageName();
    // key evt 에서 넘어온 값과 매치 시킨다.
    for (int i = 0; i < 10; i++) {
      buttons[i] = new KeyButton();
      buttons[i].loadSelectedBitmap(getResources(),
          getResources().getIdentifier("board_click_bg", "drawable", pkgName));
      buttons[i].loadNormalBitmap(getResources(),
          getResources().getIdentifier("board_d_bg", "drawable", pkgName));
      buttons[i].setSelectedOverlay(BitmapFactory.decodeResource(getResources(),
          getResources().getIdentifier("board_d_0" + i, "drawable", pkgName)));
      buttons[i].setOverlay(BitmapFactory.decodeResource(getResources(),
          getResources().getIdentifier("board_d_0" + i, "drawable", pkgName)));
      buttons[i].setState(101);
      buttons[i].setKeyCode(i);
    }

    buttons[10] = new KeyButton();
    buttons[10].loadSelectedBitmap(getResources(),
        getResources().getIdentifier("board_click_bg", "drawable", pkgName));
    buttons[10].loadNormalBitmap(getResources(),
        getResources().getIdentifier("board_d_bg", "drawable", pkgName));
    buttons[10].setSelectedOverlay(
        BitmapFactory.decodeResource(getResources(), ResourceIds.DimenIds.deleteKeyNormal));

    buttons[10].setOverlay(BitmapFactory.decodeResource(getResources(), ResourceIds.DimenIds.deleteKeyNormal));
    buttons[10].setState(101);
    buttons[10].setKeyCode(10);

    buttons[11] = new KeyButton();
    buttons[11].loadSelectedBitmap(getResources(),
        getResources().getIdentifier("board_click_bg", "drawable", pkgName));
    buttons[11].loadNormalBitmap(getResources(),
        getResources().getIdentifier("board_d_bg", "drawable", pkgName));
    buttons[11].setSelectedOverlay(
        BitmapFactory.decodeResource(getResources(), ResourceIds.DimenIds.bottomRightKeyNormal));
    buttons[11].setOverlay(BitmapFactory.decodeResource(getResources(), ResourceIds.DimenIds.bottomRightKeyNormal));
    buttons[11].setState(101);
    buttons[11].setKeyCode(11);
  }

  @Override public void destroy() {
    RemoteCallLogger.info(tag, "destroy");
    super.destroy();
    // Detaches the field after the superclass teardown; later key presses then hit the null
    // guards.
    this.targetEditText = null;
  }

  @Override
  protected void initLayout(Context context) {
    RemoteCallLogger.info(tag, "initialized");
    this.flags = 330;
    this.mode = 440;
  }

  @Override
  protected void handleKeyEvent(KeyboardEvent evt) {
    // Only state-101 events edit text; key 11 is drawn but ignored here.
    if (evt.getState() == 101) {
      if (evt.getKeyCode() >= 0 && evt.getKeyCode() <= 9) {
        insertText(String.valueOf(evt.getKeyCode()));
      } else if (evt.getKeyCode() == 10) {
        deleteChar();
      }
    }
  }

  /**
   * Inserts the digit at the selection start and moves the cursor one place past it; setText
   * resets the selection, hence the setSelection call.
   */
  private void insertText(String code) {
    if (targetEditText == null) {
      return;
    }

    int cursor = targetEditText.getSelectionStart();
    String org = targetEditText.getText().toString();
    String leftStr = org.substring(0, cursor);
    String rightStr = org.substring(cursor);
    String updated = leftStr + code + rightStr;
    targetEditText.setText(updated);
    // 변경한후에 버튼의 마지막으로 커서를 자동이동한다.
    targetEditText.setSelection(clampSelection(cursor + 1));
  }

  private int clampSelection(int cursor) {
    if (targetEditText == null) {
      return 0;
    }

    int len = targetEditText.getText().toString().length();

    return cursor > len ? len : cursor;
  }

  /**
   * Deletes the character before the cursor and moves the cursor back one place; nothing happens
   * at position 0 or when no field is set.
   */
  private void deleteChar() {
    if (targetEditText == null) {
      return;
    }

    int cursor = targetEditText.getSelectionStart();

    if (cursor < 1) {
      return;
    }

    String org = targetEditText.getText().toString();
    String leftStr = org.substring(0, cursor - 1);
    String rightStr = org.substring(cursor);
    String updated = leftStr + rightStr;

    targetEditText.setText(updated);
    targetEditText.setSelection(clampSelection(cursor - 1));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Logs through android.util.Log directly rather than RemoteCallLogger.
    Log.i(tag, "onLayout : changed(" + changed + "), left(" + left + "), top(" + top
        + "), right(" + right + "), bottom(" + bottom + ")");


    // Across, gapY is counted twice as the outer margin and gapX twice between three columns;
    // down, gapY twice and gapX three times between four rows. With width 320, height 440, gapY 10
    // and gapX 5: keyWidth = (320 - 20 - 10) / 3 = 96 and keyHeight = (440 - 20 - 15) / 4 = 101.
    int keyWidth = (right - left - gapY * 2 - gapX * 2) / 3;
    int keyHeight = (bottom - top - gapY * 2 - gapX * 3) / (keyCount / 3);

    layoutButtons(keyWidth, keyHeight);
  }

  /**
   * Each key sits at gapY plus its column or row times the key size plus one gapX per earlier
   * column or row. With the numbers above, loop value i = 5 (key 6) is column 2, row 1, so left =
   * 10 + 2*96 + 2*5 = 212 and top = 10 + 101 + 5 = 116. The bottom row starts at 10 + 3*101 + 3*5
   * = 328 and holds delete, 0 and key 11.
   */
  private void layoutButtons(float keyWidth, float keyHeight) {
    if (buttons == null) {
      return;
    }

    for (int i = 0; i < keyCount - 3; i++) {
      buttons[i + 1].setLeft(gapY + (i % 3) * keyWidth + ((i % 3) * gapX));
      buttons[i + 1].setTop(gapY + (i / 3) * keyHeight + ((i / 3) * gapX));
      buttons[i + 1].setWidth(keyWidth);
      buttons[i + 1].setHeight(keyHeight);
      buttons[i + 1].reloadBitmaps();
    }

    buttons[10].setLeft(gapY + 0);
    buttons[10].setTop(gapY + ((keyCount - 3) / 3) * keyHeight + (3 * gapX));
    buttons[10].setWidth(keyWidth);
    buttons[10].setHeight(keyHeight);
    buttons[10].reloadBitmaps();

    buttons[0].setLeft(gapY + 1 * keyWidth + (1 * gapX));
    buttons[0].setTop(gapY + ((keyCount - 3) / 3) * keyHeight + (3 * gapX));
    buttons[0].setWidth(keyWidth);
    buttons[0].setHeight(keyHeight);
    buttons[0].reloadBitmaps();

    buttons[11].setLeft(gapY + 2 * keyWidth + (2 * gapX));
    buttons[11].setTop(gapY + ((keyCount - 3) / 3) * keyHeight + (3 * gapX));
    buttons[11].setWidth(keyWidth);
    buttons[11].setHeight(keyHeight);
    buttons[11].reloadBitmaps();
  }
}
