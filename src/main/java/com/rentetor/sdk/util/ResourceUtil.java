package com.rentetor.sdk.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * The id of the mipmap with this name in the context's package, 0 when there is none.
     */
    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
