package com.app.analytics.model

import java.io.Serializable

/**
 * Parameter map of an analytics request; a null value removes the key.
 */
abstract class Parameters(src: Map<out Key, Serializable>?) {
    private val values: MutableMap<Key, Serializable> = src?.toMutableMap() ?: mutableMapOf()

    protected fun putValue(key: Key, value: Serializable?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun getValue(key: Key): Serializable? = values[key]

    abstract fun putParam(key: Key, value: Serializable?): Parameters
}
