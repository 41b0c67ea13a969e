/*
 * Typed wrappers over MMKV's default instance for storing and reading booleans, strings, ints and
 * longs by key, plus removing one key or wiping everything. Each call fetches defaultMMKV again,
 * so MMKV must be initialised before any of them runs. The getters return the given default when
 * the key is absent.
 */
package com.p.motion.utils

import com.tencent.mmkv.MMKV

object MMKVUtils {

    fun putBoolean(key: String?, value: Boolean) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return MMKV.defaultMMKV().decodeBool(key, defValue)
    }

    fun putString(key: String?, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun getString(key: String?, defValue: String?): String? {
        return MMKV.defaultMMKV().decodeString(key, defValue)
    }

    fun putInt(key: String?, value: Int) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun getInt(key: String?, defValue: Int): Int {
        return MMKV.defaultMMKV().decodeInt(key, defValue)
    }

    fun putLong(key: String?, value: Long) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun getLong(key: String?, defValue: Long): Long {
        return MMKV.defaultMMKV().decodeLong(key, defValue)
    }

    fun remove(key: String?) {
        MMKV.defaultMMKV().remove(key)
    }

    /**
     * Wipes every key in the default instance, not only keys written through these helpers.
     */
    fun clearAll() {
        MMKV.defaultMMKV().clearAll()
    }
}
