package com.raltetix.commons.input;

/**
 * You can listen for received touch or key event by implements {@link InputListener} for each available input source
 */
public interface InputSource {
    /**
     * Removes every registered listener. The callback given to the dispatcher is kept.
     */
    void clearListeners();

    void addListener(InputListener listener);
}
