package com.lorradex.provider;

/** Gives the SDK the host's accounts. */
public interface AccountProvider {
}
