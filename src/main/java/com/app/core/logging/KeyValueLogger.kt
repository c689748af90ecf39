/*
 * Logs one key and value through the shared logger as key=value, where a null value prints as
 * null.
 */
package com.app.core.logging

import com.app.core.ServiceLocator

object KeyValueLogger {

    fun logEntry(key: String, value: String?) {
        val logger = ServiceLocator.logger
        logger.log("$key=$value")
    }
}
