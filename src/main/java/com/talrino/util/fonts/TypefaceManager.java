/*
 * Turns a font name into a Typeface. getPreferredTypeface reads the name from the "pref_font"
 * preference, falling back to "Sans", and hands it to getTypeface. getTypeface loads names ending
 * in .ttf from the assets "fonts" folder, maps three fixed names to built-in families and anything
 * else to the default. Asset fonts are cached by path, so each file is read once.
 */
package com.talrino.util.fonts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceManager {
    private static SharedPreferences preferences;

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface getPreferredTypeface(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getTypeface(context, preferences.getString("pref_font", "Sans"));
    }

    public static Typeface getTypeface(Context context, String fontName) {

        // Matching is case sensitive: "sans" gets Typeface.DEFAULT, while "Roboto.ttf" becomes the
        // asset path "fonts/Roboto.ttf".
        if (fontName.endsWith(".ttf")) {
            return loadAssetTypeface(context, "fonts/" + fontName);
        } else if (fontName.equals("Sans")) {
            return Typeface.SANS_SERIF;
        } else if (fontName.equals("Serif")) {
            return Typeface.SERIF;
        } else if (fontName.equals("Monospace")) {
            return Typeface.MONOSPACE;
        } else {
            return Typeface.DEFAULT;
        }
    }

    private static Typeface loadAssetTypeface(Context context, String filename) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(filename)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), filename);
                    typefaceCache.put(filename, typeface);
                } catch (Exception e) {
                    Log.e("Typefaces", "Could not get typeface '" + filename + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(filename);
        }
    }

}
