package com.app.core.api

/**
 * The running analytics engine and its configuration.
 */
interface Engine {
    val config: Config

    interface Builder
}
