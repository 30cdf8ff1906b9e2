package com.talrino.notesapp;

/**
 * The configure screen of every note widget size, and of an existing note's style.
 */
public class QuickNoteWidgetConfigure extends WidgetConfigActivity {
}
