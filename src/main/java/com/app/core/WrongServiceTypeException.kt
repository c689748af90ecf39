package com.app.core

import kotlin.reflect.KType

/**
 * Thrown when a registered factory builds an object of another type than the one requested.
 */
internal class WrongServiceTypeException(type: KType) : Exception("Factory for $type returned a different type")
