/*
 * Parameter map tied to a Metric; put returns this so calls can chain.
 */
package com.app.analytics.model

import java.io.Serializable

class EventParameters(
    val type: Metric,
    src: Map<ParamKey, Serializable>?
) : Parameters(src) {
    constructor(metric: Metric) : this(metric, null)

    constructor(type: EventType) : this(type, null)
    
    fun put(key: ParamKey, value: Serializable?): EventParameters {
        putValue(key, value)
        return this
    }
    
    override fun putParam(key: Key, value: Serializable?): Parameters {
        // Any key other than a ParamKey throws ClassCastException here.
        return this.put(key as ParamKey, value)
    }

    val source: String?
        get() = this.getValue(ParamKey.Source)?.toString()
}
