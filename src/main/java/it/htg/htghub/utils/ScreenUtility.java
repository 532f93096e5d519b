/*
 * Works out the default display's size in density-independent pixels once, in the constructor, by
 * dividing its pixel width and height by the activity's resource density; the getters only return
 * those stored values.
 */
package it.htg.htghub.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtility {

    public float getDpWidth() {
        return dpWidth;
    }

    public float getDpHeight() {
        return dpHeight;
    }

    private float dpWidth;
    private float dpHeight;
    private Activity activity;

    public ScreenUtility(Activity activity) {
        this.activity = activity;
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = activity.getResources().getDisplayMetrics().density;
        // For example, 1920 px high at density 3.0 gives 640 dp, and 1080 px wide at the same
        // density gives 360 dp.
        dpHeight = outMetrics.heightPixels / density;
        dpWidth  = outMetrics.widthPixels / density;
    }

}
