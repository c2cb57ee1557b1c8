/*
 * Loads fonts/roboto.medium.ttf from assets on the first call and caches it in a static field, so
 * every later caller gets the same Typeface.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import android.content.Context;
import android.graphics.Typeface;

public class ProximaTypeface {

    public static Typeface instance;

    public static Typeface getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = Typeface.createFromAsset(context.getAssets(), "fonts/roboto.medium.ttf");
            return instance;
        }
    }
}
