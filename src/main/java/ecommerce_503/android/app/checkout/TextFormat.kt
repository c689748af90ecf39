/*
 * String helpers for display text: title-casing each space-separated word, and putting a comma and
 * space in front.
 */
package ecommerce_503.android.app.checkout

import java.util.Locale

/**
 * Each word is lowercased in the root locale and its first letter title-cased in the default
 * locale. Empty words are kept, so "NEW  york" becomes "New  York".
 */
fun String.toTitleCase(): String {
    return split(" ").joinToString(" ") {
        var transformedWord = it.lowercase(Locale.ROOT)
        if (transformedWord.length > 0) {
            transformedWord = (transformedWord[0].let { firstLetter ->
                if (Character.isLowerCase(firstLetter)) {
                    firstLetter.titlecase(
                        Locale.getDefault()
                    )
                } else {
                    firstLetter.toString()
                }
            } + transformedWord.substring(1))
        }
        transformedWord
    }
}

/**
 * For example, "Paris" gives ", Paris".
 */
fun String.prefixWithComma() = ", $this"
