package com.app.analytics.model

/**
 * Keys of event parameters.
 */
sealed class ParamKey(value: String) : Key(value) {
    object Source : ParamKey("\$source")
}
