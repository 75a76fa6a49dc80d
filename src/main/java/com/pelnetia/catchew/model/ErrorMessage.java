/*
 * Immutable pair of title and message strings, set once in the constructor and only read
 * afterwards; either may be null.
 */
package com.pelnetia.catchew.model;

/**
 * A title and a message waiting for the error dialog.
 */
public class ErrorMessage {
    private final String title;
    private final String message;

    public ErrorMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
