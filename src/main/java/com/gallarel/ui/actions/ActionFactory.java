package com.gallarel.ui.actions;

import com.gallarel.actions.AbstractAppAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds one shared instance of each action class. An action class may be registered with a
 * subclass that does its work; the subclass is then made in its place.
 */
public class ActionFactory {

    private static Logger logger = Logger.getLogger(ActionFactory.class);
    private static Map<Class, AbstractAppAction> actions = new HashMap<Class, AbstractAppAction>();
    private static Map<Class, Class> implementations = new HashMap<Class, Class>();

    public static void register(Class actionClass, Class implementation) {
        implementations.put(actionClass, implementation);
    }

    public static synchronized <T extends AbstractAppAction> T get(Class<T> actionClass) {
        AbstractAppAction action = actions.get(actionClass);
        if (action == null) {
            Class c = implementations.containsKey(actionClass) ? implementations.get(actionClass) : actionClass;
            // An override shares its instance with the callers that name the implementation.
            if ((action = actions.get(c)) == null) {
                try {
                    action = (AbstractAppAction) c.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    logger.error("Cannot create action " + c.getName(), e);
                    throw new IllegalArgumentException(c.getName(), e);
                }
                actions.put(c, action);
            }
            actions.put(actionClass, action);
        }
        return (T) action;
    }

    public static ApplicationAction getAction(Class actionClass) {
        return (ApplicationAction) get(actionClass);
    }

    public static AbstractAppAction create(Class actionClass) {
        return get(actionClass);
    }

    public static AbstractAppAction createAction(Class actionClass) {
        return get(actionClass);
    }

    public static void ensureAction(Class actionClass) {
        get(actionClass);
    }
}
