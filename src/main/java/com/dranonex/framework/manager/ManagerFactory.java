/*
 * A lazy registry that creates one instance per class through reflection and returns the same
 * instance afterwards.
 */
package com.dranonex.framework.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 各个Manager的单例
 */
public final class ManagerFactory {
    /**
     * Read and written only inside the synchronized method, which guards this plain HashMap.
     */
    private static final Map<Class<?>, Object> services = new HashMap<>();

    private ManagerFactory() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getManagerService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                // The class needs an accessible no-argument constructor. On failure nothing is
                // cached, so the next call tries again and throws IllegalStateException again.
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }
}
