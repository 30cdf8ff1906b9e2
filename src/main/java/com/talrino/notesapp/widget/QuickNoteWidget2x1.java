/*
 * A widget provider that inherits all QuickNoteWidget behavior without changes.
 */
package com.talrino.notesapp.widget;

public class QuickNoteWidget2x1 extends QuickNoteWidget {
}
