package com.app.analytics.model

/**
 * Kind of an analytics event, named by its value.
 */
abstract class Metric(val value: String)
