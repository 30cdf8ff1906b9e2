package com.talrino.notesapp.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.talrino.notesapp.lock.PinLock;

/**
 * Requests the PIN again once the app's screens are hidden.
 */
public class PinLockCallbacks implements ComponentCallbacks2 {

	@Override
	public void onTrimMemory(int level) {
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			PinLock.requestPin();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}

}
