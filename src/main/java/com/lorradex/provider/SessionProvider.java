package com.lorradex.provider;

/** Gives the SDK the host's session. */
public interface SessionProvider {
}
