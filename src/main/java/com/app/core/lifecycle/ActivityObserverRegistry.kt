package com.app.core.lifecycle

/**
 * Lets observers receive every activity event.
 */
interface ActivityObserverRegistry {
    fun addObserver(observer: (ActivityEvent) -> Unit)
}
