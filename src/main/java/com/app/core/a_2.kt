package com.app.core

/**
 * One of the checked exceptions the analytics calls declare (see events/Analytics).
 */
class a_2(message: String? = null) : Exception(message)
