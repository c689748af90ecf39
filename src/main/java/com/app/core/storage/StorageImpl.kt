package com.app.core.storage

import java.util.concurrent.ConcurrentHashMap

/**
 * Storage kept in memory for the life of the process.
 */
internal object StorageImpl : Storage {
    private val values = ConcurrentHashMap<String, String>()

    override fun getString(key: String, default: String?): String? = values[key] ?: default

    override fun putString(key: String, value: String) {
        values[key] = value
    }

    override fun remove(key: String) {
        values.remove(key)
    }
}
