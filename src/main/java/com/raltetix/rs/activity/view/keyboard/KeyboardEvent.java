package com.raltetix.rs.activity.view.keyboard;

/**
 * A key as the keyboards report it: its state (100 pressed, 101 released) and its key code.
 */
public interface KeyboardEvent {
    int getState();

    int getKeyCode();
}
