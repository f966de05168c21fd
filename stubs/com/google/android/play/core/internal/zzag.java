// Stand-in for Play Core (com.google.android.play.core, not on Maven Central; zzag is the name the
// published jar itself uses): calls a named method of its target by reflection.
package com.google.android.play.core.internal;

import java.lang.reflect.Method;

public class zzag {
    private final Object target;

    public zzag(Object target) {
        this.target = target;
    }

    public Object zzd(String method, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(method);
    }
}
