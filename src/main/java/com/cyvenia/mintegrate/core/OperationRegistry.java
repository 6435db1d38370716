package com.cyvenia.mintegrate.core;

import android.app.Activity;

import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.RequestBase;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Binds each operation key to the handler class that performs it, and builds a handler for every
 * request. Mintegrate registers the pairs; the dispatchers start them.
 */
public class OperationRegistry {

    private static final HashMap<Class<?>, Class<? extends RequestOperation>> handlers = new HashMap<>();

    public static void register(Class<?> key, Class<? extends RequestOperation> handler) {
        synchronized (handlers) {
            handlers.put(key, handler);
        }
    }

    public static RequestOperation start(Class<?> key, RequestBase request, Callback callback, Session session, Activity activity) {
        return create(key, new Class<?>[]{RequestBase.class, Callback.class, Session.class, Activity.class},
                request, callback, session, activity);
    }

    public static RequestOperation start(Class<?> key, RequestBase request, Activity activity) {
        return create(key, new Class<?>[]{RequestBase.class, Activity.class}, request, activity);
    }

    /**
     * The caller took the session before this call, so a handler that fails to build resets it:
     * otherwise every later request would find it active and end in 70001.
     */
    private static RequestOperation create(Class<?> key, Class<?>[] types, Object... args) {
        try {
            Class<? extends RequestOperation> handler;
            synchronized (handlers) {
                handler = handlers.get(key);
            }
            if (handler == null) {
                throw new MintegrateException("No operation registered for " + key.getName());
            }
            return handler.getConstructor(types).newInstance(args);
        } catch (InvocationTargetException e) {
            SessionManager.reset();
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new MintegrateException(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            SessionManager.reset();
            throw new MintegrateException(e.toString());
        } catch (RuntimeException e) {
            SessionManager.reset();
            throw e;
        }
    }
}
