/*
 * Stand-in for the ad service, which is not rebuilt here: showAd only logs that an ad would show.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import android.content.Context;
import android.util.Log;

public class AdManager {

    private static AdManager instance;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void showAd() {
        Log.d("AdManager", "showAd (stand-in: no ad service)");
    }
}
