/*
 * Receives each key state change a keyboard reports.
 */
package com.raltetix.rs.activity.view.keyboard;

public interface KeyboardListener {
    void onKeyEvent(KeyboardEvent keyEvent);
}
