/*
 * Adapts the host's AccountStorage to the AccountProvider interface by holding it in a public
 * final field set once in the constructor.
 */
package com.lorradex.account;

import com.lorradex.provider.AccountProvider;
import com.lorradex.storage.AccountStorage;

/** The AccountProvider over the host's account storage. */
public class DefaultAccountProvider implements AccountProvider {
    public final AccountStorage storage;

    public DefaultAccountProvider(AccountStorage storage) {
        this.storage = storage;
    }
}
