/*
 * Resolves internal services. The storage, network and lifecycle accessors return fixed objects,
 * while engine and logger go through get. get returns a cached instance keyed by KType, or else
 * runs the registered factory and caches its result. The init block registers only a NoOpLogger
 * factory for Logger.
 */
package com.app.core

import android.app.Application
import com.app.core.api.ApiDefaults
import com.app.core.api.Config
import com.app.core.api.Engine
import com.app.core.api.EngineBuilderImpl
import com.app.core.api.Logger
import com.app.core.network.Network
import com.app.core.network.NetworkImpl
import com.app.core.storage.Storage
import com.app.core.storage.StorageImpl
import com.app.core.lifecycle.ActivityObserverRegistry
import com.app.core.lifecycle.ActivityTracker
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Internal component: Service for dependency resolving.
 */
internal object ServiceLocator {
    val config: Config = ApiDefaults

    /**
     * Creates instance of `Builder`.
     */
    fun createBuilder(): Engine.Builder = EngineBuilderImpl()

    // Internal dependencies

    @PublishedApi
    internal val instances: MutableMap<KType, Any> = mutableMapOf()

    @PublishedApi
    internal val factories: MutableMap<KType, () -> Any> = mutableMapOf()

    /**
     * Dropping any cached Logger first makes the next get build a fresh instance from this
     * factory.
     */
    init {
        // The logger is created lazily from its factory on first use
        val factory: () -> Any = { NoOpLogger() }
        val type = typeOf<Logger>()
        instances.remove(type)
        factories[type] = factory
    }

    inline fun <reified T : Any> get(): T {
        val type = typeOf<T>()
        // A cached value of the wrong type becomes null here, so the factory path runs and
        // replaces it.
        val methodResult = instances[type]?.let {
            it as? T
        }
        val instance = methodResult ?: run {
            val factoryResult = factories[type]?.invoke()
            // Without a factory, Engine throws CyclicDependencyException and any other type throws
            // ServiceNotFoundException; a factory result of the wrong type throws
            // WrongServiceTypeException.
            val instance: T = factoryResult as? T
                ?: factoryResult?.let { throw WrongServiceTypeException(type) }
                ?: if (type == typeOf<Engine>()) throw CyclicDependencyException() else throw ServiceNotFoundException(type)
            instance.apply { instances[type] = this }
        }
        return instance
    }

    // Service accessors

    val engine: Engine
        get() = get()

    val lifecycleCallbacks: Application.ActivityLifecycleCallbacks
        get() = ActivityTracker

    val observerRegistry: ActivityObserverRegistry
        get() = ActivityTracker

    val storage: Storage
        get() = StorageImpl

    val network: Network
        get() = NetworkImpl

    val logger: Logger
        get() = get()
}
