package com.app.core.storage

/**
 * Key-value storage of the engine.
 */
interface Storage {
    fun getString(key: String, default: String? = null): String?

    fun putString(key: String, value: String)

    fun remove(key: String)
}
