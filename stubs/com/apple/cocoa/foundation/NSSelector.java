// Stand-in for Cocoa-Java's NSSelector: a method named by its name and its number of arguments,
// called on whatever target is handed in.
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSSelector {
    private final String name;
    private final int argumentCount;

    /**
     * Only the number of parameter types is kept, so matching ignores the types that Cocoa-Java's
     * selector compares.
     */
    public NSSelector(String name, Class[] parameterTypes) {
        this.name = name;
        this.argumentCount = parameterTypes.length;
    }

    private Method methodOf(Object target) {
        if (target == null) return null;
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterCount() == argumentCount) {
                return methods[i];
            }
        }
        return null;
    }

    public boolean implementedByObject(Object target) {
        return methodOf(target) != null;
    }

    /** What the called method throws comes out unchecked. */
    public Object invoke(Object target, Object[] arguments) {
        Method method = methodOf(target);
        if (method == null) {
            throw new IllegalArgumentException(target + " does not respond to " + name);
        }
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw (cause instanceof RuntimeException) ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
