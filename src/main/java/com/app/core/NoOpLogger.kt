/*
 * Supplies a Logger whose log methods discard every message and throwable. ServiceLocator
 * registers it as the factory for the Logger type.
 */
package com.app.core

import com.app.core.api.Logger

internal class NoOpLogger : Logger {
    override fun logVerbose(message: String, throwable: Throwable?) {
        // Do nothing
    }

    override fun logDebug(message: String, throwable: Throwable?) {
        // Do nothing
    }

    override fun logInfo(message: String, throwable: Throwable?) {
        // Do nothing
    }

    override fun logWarning(message: String, throwable: Throwable?) {
        // Do nothing
    }

    override fun logError(message: String, throwable: Throwable?) {
        // Do nothing
    }
}
