/*
 * Finds SDK layouts, views, strings, mipmaps and styles by name, so this code needs no compiled R
 * constants. Every lookup runs through getIdentifier against the running app's package.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package (0 when absent).
 */
public class XResourceUtil {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier searches by name and is slower than a compiled R field, so callers look
        // ids up once per view setup.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
