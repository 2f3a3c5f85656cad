/*
 * Turns a resource name and type into its id in the running app's package, for example ("layout",
 * "main").
 */
package com.calvemex.gameshell;

import android.content.Context;

/**
 * Looks resources up by name, so the shell needs no R class of the app's package.
 */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
