/*
 * Adapts a SessionStore to the SessionProvider interface, holding it in a public final field fixed
 * at construction.
 */
package com.lorradex.account;

import com.lorradex.provider.SessionProvider;
import com.lorradex.store.SessionStore;

/** The SessionProvider over a session's store. */
public class DefaultSessionProvider implements SessionProvider {
    public final SessionStore store;

    public DefaultSessionProvider(SessionStore store) {
        this.store = store;
    }
}
