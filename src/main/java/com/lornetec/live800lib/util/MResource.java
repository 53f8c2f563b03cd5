package com.lornetec.live800lib.util;

import android.content.Context;

/**
 * Looks up resource ids by name at run time, so the library code never refers to R.
 */
public class MResource {

    /**
     * @param type resource type, e.g. "layout", "id", "string", "drawable"
     * @param name resource name
     * @return the id, or 0 when no such resource exists in the context's package
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
