package com.app.core.api

/**
 * Builder handed out by ServiceLocator.createBuilder().
 */
internal class EngineBuilderImpl : Engine.Builder
