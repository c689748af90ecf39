package com.app.core.network

/**
 * Default network service.
 */
internal object NetworkImpl : Network
