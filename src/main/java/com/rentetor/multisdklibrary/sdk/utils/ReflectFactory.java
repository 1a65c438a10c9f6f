package com.rentetor.multisdklibrary.sdk.utils;

import android.content.Context;

/**
 * Creates the channel's components from the class names in the application meta-data
 * "multisdk_component_" + type (1: the IFunction, 2: the IActivityListener).
 */
public class ReflectFactory {
    private static ReflectFactory instance;
    private Context context;

    public static ReflectFactory getInstance() {
        if (instance == null) {
            instance = new ReflectFactory();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Builds the named class through its (Activity) constructor with the context kept by init.
     * Returns null when no class is named for the type or it cannot be built.
     */
    public Object initComponent(int type) {
        String className = SDKUtils.getMetaData(context, "multisdk_component_" + type);
        if (StringUtils.isEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className).getConstructor(android.app.Activity.class).newInstance(context);
        } catch (Exception e) {
            UniuSDkLoger.e("ReflectFactory", "initComponent " + className + " failed: " + e);
            return null;
        }
    }
}
