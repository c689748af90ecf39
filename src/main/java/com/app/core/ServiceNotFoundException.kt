/*
 * Signals an unregistered service, naming the requested type's class.
 */
package com.app.core

import kotlin.reflect.KClass
import kotlin.reflect.KType

internal class ServiceNotFoundException(type: KType) : Exception("No service registered for ${(type.classifier as? KClass<*>)?.simpleName}")
