package com.talrino.notesapp.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.talrino.notesapp.R;

/**
 * PIN lock of the notes. The PIN is asked again once the app's screens were hidden.
 */
public class PinLock {

	/** set when the app's screens were hidden, cleared when the right PIN is entered */
	private static boolean pinRequested = false;

	public static boolean isPinRequested() {
		return pinRequested;
	}

	/** Asks for the PIN the next time a locked screen is created. */
	public static void requestPin() {
		pinRequested = true;
	}

	/**
	 * Asks for the PIN. The right PIN lets the user in, a wrong one asks again, and cancelling
	 * closes the screen.
	 */
	public static void showPinDialog(final Activity activity, final String title, final String pin) {
		final EditText pinField = new EditText(activity);
		pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

		new AlertDialog.Builder(activity).setTitle(title).setView(pinField).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (pin.equals(pinField.getText().toString())) {
							pinRequested = false;
						} else {
							Toast.makeText(activity, R.string.wrong_pin, Toast.LENGTH_SHORT).show();
							showPinDialog(activity, title, pin);
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

}
