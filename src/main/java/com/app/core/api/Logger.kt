/*
 * Implementations supply the five severity methods, each with an optional throwable; log and warn
 * already have bodies that forward to logDebug and logWarning, so implementations need not
 * override them.
 */
package com.app.core.api

/**
 * Logging interface resolved through ServiceLocator; the default implementation discards
 * everything.
 */
interface Logger {
    fun logVerbose(message: String, throwable: Throwable? = null)

    fun logDebug(message: String, throwable: Throwable? = null)

    fun logInfo(message: String, throwable: Throwable? = null)

    fun logWarning(message: String, throwable: Throwable? = null)

    fun logError(message: String, throwable: Throwable? = null)

    fun log(message: String) = logDebug(message)

    fun warn(message: String, throwable: Throwable? = null) = logWarning(message, throwable)
}
