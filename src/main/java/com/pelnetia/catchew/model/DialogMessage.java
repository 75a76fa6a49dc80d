/*
 * Subclass of ErrorMessage that adds nothing, so code can tell the two kinds apart by type.
 */
package com.pelnetia.catchew.model;

/**
 * A title and a message waiting for the top screen's dialog.
 */
public class DialogMessage extends ErrorMessage {
    public DialogMessage(String title, String message) {
        super(title, message);
    }
}
