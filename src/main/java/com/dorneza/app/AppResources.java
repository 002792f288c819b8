/*
 * Loads four Roboto typefaces from the app assets into public static fields that other code reads
 * directly; initTypeFaces has to run once with a Context before those fields are used.
 */
package com.dorneza.app;

import android.content.Context;
import android.graphics.Typeface;

import com.dorneza.app.development.Loger;

public class AppResources {
    private static final String TAG = AppResources.class.getSimpleName();

    public static Typeface typeFaceRobotoBold;
    public static Typeface typeFaceRobotoLight;
    public static Typeface typeFaceRobotoMedium;
    public static Typeface typeFaceRobotoRegular;

    /**
     * Loads the Roboto typefaces from the assets.
     */
    public static void initTypeFaces( Context context ) {
        // Assets load in this order; if one fails, the ones before it stay set, the failing one
        // and the rest stay null, and the error is only logged.
        try {
            typeFaceRobotoBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
            typeFaceRobotoLight = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
            typeFaceRobotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
            typeFaceRobotoRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            Loger.e(TAG, "Could not get typeface: "+ e.getMessage());
            e.printStackTrace();
        }
    }
}
