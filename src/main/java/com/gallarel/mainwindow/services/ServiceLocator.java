package com.gallarel.mainwindow.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the object that provides a service, by the service's interface.
 */
public final class ServiceLocator {

    private static final Map<Class, Object> services = new HashMap<Class, Object>();

    static {
        services.put(PopupMenuProvider.class, new ShapeMenuProvider());
    }

    private ServiceLocator() {
    }

    /**
     * The provider of the given service, or null when none is known.
     */
    public static synchronized Object lookup(Class service) {
        return services.get(service);
    }
}
