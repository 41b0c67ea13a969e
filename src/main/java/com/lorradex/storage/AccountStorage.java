package com.lorradex.storage;

/** The host app's account storage. */
public class AccountStorage {
}
