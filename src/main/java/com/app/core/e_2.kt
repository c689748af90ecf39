package com.app.core

/**
 * One of the checked exceptions the analytics calls declare (see events/Analytics).
 */
class e_2(message: String? = null) : Exception(message)
