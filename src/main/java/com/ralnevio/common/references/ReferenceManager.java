package com.ralnevio.common.references;

import com.ralnevio.common.utils.RegulaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls into optional libraries (the core, the BT device API) by reflection, so the API builds
 * and runs without them.
 */
public class ReferenceManager {

    /**
     * A Class target looks up a static method of that class, any other target a public method of
     * its class. A null target or a missing method gives null.
     */
    public static Method getExecutionCallbackMethod(Object target, String name, Class<?>... params) {
        if (target == null) {
            return null;
        }
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            return cls.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
            return null;
        }
    }

    /**
     * Invokes the method on the target (static methods need no target) and returns its result, or
     * null when there is no method or no target. An exception thrown by the method is thrown on
     * as it is.
     */
    public static Object executeCallback(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        boolean isStatic = Modifier.isStatic(method.getModifiers());
        if (!isStatic && target == null) {
            return null;
        }
        try {
            return method.invoke(isStatic ? null : target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
