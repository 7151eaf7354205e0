// A stand-in for the Cocos engine's Cocos2dxReflectionHelper (not the real one): plain reflection.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxReflectionHelper {
    public static Object invokeInstanceMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            return instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, args);
        } catch (Exception e) {
            Log.e("Cocos2dxReflectionHelper", "invokeInstanceMethod " + methodName, e);
            return null;
        }
    }
}
