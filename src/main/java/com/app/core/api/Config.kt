package com.app.core.api

/**
 * Settings of the engine: the host app's package name and a source of unique ids.
 */
interface Config {
    val packageName: String

    fun nextId(): Long
}
