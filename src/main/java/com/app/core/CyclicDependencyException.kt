package com.app.core

/**
 * Thrown when the Engine is requested before it was registered, which only happens while the
 * Engine itself is still being built.
 */
internal class CyclicDependencyException : Exception("Engine requested while it is being built")
