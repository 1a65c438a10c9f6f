/*
 * Maps a resource name to its generated int id for one of four resource types. All four go through
 * getIdentifier with the context's own package name, so a name that does not exist in that package
 * gives 0. Callers must check for 0 before using the id.
 */
package com.rentetor;

import android.content.Context;

/**
 * Resource ids looked up by name in the context's package; 0 when there is none.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdByType(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getIdByType(context, name, "style");
    }

    public static int getId(Context context, String name) {
        return getIdByType(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdByType(context, name, "string");
    }

    private static int getIdByType(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
