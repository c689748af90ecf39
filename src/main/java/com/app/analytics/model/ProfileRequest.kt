package com.app.analytics.model

/**
 * Profile fields to send; only the fields that were set are present.
 */
class ProfileRequest {
    private val fields = mutableMapOf<String, String>()

    fun setAvatarUrl(value: String) = apply { fields["avatar_url"] = value }

    fun setName(value: String) = apply { fields["name"] = value }

    fun setEmail(value: String) = apply { fields["email"] = value }

    fun setPhone(value: String) = apply { fields["phone"] = value }
}
