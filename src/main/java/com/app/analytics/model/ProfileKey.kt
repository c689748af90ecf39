package com.app.analytics.model

/**
 * Key of a stored profile field; value() is the storage key.
 */
sealed class ProfileKey(private val name: String) {
    object Name : ProfileKey("name")

    object Email : ProfileKey("email")

    object Phone : ProfileKey("phone")

    object Avatar : ProfileKey("avatar")

    fun value(): String = "profile_$name"
}
