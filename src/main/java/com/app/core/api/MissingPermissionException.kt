package com.app.core.api

/**
 * A permission the manifest must request is missing.
 */
class MissingPermissionException(permission: String) : Exception("Missing permission: $permission")
