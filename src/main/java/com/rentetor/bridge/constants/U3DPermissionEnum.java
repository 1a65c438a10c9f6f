/*
 * Static table from the short codes 1 to 3 to the camera, record-audio and read-external-storage
 * permission names.
 */
package com.rentetor.bridge.constants;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * The permission types Unity passes to checkPermission and getPermission.
 */
public class U3DPermissionEnum {
    /**
     * Keys are boxed Short, so get(1) with an int literal boxes to Integer and finds nothing;
     * callers must pass a short.
     */
    public static final Map<Short, String> pM = new HashMap<>();

    static {
        pM.put((short) 1, Manifest.permission.CAMERA);
        pM.put((short) 2, Manifest.permission.RECORD_AUDIO);
        pM.put((short) 3, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
