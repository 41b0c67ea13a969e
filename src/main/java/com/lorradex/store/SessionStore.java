package com.lorradex.store;

/** Where a session keeps its data. */
public class SessionStore {
}
