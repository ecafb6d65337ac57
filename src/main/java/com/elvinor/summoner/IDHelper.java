package com.elvinor.summoner;

import android.content.Context;

/** Looks up the id of a resource by name in the app's own package. */
public class IDHelper {

    public static int getDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getString(Context context, String name) {
        return getId(context, name, "string");
    }

    /**
     * Gives 0 when the app's package has no resource of that name and type.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
