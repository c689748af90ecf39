package com.app.core.network

/**
 * Network service of the engine.
 */
interface Network
