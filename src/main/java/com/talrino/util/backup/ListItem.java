/*
 * Pairs display text with an int value; toString returns the text for list display.
 */
package com.talrino.util.backup;

public class ListItem {
    public String text;
    public int value;

    public ListItem(String text, Integer backgroundResourceId) {
        this.text = text;
        value = backgroundResourceId;
    }

    public String toString() {
        return text;
    }
}
