/*
 * A widget provider that inherits all QuickNoteWidget behavior without changes.
 */
package com.talrino.notesapp.widget;

public class QuickNoteWidgetMedium extends QuickNoteWidget {
}
