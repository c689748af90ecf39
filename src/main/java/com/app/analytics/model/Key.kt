package com.app.analytics.model

/**
 * Key of an analytics parameter, named by its value.
 */
abstract class Key(val value: String)
