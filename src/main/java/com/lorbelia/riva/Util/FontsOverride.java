/*
 * Replaces the typeface held in Typeface's DEFAULT, MONOSPACE and SANS_SERIF static fields with
 * one font loaded from the app's assets, so text that falls back to those defaults draws with it.
 * Both public overloads do the same work. replaceFont writes each field by reflection, and it only
 * prints a stack trace when a field is absent or cannot be written.
 */
package com.lorbelia.riva.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont("DEFAULT", regular);
        replaceFont("MONOSPACE", regular);
        replaceFont("SANS_SERIF", regular);

    }
    private static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {

        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setDefaultFont(Activity context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont("DEFAULT", regular);
        replaceFont("MONOSPACE", regular);
        replaceFont("SANS_SERIF", regular);
    }
}
