/*
 * Keeps the profile's name, email, phone and avatar in in-memory caches backed by
 * ServiceLocator.storage, and builds a ProfileRequest from them. Setters write through saveValue.
 * Getters read through loadValue only while their cache is empty. reset clears all four stored
 * entries.
 */
package com.app.analytics

import com.app.core.ServiceLocator
import com.app.analytics.model.ProfileKey
import com.app.analytics.model.ProfileRequest

object ProfileStore {

    // An empty value removes the stored entry instead of writing it.
    private fun saveValue(key: ProfileKey, value: String): String {
        // Setting a field to "" deletes its entry rather than storing an empty string, so a later
        // loadValue returns the default.
        if (value.isEmpty()) {
            ServiceLocator.storage.remove(key.value())
        } else {
            ServiceLocator.storage.putString(key.value(), value)
        }
        return value
    }

    // Falls back to [default] when nothing (or an empty value) is stored.
    private fun loadValue(
        key: ProfileKey,
        default: () -> String = {""}
    ) = ServiceLocator.storage.getString(key.value()).orEmpty()
        .takeIf { it.isNotEmpty() } ?: default()

    private var cachedName: String = ""
    var name: String
        get() {
            // An empty cache counts as not loaded, so an empty stored value is read from storage
            // again on every access.
            if (cachedName.isEmpty()) {
                cachedName = loadValue(ProfileKey.Name)
            }
            return cachedName
        }
        set(value) {
            cachedName = saveValue(ProfileKey.Name, value)
        }

    private var cachedEmail: String = ""
    var email: String
        get() {
            if (cachedEmail.isEmpty()) {
                cachedEmail = loadValue(ProfileKey.Email)
            }
            return cachedEmail
        }
        set(value) {
            cachedEmail = saveValue(ProfileKey.Email, value)
        }

    private var cachedPhone: String = ""
    var phone: String
        get() {
            if (cachedPhone.isEmpty()) {
                cachedPhone = loadValue(ProfileKey.Phone)
            }
            return cachedPhone
        }
        set(value) {
            cachedPhone = saveValue(ProfileKey.Phone, value)
        }

    private var cachedAvatar: String = ""
    /**
     * Picks one of five numbered avatar URLs at random on each call.
     */
    private val defaultAvatar: () -> String = {
        listOf(1, 2, 3, 4, 5).random().let {
            "https://cdn.example/media/$it/avatars/${it}.png"
        }
    }

    private fun saveAvatar(value: String) {
        cachedAvatar = saveValue(ProfileKey.Avatar, value)
    }

    val avatarUrl: String
        get() {
            if (cachedAvatar.isEmpty()) {
                val value = loadValue(ProfileKey.Avatar, defaultAvatar)
                // Saving the chosen default keeps later reads and restarts on the same avatar
                // instead of picking a new one.
                saveAvatar(value)
                cachedAvatar = value
            }

            return cachedAvatar
        }

    /**
     * After the entries are deleted, the next avatarUrl read picks and stores a new random avatar.
     */
    fun reset() = apply {
        ServiceLocator.logger.log("Resetting profile")
        name = ""
        email = ""
        phone = ""
        saveAvatar("")
    }

    /**
     * The avatar is always set because avatarUrl falls back to a non-empty default; the other
     * fields are added only when non-empty.
     */
    fun toRequestBuilder() = ProfileRequest()
        .apply { setAvatarUrl(avatarUrl) }
        .apply { if (name.isNotEmpty()) setName(name) }
        .apply { if (email.isNotEmpty()) setEmail(email) }
        .apply { if (phone.isNotEmpty()) setPhone(phone) }
}
