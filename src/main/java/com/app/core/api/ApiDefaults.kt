package com.app.core.api

import java.util.concurrent.atomic.AtomicLong

/**
 * Configuration used until an Engine is built; ids count up from the start time.
 */
object ApiDefaults : Config {
    private val ids = AtomicLong(System.currentTimeMillis())

    override val packageName: String = ""

    override fun nextId(): Long = ids.incrementAndGet()
}
