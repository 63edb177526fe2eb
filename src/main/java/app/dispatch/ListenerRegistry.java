/*
 * Keeps listeners in a copy-on-write list, so iteration sees a stable snapshot while others add or
 * remove; settings are not stored.
 */
package app.dispatch;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import settings.RegistrySettings;

/**
 * Holds a list of listeners.
 */
public final class ListenerRegistry {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public ListenerRegistry() {}

    public ListenerRegistry(RegistrySettings settings) {
        new HashMap();
    }
}
