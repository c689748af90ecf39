// Stand-in for Google Places (served only as 6.x, which does not link here): a lookup of places for typed text.
package com.google.android.libraries.places.api.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the query and the countries are kept here; the library's request also takes options such as
 * a session token or a location bias.
 */
public final class FindAutocompletePredictionsRequest {

    final String query;
    final List<String> countries;

    private FindAutocompletePredictionsRequest(String query, List<String> countries) {
        this.query = query;
        this.countries = countries;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String query;
        private final List<String> countries = new ArrayList<>();

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setCountries(List<String> countries) {
            this.countries.clear();
            this.countries.addAll(countries);
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, new ArrayList<>(countries));
        }
    }
}
