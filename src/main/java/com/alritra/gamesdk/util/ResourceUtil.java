/*
 * Resolves resource ids by name at run time through Resources.getIdentifier. Each typed getter
 * passes its resource type to one shared lookup.
 */
package com.alritra.gamesdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the app package. Returns 0 (and logs) for a missing name.
 */
public class ResourceUtil {

    public static int getId(Context c, String name) {
        return getIdentifier(c, name, "id");
    }

    public static int getStringId(Context c, String name) {
        return getIdentifier(c, name, "string");
    }

    public static int getLayoutId(Context c, String name) {
        return getIdentifier(c, name, "layout");
    }

    public static int getDrawableId(Context c, String name) {
        return getIdentifier(c, name, "drawable");
    }

    private static int getIdentifier(Context c, String name, String type) {
        // Looks only in the context's own package. A result of 0 means no match and is still
        // returned, after logging a line such as "resource not found: layout/<name>".
        int id = c.getResources().getIdentifier(name, type, c.getPackageName());
        if (id == 0) {
            SDKLog.e("resource not found: " + type + "/" + name);
        }
        return id;
    }
}
