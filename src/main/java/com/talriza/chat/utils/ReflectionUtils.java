/*
 * Writes a field by name through reflection, searching from the object's class up through its
 * superclasses until one declares it. invokeWithSuperFallback retries the action on the parent
 * class only for the given exception type and rethrows anything else. Once the hierarchy is
 * exhausted it wraps the last failure in a RuntimeException, and setField logs any failure instead
 * of throwing.
 */
package com.talriza.chat.utils;

import com.google.android.exoplayer2.util.Log;

import java.lang.reflect.Field;

public class ReflectionUtils {


    public static void setField(Object target, final String name, final Object value) {
        try {
            invokeWithSuperFallback(target.getClass(), NoSuchFieldException.class, new ClassAction<Void>() {
                @Override
                public Void invoke(Class<?> clazz) throws Exception {
                    Field declaredField = clazz.getDeclaredField(name);
                    // Lets private and protected fields be written.
                    declaredField.setAccessible(true);
                    declaredField.set(target, value);
                    return null;
                }
            });
        } catch (Exception e) {
            Log.d("ReflectionHelpers", "setField error:", e);
        }
    }

    private static <R, E extends Exception> R invokeWithSuperFallback(Class<?> clazz, Class<? extends E> exceptionClazz,
                                                                      ClassAction<R> runnable) throws Exception {
        Class<?> currentClass = clazz;
        while (true) {
            try {
                return runnable.invoke(currentClass);
            } catch (Exception e) {
                if (!exceptionClazz.isInstance(e)) {
                    throw e;
                }

                currentClass = currentClass.getSuperclass();
                if (currentClass == null) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private interface ClassAction<R> {
        R invoke(Class<?> clazz) throws Exception;
    }
}
