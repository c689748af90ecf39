// Stand-in for Google Places (served only as 6.x, which does not link here): one suggested place for typed text.
package com.google.android.libraries.places.api.model;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;

    public AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The style is not applied: the text comes back plain. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
