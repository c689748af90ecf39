// Stand-in for Google Places (served only as 6.x, which does not link here): the autocomplete screen's result codes.
package com.google.android.libraries.places.widget;

import android.app.Activity;

public final class AutocompleteActivity {

    /** The screen closed with an error; Autocomplete.getStatusFromIntent says which. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    private AutocompleteActivity() {
    }
}
