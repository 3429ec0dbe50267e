/*
 * Reads typed resource values by name. Each getter resolves the identifier through getIdentifier,
 * scoped to the context's own package and the matching resource type, then fetches the value by
 * that identifier.
 */
package com.sellevan.common;

import android.content.Context;

public class ResourcesHelper {

    /**
     * Looks up by name in the app's own package; returns 0 when no resource of that type and name
     * exists.
     */
    public static int getIdentifier(Context context, String type, String name) {
        // The type string, such as bool, integer or string, picks the resource class the name is
        // looked up in.
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * A missing name yields id 0, so these getters throw NotFoundException instead of returning a
     * default.
     */
    public static boolean getBoolean(Context context, String name) {
        return context.getResources().getBoolean(getIdentifier(context, "bool", name));
    }

    public static int getInteger(Context context, String name) {
        return context.getResources().getInteger(getIdentifier(context, "integer", name));
    }

    /**
     * Returns the string as stored, with no format arguments applied.
     */
    public static String getString(Context context, String name) {
        return context.getResources().getString(getIdentifier(context, "string", name));
    }
}
