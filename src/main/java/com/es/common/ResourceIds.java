/*
 * Looks up resource ids by name through reflection on the app's generated R inner classes, found
 * from the context's package name. A single lazily created instance fills the static class fields
 * in its constructor, and each getter passes one of them to getResId.
 */
package com.es.common;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceIds {
    private static ResourceIds instance = null;
    private Context context;
    private static Class idClass = null;
    private static Class drawableClass = null;
    private static Class layoutClass = null;
    private static Class animClass = null;
    private static Class styleClass = null;
    private static Class stringClass = null;
    
    
    private ResourceIds(Context context) {
        this.context = context;
        // One try covers all lookups, so if one class is missing, the classes after it stay null
        // and their getters throw IllegalArgumentException.
        try {
        	drawableClass = Class.forName(this.context.getPackageName() + ".R$drawable");
            layoutClass = Class.forName(this.context.getPackageName() + ".R$layout");
            idClass = Class.forName(this.context.getPackageName() + ".R$id");
            animClass = Class.forName(this.context.getPackageName() + ".R$anim");
            styleClass = Class.forName(this.context.getPackageName() + ".R$style");
            stringClass = Class.forName(this.context.getPackageName() + ".R$string");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    private int getResId(Class<?> clazz, String name){
    	if(clazz == null){
    		throw new IllegalArgumentException("ResClass is not initialized.");
    	}
    	// Returned unchanged when the field is missing or unreadable, after logging.
    	int id = -1;
        try {
            Field field = clazz.getField(name);
            // The R fields are static, so the object argument is ignored.
            id = field.getInt(name);
            
        } catch (Exception e) {
            e.printStackTrace();
            ExchangeLogger.info("exchange", e.getMessage());
        }
        return id;
    }
    
    public static ResourceIds getInstance(Context context) {
        // Only the first call's context is kept; later contexts are ignored.
        if (instance == null) {
            instance = new ResourceIds(context);
        }
        return instance;
    }

    public int getAnimId(String resourceName) {
        return getResId(animClass, resourceName);
    }
    public int getIdId(String resourceName) {
        return getResId(idClass, resourceName);
    }
    public int getDrawableId(String resourceName){
    	return getResId(drawableClass, resourceName);
    }
    public int getLayoutId(String resourceName) {
    	return getResId(layoutClass, resourceName);
    }
    public int getStyleId(String resourceName) {
    	return getResId(styleClass, resourceName);
    }
    public int getStringId(String resourceName){
    	return getResId(stringClass,resourceName);
    }

}
