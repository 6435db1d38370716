package com.cyvenia.mintegrate.chipandpin.driver.event;

/**
 * MessageEvent -- Represents an event holding a message.
 */
public class MessageEvent {

    /**
     * The text is plain data with no formatting applied.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
