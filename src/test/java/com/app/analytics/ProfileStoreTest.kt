/*
 * Tests ProfileStore, a shared object whose values outlive a single test, which is why
 * resetProfile clears it before each one. The tests check that an empty value replaces only its
 * own field, that reset empties what was set, and that the avatar address stays the same between
 * reads.
 */
package com.app.analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ProfileStoreTest {

    @Before
    fun resetProfile() {
        ProfileStore.reset()
    }

    @Test
    fun valuesAreKeptUntilAnEmptyValueClearsThem() {
        ProfileStore.name = "Ada"
        ProfileStore.email = "ada@example.com"
        assertEquals("Ada", ProfileStore.name)
        assertEquals("ada@example.com", ProfileStore.email)

        ProfileStore.email = ""
        assertEquals("", ProfileStore.email)
        assertEquals("Ada", ProfileStore.name)
    }

    @Test
    fun resetClearsEveryField() {
        ProfileStore.name = "Ada"
        ProfileStore.phone = "+15550100"
        ProfileStore.reset()
        assertEquals("", ProfileStore.name)
        assertEquals("", ProfileStore.phone)
    }

    @Test
    fun theAvatarIsPickedOnceAndKept() {
        val avatar = ProfileStore.avatarUrl
        // The backreference requires the same digit from 1 to 5 in both the folder and the file
        // name.
        assertTrue(avatar, avatar.matches(Regex("https://cdn\\.example/media/([1-5])/avatars/\\1\\.png")))
        assertEquals(avatar, ProfileStore.avatarUrl)
    }
}
