/*
 * Implements a twelve-key numeric pad on top of RSAbstractKeyboard. createButtons makes the key
 * objects with their images, onLayout sizes them into a grid of three columns by four rows, and
 * handleKeyEvent turns key presses into edits of the attached EditText. Keys 1 to 9 fill the top
 * three rows, and the bottom row holds delete, 0 and a twelfth key. Nothing is edited until
 * setEditText has supplied a field, and destroy detaches it again.
 */
package com.raltetix.rs.activity.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.EditText;

import app.resources.ResourceIds;

import com.raltetix.rs.activity.view.keyboard.KeyButton;
import com.raltetix.rs.activity.view.keyboard.KeyboardEvent;
import com.raltetix.rs.activity.view.keyboard.RSAbstractKeyboard;
import com.raltetix.rs.util.RemoteCallLogger;

public class RSNumberKeyboard extends RSAbstractKeyboard {
    private final String tag = "RSNumberKeyboard";

    /**
     * Three columns and twelve keys give four rows; onLayout and layoutButtons derive the grid
     * from these two values, while createButtons fills exactly indices 0 to 11.
     */
    private final int columnCount = 3;
    private final int keyCount = 12;

    private EditText targetEditText = null;

    /**
     * Sets the field that key presses edit; passing null makes later key presses do nothing.
     */
    public void setEditText(EditText editText) {
        this.targetEditText = editText;

    }

    public RSNumberKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RSNumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RSNumberKeyboard(Context context) {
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
                                          getResources().getIdentifier("board_click_bg",
                                                                       "drawable",
                                                                       pkgName));
            buttons[i].loadNormalBitmap(getResources(),
                                        getResources().getIdentifier("board_d_bg",
                                                                     "drawable",
                                                                     pkgName));

            buttons[i].setSelectedOverlay(BitmapFactory.decodeResource(getResources(),
                                                                       getResources().getIdentifier("board_click_0"
                                                                                                            + i,
                                                                                                    "drawable",
                                                                                                    pkgName)));
            buttons[i].setOverlay(BitmapFactory.decodeResource(getResources(),
                                                               getResources().getIdentifier("board_d_0"
                                                                                                    + i,
                                                                                            "drawable",
                                                                                            pkgName)));
            // Every key starts with state 101, the same value handleKeyEvent checks before acting.
            buttons[i].setState(101);
            buttons[i].setKeyCode(i);
            buttons[i].setInsets(3);
        }

        buttons[10] = new KeyButton();
        buttons[10].loadSelectedBitmap(getResources(),
                                       getResources().getIdentifier("board_click_bg",
                                                                    "drawable",
                                                                    pkgName));
        buttons[10].loadNormalBitmap(getResources(),
                                     getResources().getIdentifier("board_d_bg",
                                                                  "drawable",
                                                                  pkgName));
        buttons[10].setSelectedOverlay(BitmapFactory.decodeResource(getResources(),
                                                                    ResourceIds.DimenIds.deleteKeySelected));
        buttons[10].setOverlay(BitmapFactory.decodeResource(getResources(),
                                                            ResourceIds.DimenIds.deleteKeyNormal));
        buttons[10].setState(101);
        buttons[10].setKeyCode(10);
        buttons[10].setInsets(3);

        buttons[11] = new KeyButton();
        buttons[11].loadSelectedBitmap(getResources(),
                                       getResources().getIdentifier("board_click_bg",
                                                                    "drawable",
                                                                    pkgName));
        buttons[11].loadNormalBitmap(getResources(),
                                     getResources().getIdentifier("board_d_bg",
                                                                  "drawable",
                                                                  pkgName));
        buttons[11].setSelectedOverlay(BitmapFactory.decodeResource(getResources(),
                                                                    ResourceIds.DimenIds.bottomRightKeySelected));
        buttons[11].setOverlay(BitmapFactory.decodeResource(getResources(),
                                                            ResourceIds.DimenIds.bottomRightKeyNormal));
        buttons[11].setState(101);
        buttons[11].setKeyCode(11);
        buttons[11].setInsets(3);
    }

    @Override
    public void destroy() {
        RemoteCallLogger.info(tag, "destroy");
        super.destroy();
        // Cleared after the superclass teardown so the keyboard no longer holds the field; any
        // later key press hits the null guards and does nothing.
        this.targetEditText = null;
    }

    @Override
    protected void initLayout(Context context){
        RemoteCallLogger.info(tag, "initialized");
        // Assigns the inherited flags and mode fields; key positions are set later in onLayout.
        this.flags = 330;
        this.mode = 440;
    }

    @Override
    protected void handleKeyEvent(KeyboardEvent evt) {
        // Only events with state 101 are handled; key 11 matches neither branch, so pressing it
        // changes no text.
        if (evt.getState() == 101) {
            if (evt.getKeyCode() >= 0 && evt.getKeyCode() <= 9) {
                insertText(String.valueOf(evt.getKeyCode()));
            } else if (evt.getKeyCode() == 10) {
                deleteChar();
            }
        }
    }

    /**
     * Inserts at the selection start and leaves the text after it in place: "123" with the cursor
     * at 1 and code "9" becomes "1923" with the cursor at 2. setText replaces the whole content
     * and resets the selection, which is why the cursor is set again afterwards.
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

    /**
     * Caps a position at the current text length, so 5 with text "123" gives 3; with no field it
     * returns 0.
     */
    private int clampSelection(int cursor) {
        if (targetEditText == null) {
            return 0;
        }

        int len = targetEditText.getText()
                                .toString()
                                .length();

        return cursor > len
                ? len
                : cursor;
    }

    /**
     * Removes the character just before the cursor: "1923" with the cursor at 2 becomes "123" with
     * the cursor at 1. At position 0 there is nothing before the cursor, so it returns early.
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
        RemoteCallLogger.info(
                tag, "onLayout : changed(" + changed + "), left(" + left + "), top(" + top
                        + "), right(" + right + "), bottom(" + bottom + ")");

        int keyWidth = (right - left) / columnCount;
        int keyHeight = (bottom - top) / (keyCount / columnCount);

        layoutButtons(keyWidth, keyHeight);
    }

    /**
     * Returns early if createButtons has not filled the array yet. Positions are relative to the
     * keyboard: the loop places keys 1 to 9 left to right and top to bottom, with loop value i
     * going to column i % 3 and row i / 3 (integer division), so i = 4 (key 5) lands at column 1,
     * row 1, which is (100, 100) with 100-pixel keys. The bottom row, row 3, then holds delete, 0
     * and key 11 from left to right.
     */
    private void layoutButtons(float keyWidth, float keyHeight) {
        if (buttons == null) {
            return;
        }

        for (int i = 0; i < keyCount - 3; i++) {
            buttons[i + 1].setLeft((i % columnCount) * keyWidth);
            buttons[i + 1].setTop(i / columnCount * keyHeight);
            buttons[i + 1].setWidth(keyWidth);
            buttons[i + 1].setHeight(keyHeight);
            buttons[i + 1].reloadBitmaps();
        }

        buttons[10].setLeft(0);
        buttons[10].setTop((keyCount - 3) / columnCount * keyHeight);
        buttons[10].setWidth(keyWidth);
        buttons[10].setHeight(keyHeight);
        buttons[10].reloadBitmaps();

        buttons[0].setLeft(1 * keyWidth);
        buttons[0].setTop((keyCount - 3) / columnCount * keyHeight);
        buttons[0].setWidth(keyWidth);
        buttons[0].setHeight(keyHeight);
        buttons[0].reloadBitmaps();

        buttons[11].setLeft(2 * keyWidth);
        buttons[11].setTop((keyCount - 3) / columnCount * keyHeight);
        buttons[11].setWidth(keyWidth);
        buttons[11].setHeight(keyHeight);
        buttons[11].reloadBitmaps();
    }

}
